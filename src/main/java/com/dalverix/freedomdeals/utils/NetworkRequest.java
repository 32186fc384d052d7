package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.net.HttpTask;
import com.dalverix.freedomdeals.net.RequestBuilder;
import com.dalverix.freedomdeals.net.ResponseData;
import com.dalverix.freedomdeals.net.ResponseListener;
import com.dalverix.freedomdeals.net.ResponseParser;
import com.dalverix.freedomdeals.net.XmlParser;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.sap.SAPProvider;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * One request to the server: the bag goes out as a form POST to api/&lt;type&gt; (type 29 is a GET of
 * version.json), and the reply comes back to the callback on the UI thread, its parsed list under
 * "data". A non-zero server status gives a null bag and that status.
 */
public final class NetworkRequest implements ResponseListener {
	// Set while a request is out; cleared when its reply or failure arrives.
	public static boolean loading;

	public DataBag params;
	public int requestType;
	private ResponseCallback callback;
	private byte[] bytes;

	private NetworkRequest(ResponseCallback callback) {
		this.callback = callback;
	}

	public static NetworkRequest create(ResponseCallback callback) {
		return new NetworkRequest(callback);
	}

	public final void send(int requestType, DataBag params) {
		this.requestType = requestType;
		this.params = params;
		loading = true;

		if (requestType == 29) {
			RequestBuilder builder = RequestBuilder.create(AppSetup.serverUrl + "version.json");
			builder.setMethod("get");
			HttpTask.start(builder, this);
			return;
		}

		// The member is the app's, or the watch service's when the app has none.
		MemberProfile member = AccessActivity.instance != null ? AccessActivity.instance.member : null;
		if ((member == null || member.memberIdentifier == null) && SAPProvider.getInstance() != null) {
			member = SAPProvider.getInstance().memberProfile;
		}
		DataBag form = new DataBag();
		if (member != null) {
			form.put(member.programIdentifier, "progId");
			form.put(member.memberIdentifier, "memberId");
		}
		if ((requestType == 2 || requestType == 3) && AccessActivity.instance != null
				&& AccessActivity.instance.groupPack != null) {
			form.put(AccessActivity.instance.groupPack.version, "version");
		}
		// The search screen's offer type: discounts (showDiscounts) and rewards (showRewards) each on or off.
		if ((requestType == 4 || requestType == 13) && AccessActivity.instance != null) {
			form.put(Integer.valueOf(AccessActivity.instance.showDiscounts), "discounts");
			form.put(Integer.valueOf(AccessActivity.instance.showRewards), "rewards");
		}
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			form.put(params.get(key), key);
		}

		// Values are encoded, so "&" and "=" in them cannot split the body.
		StringBuilder body = new StringBuilder();
		for (Enumeration keys = form.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			body.append(body.length() > 0 ? "&" : "").append(key).append('=')
					.append(URLEncoder.encode(String.valueOf(form.get(key))));
		}

		RequestBuilder builder = RequestBuilder.create(AppSetup.serverUrl + "api/" + requestType);
		builder.setMethod("post");
		builder.setBody(body.length() > 0 ? body.toString() : null);
		HttpTask.start(builder, this);
	}

	@Override
	public void onResponse(ResponseData response) {
		bytes = response.bytes;
	}

	@Override
	public void onSuccess() {
		loading = false;
		DataBag bag = new DataBag();
		int status = 0;
		Exception error = null;
		try {
			String body = new String(bytes, "UTF-8");
			if (requestType == 29) {
				bag.put(new JSONObject(body), "data");
			} else {
				XmlParser parser = XmlParser.forXml(body);
				ResponseParser reply = new ResponseParser();
				parser.setListener(reply);
				// The parser's own error reaches its listener only later, so the result decides.
				if (!parser.parse()) {
					status = 100;
					error = new Exception("Unreadable reply to request " + requestType);
				} else {
					status = reply.responseStatus;
					bag.put(reply.results != null ? reply.results : new ArrayList(), "data");
					bag.put(Integer.valueOf(reply.total), "total");
				}
			}
		} catch (Exception e) {
			status = 100;
			error = e;
		}
		callback.onRequestResult(requestType, status == 0 ? bag : null, status, this, error);
	}

	@Override
	public void onFailure(Exception exception) {
		loading = false;
		callback.onRequestResult(requestType, null, 112, this, exception);
	}
}
