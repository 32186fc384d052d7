/*
 * Receives a network request's outcome: request code, returned data bag, response code, the
 * request itself and any saved exception.
 */
package com.dalverix.freedomdeals;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.NetworkRequest;

public interface ResponseCallback {
	public void onRequestResult(int requestCode, DataBag bag,
			int responseCode,
			NetworkRequest request,
			Exception savedException);
}
