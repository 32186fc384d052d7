/*
 * Sends analytics events to Flurry through static methods. Each public call picks a fixed event
 * name and builds a fresh string map of parameters. The map holds either one key and value,
 * through logEvent, or a location id, merchant id and source, through logMerchantEvent. The
 * singleton from getInstance holds no state, and every logging method is static, so callers need
 * no instance.
 */
package com.dalverix.freedomdeals.utils;

import java.util.HashMap;
import java.util.Map;

import com.flurry.android.FlurryAgent;

/**
 * The app's analytics calls; each one logs its event with its parameters through Flurry.
 */
public final class Analytics {
	private static Analytics instance;

	private Analytics() {
	}

	/**
	 * Creates the one instance on first use; synchronized so that two threads cannot each create
	 * one.
	 */
	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	/**
	 * Logs all five member fields as one Member_Info event; a null argument goes into the map as
	 * it stands.
	 */
	public static void setMemberInfo(String birthday, String gender, String organization, String program, String member) {
		Map<String, String> memberInfo = new HashMap<String, String>();
		memberInfo.put("Birthday", birthday);
		memberInfo.put("Gender", gender);
		memberInfo.put("Organization", organization);
		memberInfo.put("Program", program);
		memberInfo.put("Member", member);
		FlurryAgent.logEvent("Member_Info", memberInfo);
	}

	public static void logMemberStatus(String status) {
		logEvent("Member_Status", "Status", status);
	}

	private static void logEvent(String event, String key, String value) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(key, value);
		FlurryAgent.logEvent(event, parameters);
	}

	private static void logMerchantEvent(String event, int locationId, int merchantId, String source) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The ids become strings because the parameters form a string map; for example, 42 becomes
		// "42".
		parameters.put("Location_ID", "" + locationId);
		parameters.put("Merchant_ID", "" + merchantId);
		parameters.put("Source", source);
		FlurryAgent.logEvent(event, parameters);
	}

	public static void logCall(int locationId, int merchantId, String source) {
		logMerchantEvent("Called_Merchant", locationId, merchantId, source);
	}

	public static void logMapView(int locationId, int merchantId, String source) {
		logMerchantEvent("View_Map", locationId, merchantId, source);
	}

	public static void logMerchantSelected(int locationId, int merchantId, String source) {
		logMerchantEvent("Selected_Merchant", locationId, merchantId, source);
	}

	public static void logMerchantViewed(int locationId, int merchantId, String source) {
		logMerchantEvent("View_Merchant", locationId, merchantId, source);
	}

	public static void logMoreLocations(int locationId, int merchantId, String source) {
		logMerchantEvent("View_More_Locations", locationId, merchantId, source);
	}

	public static void logClickThrough(int locationId, int merchantId, String source) {
		logMerchantEvent("Clicked_Through", locationId, merchantId, source);
	}

	/**
	 * Only the source is logged here, with no location or merchant ids.
	 */
	public static void logMoreMerchants(String source) {
		logEvent("Touched_More_Merchants", "Source", source);
	}

	public static void logHelpViewed(String screen) {
		logEvent("View_Help", "Screen", screen);
	}

	public static void logWebPage(String url) {
		logEvent("View_Web_Page", "URL", url);
	}
}
