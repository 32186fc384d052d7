/*
 * Holds one offer and converts it to and from a flat DataBag of string values keyed by field name.
 * fromBundle does more than copy: it parses numbers, normalizes the redemption type and period,
 * decodes text, and builds image URLs on a fixed host, so values read back can differ from the
 * ones written. The getters derive display values, such as the award amount and dates, from the
 * stored strings.
 */
package com.dalverix.freedomdeals.objects;

import android.text.Html;
import android.text.format.DateFormat;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Coupon implements Serializable{

	public int offerId;
	public int locationId;
	public String startDate;
	public String endDate;
	public String dayExclusions;
	public String dateExclusions;
	public String monthExclusions;
	public String description;
	public String disclaimer;
	public String terms;
	public String redemptionCode;
	public String redemptionType;
	public String redeemInStore;
	public String redeemOnline;
	public String redeemViaPhone;
	public String redeemWhere;
	public String redemptionPeriod;

	public int redemptions;
	public int fakeDate;
	public String offerType;
	public String expressionType;
	public String keywords;
	public String offerLogoName;
	public String offerLogoUrl;
	public String award;

	public String offerCouponName;
	public String offerCouponUrl;

	public MerchantLocation merchant;
	public RedemptionInfo location;

	// True when fakeDate is 0
	public boolean real;

	/**
	 * Writes non-null strings and non-zero ints as strings. offerLogoUrl, offerCouponUrl,
	 * merchant, location and real are not written; fromBundle rebuilds the two URLs and real from
	 * the names and fakeDate.
	 */
	public final DataBag toBundle() {
		DataBag out = new DataBag();

		// A zero id is treated as absent, so it is omitted and fromBundle leaves the field at its
		// default.
		if (offerId != 0) {
			out.put("" + offerId, "offerIdentifier");
		}

		if (locationId != 0) {
			out.put("" + locationId, "locationIdentifier");
		}

		if (startDate != null) {
			out.put(startDate, "startDate");
		}

		if (endDate != null) {
			out.put(endDate, "endDate");
		}

		if (description != null) {
			out.put(description, "description");
		}

		if (disclaimer != null) {
			out.put(disclaimer, "disclaimer");
		}

		if (terms != null) {
			out.put(terms, "terms");
		}

		// - Coupon elements -

		if (redemptionCode != null) {
			out.put(redemptionCode, "redemptionCode");
		}

		if (redemptionType != null) {
			out.put(redemptionType, "redemptionType");
		}

		if (redeemInStore != null) {
			out.put(redeemInStore, "redeemInStore");
		}

		if (redeemOnline != null) {
			out.put(redeemOnline, "redeemOnline");
		}

		if (redeemViaPhone != null) {
			out.put(redeemViaPhone, "redeemViaPhone");
		}

		if (redemptionPeriod != null) {
			out.put(redemptionPeriod, "redemptionPeriod");
		}

		if (redeemWhere != null) {
			out.put(redeemWhere, "redeemWhere");
		}

		if (offerLogoName != null) {
			out.put(offerLogoName, "offerLogoName");
		}

		if (offerCouponName != null) {
			out.put(offerCouponName, "offerCouponName");
		}

		if (keywords != null) {
			out.put(keywords, "keywords");
		}

		if (award != null) {
			out.put(award, "award");
		}

		if (expressionType != null) {
			out.put(expressionType, "expressionType");
		}

		if (redemptions != 0) {
			out.put("" + redemptions, "redemptions");
		}

		if (offerType != null) {
			out.put(offerType, "offerType");
		}

		if (dayExclusions != null) {
			out.put(dayExclusions, "dayExclusions");
		}

		if (monthExclusions != null) {
			out.put(monthExclusions, "monthExclusions");
		}

		if (dateExclusions != null) {
			out.put(dateExclusions, "dateExclusions");
		}

		// Written even when zero, so fromBundle always finds it and can derive real.
		out.put("" + fakeDate, "fakeDate");

		return out;
	}

	/**
	 * Keys that are absent leave offerId, locationId, redemptions and fakeDate unchanged, but set
	 * most strings to null. A present numeric value that is not an integer makes Integer.parseInt
	 * throw NumberFormatException out of this method.
	 */
	public final void fromBundle(DataBag in) {
		String value;

		value = (String) in.fetch("offerIdentifier");

		if (value != null) {
			offerId = Integer.parseInt(value);
		}

		value = (String) in.fetch("locationIdentifier");

		if (value != null) {
			locationId = Integer.parseInt(value);
		}

		startDate = (String) in.fetch("startDate");
		endDate = (String) in.fetch("endDate");

		// - Coupon elements -

		offerType = (String) in.fetch("offerType");
		redemptionCode = (String) in.fetch("redemptionCode");
		redemptionType = (String) in.fetch("redemptionType");
		// A missing type becomes "", so the offer shows no way to redeem.
		if (redemptionType == null) {
			redemptionType = "";
		}
		// All spaces are removed, so "In Store" becomes "InStore".
		redemptionType = redemptionType.replaceAll(" ", "");
		redemptionPeriod = (String) in.fetch("redemptionPeriod");

		// The four known periods are lower-cased in any input case, so "Week" becomes "week".
		// Other values are kept as they are, and a missing period becomes "".
		if (redemptionPeriod != null) {
			if (redemptionPeriod.equalsIgnoreCase("WEEK")) {
				redemptionPeriod = "week";
			} else if (redemptionPeriod.equalsIgnoreCase("YEAR")) {
				redemptionPeriod = "year";
			} else if (redemptionPeriod.equalsIgnoreCase("DAY")) {
				redemptionPeriod = "day";
			} else if (redemptionPeriod.equalsIgnoreCase("MONTH")) {
				redemptionPeriod = "month";
			}
		} else {
			redemptionPeriod = "";
		}

		// Each redeem field is set only when its key is present, so an absent key keeps the
		// earlier value rather than clearing it.
		String tmpRedeemInStore = (String) in.fetch("redeemInStore");
		if (tmpRedeemInStore != null) {
			redeemInStore = CommonUtils.decodeUrl((String) in
					.fetch("redeemInStore"));
		}

		String tmpRedeemOnline = (String) in.fetch("redeemOnline");
		if (tmpRedeemOnline != null) {
			redeemOnline = CommonUtils.decodeUrl((String) in
					.fetch("redeemOnline"));
		}

		String tmpRedeemViaPhone = (String) in.fetch("redeemViaPhone");
		if (tmpRedeemViaPhone != null) {
			redeemViaPhone = CommonUtils.decodeUrl((String) in
					.fetch("redeemViaPhone"));
		}

		String tmpRedeemWhere = (String) in.fetch("redeemWhere");
		if (tmpRedeemWhere != null) {
			redeemWhere = CommonUtils.decodeUrl((String) in.fetch("redeemWhere"));
			if (redeemWhere != null) {
				redeemWhere.replace("\\\"", "&quot;");
			}
		}

		// Strip line breaks, then URL- and HTML-decode the description
		description = (String) in.fetch("description");
		if (description == null) {
			description = "";
		}

		// The three common break spellings are removed before decoding, so none of them survives
		// into the text.
		description = description.replace("<br/>", "");
		description = description.replace("<br />", "");
		description = description.replace("<br>", "");

		// URLDecoder turns "+" into a space and "%25" into "%", so "50%25+off" becomes "50% off".
		// Html.fromHtml then reduces any markup to plain text. A malformed escape such as a lone
		// "%" throws, and the description keeps the break-stripped text.
		try {
			description = URLDecoder.decode(description);
			description = description.replace("&amp;", "&");
			description = Html.fromHtml(description).toString();
		} catch (Exception ex) {
		}
		disclaimer = (String) in.fetch("disclaimer");

		if (disclaimer == null) {
			disclaimer = "";
		}

		disclaimer.replace("\\\"", "&quot;");

		terms = (String) in.fetch("terms");
		if (terms == null) {
			terms = "";
		}

		terms.replace("\\\"", "&quot;");

		offerLogoName = (String) in.fetch("offerLogoName");

		// The encoded name is what toBundle writes back. The URL is the fixed image host followed
		// by that name.
		if (offerLogoName != null) {
			offerLogoName = CommonUtils.encodeUrlPath(offerLogoName);
		}

		if (offerLogoName != null) {
			offerLogoUrl = "http://images.example" + offerLogoName;
		}

		offerCouponName = (String) in.fetch("offerCouponName");

		if (offerCouponName != null) {
			offerCouponName = CommonUtils.encodeUrlPath(offerCouponName);
		}

		if (offerCouponName != null) {
			offerCouponUrl = "http://images.example" + offerCouponName;
		}

		keywords = (String) in.fetch("keywords");

		value = (String) in.fetch("redemptions");

		if (value != null) {
			redemptions = Integer.parseInt(value);
		}

		value = (String) in.fetch("fakeDate");

		if (value != null) {
			fakeDate = Integer.parseInt(value);
		}
		
		expressionType = (String) in.fetch("expressionType");
		
		award = (String) in.fetch("award");
		
		// Computed after fakeDate is parsed. A missing fakeDate key keeps the previous value of
		// fakeDate.
		real = fakeDate == 0;
		
		// Both exclusion lists are passed through CommonUtils.capitalizeWords; a missing key
		// leaves the field unchanged.
		if (in.fetch("dayExclusions") != null) {
			dayExclusions = CommonUtils.capitalizeWords((String) in
					.fetch("dayExclusions"));
		}

		if (in.fetch("monthExclusions") != null) {
			monthExclusions = CommonUtils.capitalizeWords((String) in
					.fetch("monthExclusions"));
		}
		dateExclusions = (String)in.fetch("dateExclusions");
	}

	/**
	 * Returns award only when expressionType is "AMOUNT" in any case. A null expressionType is
	 * handled because the literal is the receiver, and any other value gives "".
	 */
	public final String getAwardAmount() {
		if ("AMOUNT".equalsIgnoreCase(expressionType)){
			return award;
		}
		return "";
	}
	
	/**
	 * Expects the month without padding, then a two-digit day and a four-digit year, separated by
	 * spaces. It returns null when parsing fails.
	 */
	public final Date getEndDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("M dd yyyy");
		Date out = null;

		try {
			out = fmt.parse(endDate);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}

		return out;
	}

	/**
	 * Reformats a yyyyMMdd value into the medium "MMM dd, yyyy" form. SimpleDateFormat.parse reads
	 * only the leading date, so any trailing text is dropped; on any failure the raw string is
	 * returned.
	 */
	public final String getFormattedDateExclusions() {
		String out = dateExclusions;

		SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");

		try {
			Date date = originalFormat.parse(dateExclusions);
			out = DateFormat.format("MMM dd, yyyy", date).toString();
		} catch (Exception ex) {
			// Keep the raw value if parsing fails
			ex.printStackTrace();
		}

		return out;
	}

	public final void setLocation(RedemptionInfo in) {
		location = in;
	}
}
