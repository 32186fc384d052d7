/*
 * Dialog button listener whose click handler does nothing.
 */
package com.dalverix.freedomdeals.utils;

import android.content.DialogInterface;

final class NoOpClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
