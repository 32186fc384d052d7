/*
 * Carries the raw response bytes HttpTask passes to onResponse.
 */
package com.dalverix.freedomdeals.net;

public final class ResponseData {
	public byte[] bytes;
}
