package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class ConfirmRetryListener
  implements DialogCallback
{
  @Override
  public final void onDialogButton(ConfirmDialog dialog, int result)
  {
    // Button 1 sends an error report built from the dialog's request type, data, response code and error.
    if (result == 1)
      CommonUtils.sendErrorReport(dialog.getRequestType(), dialog.getData(), dialog.getResponseCode(), dialog.getError());
  }
}
