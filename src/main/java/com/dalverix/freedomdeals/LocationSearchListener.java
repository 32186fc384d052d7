package com.dalverix.freedomdeals;

/**
 * Told the outcome of a one-shot location search: a fix was found, or none could be had.
 */
public abstract interface LocationSearchListener {
	public abstract void onLocationFound();

	public abstract void onLocationUnavailable();
}
