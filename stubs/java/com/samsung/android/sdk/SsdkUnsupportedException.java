// Stand-in for the Samsung SDK's SsdkUnsupportedException (com.samsung.android.sdk): thrown when
// a Samsung SDK package cannot work on this device.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
