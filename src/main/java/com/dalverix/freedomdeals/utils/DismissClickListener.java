/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.dalverix.freedomdeals.utils;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
