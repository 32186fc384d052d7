/*
 * Puts the loaded group pack's images onto the given activity's views. The top tint image becomes
 * the background of the navbar and subbar, the title image goes on the top logo, and the
 * background image goes on the main layout. The tab background is then refreshed. Each view is
 * looked up by id and skipped when the layout lacks it, so one runnable serves screens with
 * different layouts. Nothing happens without an AccessActivity instance, and the image steps are
 * skipped while its groupPack is null.
 */
package com.dalverix.freedomdeals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalverix.freedomdeals.activities.RegistrationActivity;

final class ApplyThemeRunnable implements Runnable {
	final AccessActivity appActivity;
	final Activity activity;

	ApplyThemeRunnable(AccessActivity a, Activity activity) {
		appActivity = a;
		this.activity = activity;
	}
	public final void run() {
		if (AccessActivity.instance != null) {

			if (AccessActivity.instance.groupPack != null) {
				// On the registration screen the pack resources are loaded first, before their
				// images are read below.
				if (activity instanceof RegistrationActivity) {
					AccessActivity.instance.loadPackResources();
				}
				BitmapDrawable d = new BitmapDrawable(appActivity.getResources(),
						AccessActivity.instance.groupPack.tintTopImage);
				RelativeLayout navbar = (RelativeLayout) activity
						.findViewById(R.id.navbar);
				if (navbar != null) {
						navbar.setBackgroundDrawable(d);
				}
				// The subbar gets a fresh drawable instead of the navbar's, so each view has its
				// own drawable object.
				d = new BitmapDrawable(
						appActivity.getResources(),
						AccessActivity.instance.groupPack.tintTopImage);
				LinearLayout subbar = (LinearLayout) activity
						.findViewById(R.id.subbar);
				if (subbar != null) {
						subbar.setBackgroundDrawable(d);
				}
				Drawable titleImage = new BitmapDrawable(appActivity.getResources(),
						AccessActivity.instance.groupPack.titleImage);


				ImageView logo = (ImageView) activity.findViewById(R.id.toplogo);
				if (logo != null) {
					logo.setImageDrawable(titleImage);
				}
				activity.findViewById(R.id.progtitle);
				d = new BitmapDrawable(
						AccessActivity.instance.groupPack.bgImage);
				LinearLayout mainLayout = (LinearLayout) activity.findViewById(
						R.id.main);
				if (mainLayout != null) {
					activity.findViewById(
							R.id.no_results_text);
						mainLayout.setBackgroundDrawable(d);
				}
			}
			if (AccessActivity.instance != null) {
				AccessActivity.instance.applyTabBackground();
			}
		}
	}
}
