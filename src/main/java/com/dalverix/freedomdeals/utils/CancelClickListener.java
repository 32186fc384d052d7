/*
 * Dialog button listener that cancels its dialog on any button.
 */
package com.dalverix.freedomdeals.utils;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
