package com.dalverix.freedomdeals;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the amount field a number up to 999999 with at most two decimals.
 */
final class AmountTextWatcher implements TextWatcher {
	final AccessTabActivity tabActivity;

	AmountTextWatcher(AccessTabActivity a) {
		tabActivity = a;
	}
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	public final void afterTextChanged(Editable arg0) {
		if (!arg0.toString().equalsIgnoreCase(""))
		{
			// A lone "." becomes "0." so it parses.
			if (arg0.toString().equalsIgnoreCase("."))
			{
				arg0.clear();
				arg0.append("0.");
			}

			// fall back to the last valid amount when the value is too large or not a number
			try {
				if (Float.parseFloat(arg0.toString()) > 999999f) {
					arg0.clear();
					arg0.append(tabActivity.amountText);
				}
			} catch (NumberFormatException err) {
				arg0.clear();
				arg0.append(tabActivity.amountText);
			}

			// leave the last two digits only
			String s = arg0.toString();
			int i = s.indexOf(".");
			if (i >= 0) {
				if ((s.length() - i - 1) > 2) {
					arg0.delete(i + 3, i + 4);
				}
			}

			// Each accepted edit becomes the fallback for the next rejected one.
			tabActivity.amountText = arg0.toString();
		}
	}
}
