/*
 * Clickable text span that logs a View_Privacy_Page analytics event and opens the privacy URL from
 * string resources through a VIEW intent.
 */
package com.dalverix.freedomdeals.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.flurry.android.FlurryAgent;

final class PrivacyLinkSpan extends ClickableSpan
{
  final Context context;

  PrivacyLinkSpan(Context context)
  {
    this.context = context;
  }

  @Override
  public final void onClick(View view)
  {
    Analytics.getInstance();
    FlurryAgent.logEvent("View_Privacy_Page");
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.context.getString(R.string.privacy_url)));
    // The URL string is read from the stored context, but the intent is started from the shared
    // AccessActivity instance.
    AccessActivity.instance.startActivity(intent);
  }
}
