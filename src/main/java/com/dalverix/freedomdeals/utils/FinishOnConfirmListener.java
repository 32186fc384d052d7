/*
 * On dialog result 1, sets result code 40961 on the held activity and finishes it; any other
 * result leaves the activity open.
 */
package com.dalverix.freedomdeals.utils;

import android.app.Activity;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class FinishOnConfirmListener implements DialogCallback
{
  final Activity activity;

  FinishOnConfirmListener(Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDialogButton(ConfirmDialog dialog, int result)
  {
    if (result == 1) {
      // Set before finish so the code is in place when the activity closes.
      this.activity.setResult(40961);
      this.activity.finish();
    }
  }
}
