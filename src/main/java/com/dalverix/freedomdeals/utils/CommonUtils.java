/*
 * Static helpers shared by the app's screens: version and URL string handling, screen density
 * lookup, stream reading, dialog building and email reports. Most helpers read shared state from
 * the static AccessActivity.instance, such as favorites, categories, groupPack, member and the tab
 * host, so they expect that activity to exist before they run; only some check it for null. The
 * dialog helpers build AlertDialogs or ConfirmDialogs and attach this app's listener classes for
 * buttons and keys. showServiceErrorDialog turns server response codes into messages, and for
 * unlisted codes it offers a report button; sendErrorReport and emailOutOfBusinessReport build
 * plain-text bodies and hand them to a chooser of mail apps.
 */
package com.dalverix.freedomdeals.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.AccessTabActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.activities.RegistrationActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Declared final, so it cannot be subclassed; every member shown is static.
 */
public final class CommonUtils {

	/**
	 * Returns true when test is greater than or equal to required, comparing the first four
	 * dot-separated numbers in order. Example: test "2.1" and required "2.0.5" become [2,1,0,0]
	 * and [2,0,5,0]; no clause of the condition holds, so the result is true. A non-numeric part
	 * throws NumberFormatException, and parts past the fourth are parsed but not compared.
	 */
	public static boolean isVersionAtLeast(String test, String required) {
		String[] testParts = test.split("\\.");
		// Missing parts count as 0, so "1.2" compares as "1.2.0.0".
		int[] testInts = new int[Math.max(testParts.length, 4)]; 
		for (int i = 0; i < testParts.length; i++) {
			testInts[i] = Integer.parseInt(testParts[i]);
		}
		String[] requiredParts = required.split("\\.");
		// The required version is padded the same way, so both arrays have at least four places.
		int[] requiredInts = new int[Math.max(requiredParts.length, 4)]; 
		for (int i = 0; i < requiredParts.length; i++) {
			requiredInts[i] = Integer.parseInt(requiredParts[i]);
		}
		// A clause is true only when every earlier place is equal and this place is lower, so the
		// first lower place decides and equal versions pass.
		if((testInts[0] < requiredInts[0]) ||
				(testInts[0] == requiredInts[0] &&
					testInts[1] < requiredInts[1]) ||
				(testInts[0] == requiredInts[0] &&
					testInts[1] == requiredInts[1] &&
					testInts[2] < requiredInts[2]) ||
				(testInts[0] == requiredInts[0] &&
					testInts[1] == requiredInts[1] &&
					testInts[2] == requiredInts[2] &&
					testInts[3] < requiredInts[3])) {
			return false;
		}
		return true;
	}
	
    /**
     * Turns percent-escapes back into characters, e.g. "a%20b" becomes "a b".
     */
    public static String decodeUrl(String s) {
		return Uri.decode(s);		
    }
    
	/**
	 * A null input returns null instead of reaching the encoder.
	 */
	public static String encodeUrlPath(String url) {
		if (url == null) {
			return null;
		}
		// A string with no slash is encoded whole, so "a b" becomes "a%20b".
		if (url.indexOf("/") == -1) {
			return Uri.encode(url);
		}
		// Only the part after the last slash is encoded, and that part keeps its leading slash
		// unencoded, so "a/b c" becomes "a/b%20c".
		String prefix = url.substring(0, url.lastIndexOf("/"));
		String file = url.substring(url.lastIndexOf("/"), url.length()); 
		return prefix + Uri.encode(file, "/");
    }
	
	/**
	 * Dereferences AccessActivity.instance without a check, so that activity must already exist.
	 */
	public static int getDensityDpi() {
		return AccessActivity.instance.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * Maps the screen density to a resource folder name. DENSITY_TV is grouped with hdpi, and any
	 * value not listed, such as a density between two buckets, falls back to "xhdpi".
	 */
	public static String getDensityBucket() {
		switch(getDensityDpi()) {
			case DisplayMetrics.DENSITY_LOW:
				return "ldpi";
			case DisplayMetrics.DENSITY_MEDIUM:
				return "mdpi";
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_HIGH:
				return "hdpi";
			case DisplayMetrics.DENSITY_XHIGH:
				return "xhdpi";
			case DisplayMetrics.DENSITY_XXHIGH:
				return "xxhdpi";
		}
		return "xhdpi";
	}	
	
	/**
	 * Matches the id against each favorite's merchant logoUrl, ignoring case, and returns true on
	 * the first hit. A null id or missing favorites list gives false, and favorites with a null
	 * merchant or logoUrl are skipped.
	 */
	public static boolean containsMerchant(String id) {
		boolean result = false;
		
		if (id == null || AccessActivity.instance == null || AccessActivity.instance.favorites == null) {
			return result;
		}
		
		for (int i = 0; i < AccessActivity.instance.favorites.size(); i++) {
			FavoriteMerchant fav = AccessActivity.instance.favorites.get(i);
			if (fav != null && fav.merchant != null && fav.merchant.logoUrl != null) {
				if (fav.merchant.logoUrl.equalsIgnoreCase(id)) {
					return true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the stream one byte at a time into a 1024-byte chunk and copies each full chunk into
	 * the output buffer. Example: 2500 bytes flush two full chunks, when the 1025th and 2049th
	 * bytes arrive, and the last 452 are written after the loop. The stream is not closed here.
	 */
	public static byte[] readStreamBytes(InputStream is) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
		byte[] buffer = null;
		try {
			int nextByte = 0;
			int index = 0;

			while ((nextByte = is.read()) != -1) {
				if (buffer == null) {
					buffer = new byte[1024];
				}

				// A full chunk is only flushed when another byte arrives, so a chunk that fills
				// exactly at the end of the stream is written by the check after the loop.
				if (index == 1024) {
					buf.write(buffer);
					index = 0;
					buffer = new byte[1024];
				}

				buffer[index++] = (byte) nextByte;
			}

			if (index != 0) {
				buf.write(buffer, 0, index);
			}
			buffer = new byte[buf.size()];
			// The result comes from the output buffer, so an empty stream gives a zero-length
			// array rather than null.
			buffer = buf.toByteArray();
			buf.close();

		} catch (IOException e) {
			// A read failure is passed on, so no partial content is taken for the whole.
			throw e;
		}

		return buffer;
	}		
		
    /**
     * A required upgrade pairs the confirm button with FinishOnConfirmListener and the close
     * label; an optional one uses ConfirmDialogListener and the no label.
     */
    public static void showUpgradeDialog(Activity activity, boolean required) {
		String title = "Upgrade is required";
		String text = "Your installed version of this app is no longer supported. Would you like to go to the app store and download latest version?";
		AlertDialog dialog;
		if (required == false) {
			title = "Upgrade is available";
			text = "Your installed version of this app may be upgraded at any time. Would you like to go to the app store and download the latest version?";
			ConfirmDialog confirm = ConfirmDialog.create(activity, title, text, new ConfirmDialogListener(), activity.getString(R.string.yes), activity.getString(R.string.no));
			dialog = confirm.builder.create();
		} else {
			ConfirmDialog confirm = ConfirmDialog.create(activity, title, text, new FinishOnConfirmListener(activity), activity.getString(R.string.yes), activity.getString(R.string.close));
			dialog = confirm.builder.create();		
		}
		// AlertDialog.getButton returns the button only after the dialog is shown, so the negative
		// button's click handler is replaced after show, in both cases, with
		// UpgradeCloseClickListener.
		dialog.show();
		Button close = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		close.setOnClickListener( new UpgradeCloseClickListener(activity));  		
    }

    /* 
     * Show a generic message dialog
     */
    public static void showMessageDialog(Context context, String title, String text) {
		// Any failure while building or showing the dialog falls back to a long toast of the text
		// on AccessActivity.instance.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle(title);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			boolean plaintext = true;
			// When the group pack has a help URL it replaces the passed text. The registration
			// screen prefers registerHelpUrl and otherwise uses helpUrl; this text is then shown
			// without link detection.
			if (AccessActivity.instance != null) {
				if (context instanceof RegistrationActivity && AccessActivity.instance.groupPack.registerHelpUrl != null) {
					text = AccessActivity.instance.groupPack.registerHelpUrl;
					plaintext = false;
				} else if (AccessActivity.instance.groupPack.helpUrl != null) {
					text = AccessActivity.instance.groupPack.helpUrl;
					plaintext = false;
				}
			}
			
			// Text shaped like an http, https, ftp or file URL is loaded in a WebView; anything
			// else, including a help value that is not URL-shaped, goes into the scrolling text
			// layout.
			if (text.matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
				View webView = inflater.inflate(R.layout.web, null);
				// find the WebView by id
				WebView wv = (WebView) webView.findViewById(R.id.mainwebview);
				// JavaScript is turned on, and LinkHandlingClient receives the page's navigation
				// callbacks.
				wv.getSettings().setJavaScriptEnabled(true);
				wv.clearSslPreferences();
				// Load the URL to display
				wv.loadUrl(text);
				wv.setWebViewClient(new LinkHandlingClient(context));
				builder.setView(webView);
			} else {
				ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.popuptextview, null);
				TextView textView = (TextView)scrollView.findViewById(R.id.popuptextview);
				TextView versionTextView = (TextView)scrollView.findViewById(R.id.versiontextview);
				// The version line shows getAppVersion, which is "N/A" when the package lookup
				// fails.
				versionTextView.setText(new SpannableString(getAppVersion(context)));

				if (plaintext) {
					SpannableString s = new SpannableString(text);
					// Only email addresses and phone numbers become links. The first occurrence of
					// the privacy_policy string, if any, gets a PrivacyLinkSpan.
					Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
					PrivacyLinkSpan clickable = new PrivacyLinkSpan(context);
					int startPos = text.indexOf(context.getString(R.string.privacy_policy));
					if (startPos >= 0)
						s.setSpan(clickable, startPos, startPos + context.getString(R.string.privacy_policy).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					textView.setText(s);
					// LinkMovementMethod is what makes the spans respond to taps.
					textView.setMovementMethod(LinkMovementMethod.getInstance());       
				} else
					textView.setText(text);
				// Converts 10dp to pixels for side padding; on a screen with density 2.0 this is
				// 20 pixels.
				int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
	            context.getResources().getDisplayMetrics());
				textView.setPadding(pixels, 0, pixels, 0);
				versionTextView.setPadding(pixels, 0, pixels, 0);
				builder.setView(scrollView);
			}

			// The single neutral button dismisses the dialog through DismissClickListener.
			builder.setNeutralButton(context.getString(R.string.close),new DismissClickListener());

			attachKeyListener(builder);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AccessActivity.instance,text, Toast.LENGTH_LONG).show();			
		}
    }

    /* 
     * Show our terms and conditions 
     */
    public static void showTermsDialog(Context context, String text) {
		// Uses the same scrolling layout as the message dialog, but links only phone numbers and
		// shows no version line.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(context.getString(R.string.terms_of_use));
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.popuptextview, null);
		TextView textView = (TextView)scrollView.findViewById(R.id.popuptextview);
		SpannableString s = new SpannableString(text);
		Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
		textView.setText(s);
		int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            context.getResources().getDisplayMetrics());
		textView.setPadding(pixels, 0, pixels, 0);
		builder.setView(scrollView);
		// Unlike the message dialog, the close button here uses CancelClickListener.
		builder.setNeutralButton(context.getString(R.string.close),new CancelClickListener());

		attachKeyListener(builder);
		builder.show();    	
    }

    /* 
     * Method to look up a category's name by its id
     */ 
	public static String lookupCategoryName(String categoryId) {
		// Returns null when AccessActivity or its category list is missing, or when no category id
		// matches.
		if (AccessActivity.instance != null) {
			if (AccessActivity.instance.categories != null) {
				// The categories live in the categories list. The lookup ignores case and returns
				// the first match, or null. An entry with a null id throws here.
				for (OfferData b : (java.util.ArrayList<OfferData>) AccessActivity.instance.categories) {
					if (b.categoryId.equalsIgnoreCase(categoryId)) {
						return b.categoryName;
					}
				}
			}
		}
		return null;		
	}	
	
	/**
	 * Used only for the error report subject; returns "Error" when the package lookup fails.
	 */
	private static String getAppLabel(Context context) {
		String applicationName = "Error";
		try {
			final PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return applicationName;
	}	
	
	/**
	 * Returns "N/A" when the package lookup fails; the versionName read from PackageInfo can
	 * itself be null.
	 */
	public static String getAppVersion(Context context) {
		String version = "N/A";
		try {
			final PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}	
	
	/**
	 * Collects session and device details into a dashed text block and opens a mail chooser with
	 * it. AccessActivity.instance is dereferenced directly, so it must exist; a null member gives
	 * "N/A" for both identifiers.
	 */
	public static void sendErrorReport(int errorWhere, DataBag data, int errorCode, Exception error) {
		Context context = AccessActivity.instance;
		String pcid = null;
		String mcid = null; 
		if (AccessActivity.instance.member != null) {
			pcid = AccessActivity.instance.member.programIdentifier;
			mcid = AccessActivity.instance.member.memberIdentifier;
		}
		TelephonyManager telephonyManager = ((TelephonyManager) (AccessActivity.instance.getSystemService(Context.TELEPHONY_SERVICE)));
		String carrier = null;
		if (telephonyManager != null)
			carrier = telephonyManager.getNetworkOperatorName();
		// An empty or missing operator name is reported as "Unknown".
		if (carrier == null || carrier.length() == 0)
			carrier = "Unknown";
		ConnectivityManager connectivityManager = ((ConnectivityManager) AccessActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo netInfo = null;
		if (connectivityManager != null)
			netInfo = connectivityManager.getActiveNetworkInfo();
		// The network is "Not Reachable" unless an active network reports connected; otherwise it
		// is the type name and subtype name joined by a space.
		String network = "Not Reachable";
		if (netInfo != null && netInfo.isConnected())
			network = netInfo.getTypeName() + " " + netInfo.getSubtypeName();
		// The action is the simple class name of the tab host's current activity with "Activity"
		// removed, so a class named com.x.OffersActivity is reported as "Offers"; with no current
		// activity it stays empty.
		LocalActivityManager localActivityManager = AccessActivity.instance.getLocalActivityManager();
		Activity currentActivity = null;
		if (localActivityManager != null)
			currentActivity = localActivityManager.getCurrentActivity();
		String action = "";
		if (currentActivity != null)
			action = currentActivity.getComponentName().getClassName();
		int position = action.lastIndexOf('.');
		if (position >= 0 && position < action.length())
			action = action.substring(position + 1);
		action = action.replace("Activity", "");
		String offline = "No";
		if (AccessActivity.isSuspended())
			offline = "Yes";
		String location = "Unknown";
		// Only whether a GPS fix exists is reported, never the coordinates.
		if (AccessActivity.instance.gpsLocation != null)
			location = "Known";
		String service = "Unknown";
		// Translates the request index into a service name; -1 means "N/A" and any index not
		// listed stays "Unknown".
		switch(errorWhere) {
			case -1: 
				service = "N/A";
				break;
			case 0:
				service = "REGISTER";
				break;
			case 1:
				service = "LOGIN";
				break;
			case 2:
				service = "GETDATA";
				break;
			case 3:
				service = "GETDATA_PROFILE";
				break;
			case 4:
				service = "GETMERCHANTS";
				break;
			case 5:
				service = "GETMERCHANT";
				break;
			case 6:
				service = "GETOFFERS";
				break;
			case 7:
				service = "REDEEMOFFER";
				break;
			case 8:
				service = "GETMESSAGES";
				break;
			case 9:
				service = "DELETEMESSAGE";
				break;
			case 10:
				service = "LIKEMERCHANT";
				break;
			case 11:
				service = "SETSAVINGS";
				break;
			case 12:
				service = "GETSAVINGS";
				break;
			case 13:
				service = "GETCATEGORIES";
				break;
			case 14:
				service = "GETALLCATEGORIES";
				break;
			case 15:
				service = "UPDATEPROFILE";
				break;
			case 16:
				service = "DELETESAVINGS";
				break;
			case 17:
				service = "ADDFAVORITE";
				break;
			case 18:
				service = "DELETEFAVORITE";
				break;
			case 19:
				service = "GETFAVORITES";
				break;
			case 20:
				service = "GETSHOWCASE";
				break;
			case 21:
				service = "SAVVILOGIN";
				break;
			case 22:
				service = "GETMOREMERCHANTS";
				break;
			case 23:
				service = "ANALYTICS_IMPRESSION";
				break;
			case 24:
				service = "CURRENT_LOCATION";
				break;
			case 25:
				service = "PUSH_IDENTIFICATION";
				break;
		}
		String responseCode = "Unknown";
		// Translates the server response code 100 to 119 into its name; -1 means "N/A" and any
		// other value stays "Unknown".
		switch(errorCode) {
			case -1: 
				responseCode = "N/A";
				break;
			case 100: 
				responseCode = "GENERAL_ERROR";
				break;
			case 101: 
				responseCode = "PARAMETERS_MISSING";
				break;
			case 102: 
				responseCode = "MEMBER_NOT_EXISTING";
				break;
			case 103: 
				responseCode = "ACCOUNT_EXPIRED";
				break;
			case 104: 
				responseCode = "ID_NOT_FOUND";
				break;
			case 105: 
				responseCode = "DATAPACK_NOT_MODIFIED";
				break;
			case 106: 
				responseCode = "ORGANIZATION_NOT_FOUND";
				break;
			case 107: 
				responseCode = "LATITUDE_WITHOUT_LONGORRADIUS";
				break;
			case 108: 
				responseCode = "OFFERID_NOT_FOUND";
				break;
			case 109: 
				responseCode = "MESSAGEID_NOT_FOUND";
				break;
			case 110: 
				responseCode = "FILL_ALL_FIELDS";
				break;
			case 111: 
				responseCode = "BIRTHDAY_INCORRECT";
				break;
			case 112: 
				responseCode = "CALL_FAILED";
				break;
			case 113: 
				responseCode = "INVALID_VALUE";
				break;
			case 114: 
				responseCode = "MERCHANT_NOT_VALID";
				break;
			case 115: 
				responseCode = "CANT_GET_DIRECTIONS";
				break;
			case 116: 
				responseCode = "FILL_LOGIN_FIELDS";
				break;
			case 117: 
				responseCode = "INVALID_PASSWORD";
				break;
			case 118: 
				responseCode = "INVALID_EMAIL";
				break;
			case 119: 
				responseCode = "ACCESS_TOKEN_FAILED";
				break;
		}
		String responseError = "N/A";
		if (data != null) {
			// Reads the server's "errorMessage" entry from the data bag; a missing or empty value
			// is reported as "Unknown".
			responseError = (String)data.fetch("errorMessage");
		}
		if (responseError == null || responseError.length() == 0)
			responseError = "Unknown";
		
		String errorMessage = "N/A";
		if (error != null)
			errorMessage = error.getLocalizedMessage();
		
		// One field per line between dashed rules, appended below the reportbody text after three
		// blank lines.
		String message = "----------" + "\n"
				+ "PCID: " + (pcid == null ? "N/A" : pcid) + "\n"
				+ "MCID: " + (mcid == null ? "N/A" : mcid) + "\n"
				+ "Model: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n" 
				+ "OS: Android v" + String.valueOf(android.os.Build.VERSION.RELEASE) + "\n"	
				+ "Carrier: " + carrier + "\n"
				+ "Network Type: " + network + "\n"
				+ "Offline Mode: " + offline + "\n"
				+ "Lat/Long: " + location + "\n"
				+ "App Action: " + action + "\n"
				+ "Service: " + service + "\n"
				+ "ResponseCode: " + responseCode + "\n"
				+ "ResponseError: " + responseError + "\n"
				+ "Error: " + errorMessage + "\n"
				+ "----------";

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
				Uri.fromParts("mailto", "reports@mail.example", null ));
		// The subject is the reportsubject string followed by the app label, " v" and the version
		// name.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.reportsubject) + getAppLabel(context) + " v" + getAppVersion(context));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.reportbody) + "\n\n\n" + message);
		// NEW_TASK with MULTIPLE_TASK lets each report open in its own task.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(Intent.createChooser(emailIntent, "Report"));
	}	
	
    /**
     * Builds the body from the location, adding each address, city, state, zip and phone line only
     * when that field is non-null, and always ending with the location id. The locationName is
     * used without a null check.
     */
    public static void emailOutOfBusinessReport(MerchantLocation locationWithOOBOffer) {
		Context activity = AccessActivity.instance;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
				Uri.fromParts("mailto", "partners@mail.example", null ));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.oobsubject) + locationWithOOBOffer.locationName);	
		String message = activity.getString(R.string.oobbody) + "Merchant: " + locationWithOOBOffer.locationName + "\n";
		if (locationWithOOBOffer.streetLine1 != null)
			message = message + "Address: " + locationWithOOBOffer.streetLine1 + "\n";
		if (locationWithOOBOffer.streetLine2 != null)
			message = message + locationWithOOBOffer.streetLine2 + "\n";
		if (locationWithOOBOffer.city != null)
			message = message + "City: " + locationWithOOBOffer.city + "\n";
		if (locationWithOOBOffer.state != null)
			message = message + "State: " + locationWithOOBOffer.state + "\n";
		if (locationWithOOBOffer.postalCode != null)
			message = message + "Zip: " + locationWithOOBOffer.postalCode + "\n";
		if (locationWithOOBOffer.phoneNumber != null)
			message = message + "Phone: " + locationWithOOBOffer.phoneNumber + "\n";
		message = message + "Location Id: " + locationWithOOBOffer.locationIdentifier;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.ooberror)));    	
    }
    
	/**
	 * One listener instance is shared by every general-error dialog; each dialog's own request
	 * type, data, attempts and error are stored on the ConfirmDialog through its setters.
	 */
	private static DialogCallback errorReporter = new ConfirmRetryListener();
 
    /* 
     * Show up the service error dialog 
     */ 
    public static void showErrorDialog(int errorCode, Context activity) {
    	// Passes -1 for the request index and attempts and null for data and error, so a report
    	// sent from this dialog shows "N/A" for the service.
    	showServiceErrorDialog(errorCode, -1, null, -1, null, activity);
    }    
    
    /* 
     * Show up the service error dialog 
     */    
    public static void showServiceErrorDialog(int errorCode, int errorWhere, DataBag data, int attempts, Exception error, Context activity) {
    	// Nothing is shown without a context.
    	if (activity == null)
    		return;
		ConfirmDialog confirm = null;
    	// Each known server code gets a fixed title and message with one OK button and no
    	// listener; code 120 has its own case, while codes outside the list go to default.
    	switch(errorCode) {
    		case 101:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.parametermissing), activity.getString(R.string.parametermissingmessage), null, "OK");
    			break;	
    		case 102:
    			String title = activity.getString(R.string.memberdontexist);
    			String message = activity.getString(R.string.memberdontexistmessage);
    			String ok = activity.getString(R.string.ok);
    			// When errorWhere is 26, the member-missing dialog shows the needmembernumber
    			// message and labels its button with the cont string.
    			if (errorWhere == 26) {
    				message = activity.getString(R.string.needmembernumber);
    				ok = activity.getString(R.string.cont);
    			}
    			confirm = ConfirmDialog.create(activity, title, message, null, ok);
    			break;	
    		case 103:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.accountexpired), activity.getString(R.string.accountexpiredmessage), null, "OK");
    			break;	
    		case 104:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.idnotfound), activity.getString(R.string.idnotfoundmessage), null, "OK");
    			break;	
    		case 105:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.datapacknotmodified), activity.getString(R.string.datapacknotmodifiedmessage), null, "OK");
    			break;	
    		case 106:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.orgnotfound), activity.getString(R.string.orgnotfoundmessage), null, "OK");
    			break;	
    		case 107:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.missinglongradius), activity.getString(R.string.missinglongradiusmessage), null, "OK");
    			break;	
    		case 108:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.offernotfound), activity.getString(R.string.offernotfoundmessage), null, "OK");
    			break;	
    		case 109:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.messageidnotfound), activity.getString(R.string.messageidnotfoundmessage), null, "OK");
    			break;	
    		case 110:
    			String fillAllFieldsMessage = activity.getString(R.string.fillallfieldsmessage);
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.fillallfields), fillAllFieldsMessage, null, "OK");
    			break;	
    		case 111:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.birthdayincorrect), activity.getString(R.string.birthdayincorrectmessage), null, "OK");
    			break;	
    		case 112:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.callfail), activity.getString(R.string.callfailmessage), null, "OK");
    			break;	
    		case 113:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.invalidnumber), activity.getString(R.string.invalidnumbermessage), null, "OK");
    			break;	
    		case 114:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.merchantdontexist), activity.getString(R.string.merchantdontexistmessage), null, "OK");
    			break;	
    		case 115:
    			confirm = ConfirmDialog.create(activity, "Unable to get directions", 
    					"Unable to get directions to this location. Please make sure you have GPS enabled on your device and try again later.", null, "OK");
    			break;	
    		case 120:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.generalerror), 
    					"Failed to get city information, resetting to using your gps", null, "OK");
    			break;	
    		case 116:
				confirm = ConfirmDialog.create(activity, activity.getString(R.string.fillallfields), "We need your username and password to proceed.", null, "OK");
    			break;	
    		case 117:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.passwordinvalid), activity.getString(R.string.missingdash), null, "OK");
    			break;	
    		case 118:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.emailinvalid), activity.getString(R.string.emailinvalidmessage), null, "OK");
    			break;	
    		case 119:
    			confirm = ConfirmDialog.create(activity, activity.getString(R.string.accesstokenfailed), activity.getString(R.string.accesstokenfailedmessage), null, "OK");
    			break;	
    		default:
    			// With an active network, an unlisted code gets the general error dialog with a
    			// report button, and the attempts value is stored through setResponseCode. Without
    			// one, a retry message with no listener is shown instead.
    			if (isNetworkAvailable()) {
    				confirm = ConfirmDialog.create(activity, activity.getString(R.string.generalerror), activity.getString(R.string.generalerrormessage), errorReporter, "OK", activity.getString(R.string.reporterror));
    				confirm.setRequestType(errorWhere);
    				confirm.setData(data);
    				confirm.setResponseCode(attempts);
    				confirm.setError(error);  
    			} else
    				confirm = ConfirmDialog.create(activity, activity.getString(R.string.retry), activity.getString(R.string.retrymessage), null, "OK");
    			break;
    	}    	
    	
        // Any failure while showing, such as a context that can no longer host a dialog, is
        // silently ignored.
        try {
        	if (confirm != null) 
        		confirm.show();
        } catch (Throwable e) {}    		
    }
    
	/* 
	 * Attach the shared key listener to a dialog builder 
	 */
	public static void attachKeyListener(AlertDialog.Builder builder) {
		// Each builder gets a new KeyBlockListener.
		builder.setOnKeyListener(new KeyBlockListener());
	} 
	
	/* 
	 * Attach the shared key listener to a progress dialog 
	 */
	public static void attachProgressKeyListener(ProgressDialog dialog) {
		// Progress dialogs get a SearchKeyBlocker instead of the listener used for AlertDialogs.
		dialog.setOnKeyListener(new SearchKeyBlocker());			
	}   	
    
  	/**
  	 * Takes a tag name without brackets and returns the text between the first occurrence of the
  	 * name and the first "</name", skipping one character after the name for the closing bracket.
  	 * Example: tag "id" in "<id>42</id>" gives start 1+2+1=4 and end 6, so the result is "42". A
  	 * missing tag or closing tag gives an empty string, and attributes are not handled.
  	 */
  	public static String extractXmlTag(String tag, String source) {
		String result = "";
		int startIndex = source.indexOf(tag);
		if (startIndex != -1) {
			startIndex += tag.length() + 1;
			int endIndex = source.indexOf("</" + tag);
			if (endIndex != -1)
				result = source.substring(startIndex, endIndex);
		}                  
		return result;
		}
  	
	/**
	 * The "cnt" preference starts at 1 and grows by one each time the message is shown, so it
	 * appears while cnt is at most startupTextRepeatCount. With a repeat count of 3 it shows on
	 * three calls, storing 2, 3 and 4, and the fourth call returns; a count of 0 never shows it.
	 */
	public static void showRepeatingMessage(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int cnt = preferences.getInt("cnt", 1);
    	int repeat = AccessActivity.instance.groupPack.startupTextRepeatCount;
    	SharedPreferences.Editor editor = preferences.edit();
    	if (cnt > repeat)
    		return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
	    builder.setMessage(AccessActivity.instance.groupPack.startupText); 
	    cnt = cnt + 1;
    	editor.putInt("cnt", cnt);
    	// The counter is saved before the dialog appears, so a dismissed or interrupted dialog
    	// still counts as shown.
    	editor.commit();	    
		builder.setNegativeButton("CLOSE", new NoOpClickListener()); 
		builder.show();
    }    

	/**
	 * A REWARD coupon gets one OK button; any other type, including a null type, gets YES and NO.
	 * In the messages, "%i" is replaced with the redemptions count and "{SUB}" with the redemption
	 * period, and both dialogs use TabItemConfirmListener with the list position and coupon.
	 */
	public static void showOneTimeOfferDialog(AccessTabActivity activity, Coupon coupon, int position) {
		ConfirmDialog confirm = null;
		if (coupon.offerType != null && coupon.offerType.equals("REWARD")) {
			confirm = ConfirmDialog.create(activity, activity.getString(R.string.onetimerewardleft), 
							activity.getString(R.string.onetimerewardleftmessage).replace("%i", "" + coupon.redemptions) , 
							new TabItemConfirmListener(activity, position, coupon), "OK");							
		} else {
			String message = activity.getString(R.string.onetimeleftmessage).replace("%i", "" + coupon.redemptions).replace("{SUB}", "" + coupon.redemptionPeriod);
			confirm = ConfirmDialog.create(activity, activity.getString(R.string.onetimeleft), message, 
					new TabItemConfirmListener(activity, position, coupon), "YES", "NO");			
		}
		confirm.show();
	}
	
    /**
     * Null or empty input is returned unchanged. Only the first character of each comma-separated
     * segment is upper-cased and the rest lower-cased, so "nEW YORK,los angeles" becomes "New
     * york, Los angeles"; a leading space in the first segment is kept, and split drops trailing
     * empty segments.
     */
    public static String capitalizeWords(String value){
		String result = "";
		if (value == null || value.length() == 0)
			result = value;
		else {
			// Each comma-separated word is title-cased and joined again with ", ". Spaces around
			// the commas are dropped, and an empty segment stays empty.
			String[] words = value.split("\\s*,\\s*");
			for (int i = 0; i < words.length; i++) {
				if (words[i].length() > 0)
					result += words[i].substring(0,1).toUpperCase() + words[i].substring(1).toLowerCase();
				if (i < (words.length - 1))
					result += ", ";
			}
		}
		return result;
    }
 	
	/**
	 * A null argument makes the matcher throw NullPointerException, which is turned into false.
	 */
	public final static boolean isValidEmail(CharSequence email) {
		boolean result = false;
		try {
			result = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		} catch (NullPointerException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * A website URL that java.net.URL rejects, such as a bare host name without a scheme, is
	 * passed through URLUtil.guessUrl to get a full URL before it is opened.
	 */
	public static void openWebsiteOrHomeTab() {
		String url = AccessActivity.instance.groupPack.websiteUrl;
		if (url != null) {
			try {
				new URL(url);
			} catch (MalformedURLException e) {
				url = URLUtil.guessUrl(url);
			}
		}
		if(url != null) {
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	AccessActivity.instance.startActivity(intent);	        	
        } else {
        	// Without a website URL, the restoring flag is set before the tab host switches to the
        	// first tab.
        	AccessActivity.instance.restoring = true;
        	AccessActivity.instance.getTabHost().setCurrentTab(0);
        }		
	}
    
    /**
     * Returns true whenever the system reports an active network, even if that network is not yet
     * connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager)AccessActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }	
	
}
