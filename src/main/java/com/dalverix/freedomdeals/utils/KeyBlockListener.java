package com.dalverix.freedomdeals.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes only the first press of the search key. Returning true stops the dialog from handling
 * it.
 */
final class KeyBlockListener
  implements DialogInterface.OnKeyListener
{
  // Consumes the first press of the search key (key code 84).
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Held-key repeats return false and pass through to the dialog.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
