package com.dalverix.freedomdeals.net;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds either a POST or a GET for one URL, plus a connection timeout in seconds.
 */
public final class RequestBuilder {
	public HttpPost post;
	public HttpGet get;
	private String url;
	public int timeoutSeconds;

	private RequestBuilder() {
		post = null;
		get = null;
		// The timeout defaults to 30 seconds; HttpTask reads it once, when it is constructed.
		timeoutSeconds = 30;
	}

	public static RequestBuilder create(String url) {
		RequestBuilder builder = null;

		try {
			builder = new RequestBuilder();
			builder.url = url;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder;
	}

	/**
	 * Anything other than "post", ignoring case, makes a GET.
	 */
	public final void setMethod(String method) {
		if (method.equalsIgnoreCase("post")) {
			post = new HttpPost(url);
		} else {
			get = new HttpGet(url);
		}
	}

	/**
	 * The body is split into pairs on "&" and the first "="; a pair with no "=" throws, and only a
	 * POST can carry the body.
	 */
	public final void setBody(String body) {
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

		if (body != null) {
			for (String pair : Pattern.compile("&").split(body)) {
				// Split at the first "=" only, so an empty value gives "" and a value may hold "=".
				String[] pieces = Pattern.compile("=").split(pair, 2);
				nameValues.add(new BasicNameValuePair(pieces[0], pieces[1]));
			}
		}

		try {
			post.setEntity(new UrlEncodedFormEntity(nameValues, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value comes before the name; the header goes on the POST when there is one, otherwise on
	 * the GET.
	 */
	public final void addHeader(String value, String name) {
		if (post != null) {
			post.addHeader(name, value);
		} else {
			get.addHeader(name, value);
		}
	}
}
