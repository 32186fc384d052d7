/*
 * When clicked, opens the store listing for the running package. It first tries the store app's
 * scheme, and if no activity can handle that intent it opens the web listing for the same package.
 */
package com.dalverix.freedomdeals.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The upgrade dialog's "Yes" button: opens this app's store page.
 */
final class UpgradeCloseClickListener
  implements View.OnClickListener
{
  final Activity activity;

  UpgradeCloseClickListener(Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Both intents use this one package name.
    String packageName = this.activity.getPackageName();
    try {
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
    catch (ActivityNotFoundException error) {
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
    }
  }
}
