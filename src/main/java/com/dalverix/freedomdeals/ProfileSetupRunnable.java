/*
 * Sets up the profile screen: calls setTab(9, false), shows "Version " plus the app version, and
 * fills the fields. It also makes the activity the click listener of both the birthday and save
 * buttons.
 */
package com.dalverix.freedomdeals;

import android.widget.TextView;

import com.dalverix.freedomdeals.utils.CommonUtils;

final class ProfileSetupRunnable implements Runnable {
	final ProfileTabActivity activity;

	ProfileSetupRunnable(ProfileTabActivity a) {
		activity = a;
	}
	public final void run() {
		activity.setTab(9, false);
		TextView v = (TextView) activity.findViewById(R.id.versionText);
		v.setText("Version " + CommonUtils.getAppVersion(v.getContext()));
		activity.populateFields();
		activity.findViewById(R.id.birthday_button)
		.setOnClickListener(activity);

		activity.findViewById(R.id.profile_save)
		.setOnClickListener(activity);
	}
}
