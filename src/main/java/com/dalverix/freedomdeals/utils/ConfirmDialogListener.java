/*
 * Dialog callback that asks the shared activity for a member login on button result 1; any other
 * result does nothing.
 */
package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class ConfirmDialogListener
  implements DialogCallback
{
  @Override
  public final void onDialogButton(ConfirmDialog dialog, int result)
  {
    if (result == 1)
      AccessActivity.instance.requestMemberLogin();
  }
}
