package com.dalverix.freedomdeals.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returning true keeps the dialog from acting on that key event.
 */
final class SearchKeyBlocker
  implements DialogInterface.OnKeyListener
{
  // Consumes the first press of the search key (key code 84).
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Repeats of a held search key return false, so they reach the dialog.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
  }
}
