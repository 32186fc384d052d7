/*
 * WebView client that sends tapped links out of the WebView. tel: links log a Call_Support
 * analytics event carrying the device's line-1 number, then open the dialer. http: and https:
 * links open through a VIEW intent. It returns true for every URL, so the WebView itself loads
 * none of them, and links with other schemes do nothing at all.
 */
package com.dalverix.freedomdeals.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

final class LinkHandlingClient extends WebViewClient
{
  final Context context;

  LinkHandlingClient(Context context)
  {
    this.context = context;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView webview, String url)
  {
    if (url.startsWith("tel:")) {
      TelephonyManager manager = (TelephonyManager)this.context.getSystemService("phone");
      String userPhone = manager.getLine1Number();

      // The returned instance is not used.
      Analytics.getInstance();
      Map params = new HashMap();
      params.put("Phone_Number", userPhone);
      FlurryAgent.logEvent("Call_Support", params);

      Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
      this.context.startActivity(intent);
    }
    else if ((url.startsWith("http:")) || (url.startsWith("https:"))) {
      // This branch starts the activity from the WebView's context, while the tel: branch uses the
      // stored context.
      Context viewContext = webview.getContext();
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      viewContext.startActivity(intent);
    }
    return true;
  }
}
