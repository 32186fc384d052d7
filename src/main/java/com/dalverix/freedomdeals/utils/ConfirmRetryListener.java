package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class ConfirmRetryListener
  implements DialogCallback
{
  @Override
  public final void onDialogButton(ConfirmDialog dialog, int result)
  {
    // Button 1 sends an error report built from the dialog's retries, data, timeout and error.
    if (result == 1)
      CommonUtils.sendErrorReport(dialog.getRetries(), dialog.getData(), dialog.getTimeout(), dialog.getError());
  }
}
