/*
 * onResponse gets body bytes first; onSuccess or onFailure follows unless silent.
 */
package com.dalverix.freedomdeals.net;

public interface ResponseListener {
	public void onSuccess();
	public void onResponse(ResponseData response);
	public void onFailure(Exception exception);
}
