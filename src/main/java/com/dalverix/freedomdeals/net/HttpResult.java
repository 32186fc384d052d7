/*
 * Holds the UTF-8 decoded body of a completed HttpTask request.
 */
package com.dalverix.freedomdeals.net;

public final class HttpResult {
	public String body;

	public HttpResult(String body) {
		this.body = body;
	}
}
