// Stand-in for the Samsung accessory SDK's SAException (com.samsung.android.sdk.accessory): an
// accessory framework failure with its error code.
package com.samsung.android.sdk.accessory;

public class SAException extends Exception {
	public SAException(int errorCode, String message) {
		super(message + " (error " + errorCode + ")");
	}

	public SAException(Throwable cause) {
		super(cause);
	}
}
