/*
 * Shows the splash screen while AccessActivity loads and handles the version-check reply. If the
 * installed version is at least the latest one listed for the member's country and platform,
 * loading continues; otherwise an upgrade dialog is shown. The static instance lets other code
 * reach the live splash screen and is cleared in onDestroy. Result code 40961 is passed back up
 * when Back is pressed here or when a child activity returns it.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ResponseCallback {

	public static SplashActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// instance is assigned before startLoading so it is already set when loading begins.
		instance = this;
		AccessActivity.instance.startLoading();
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        Analytics.getInstance();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The background is replaced only after the group pack has a splash image; otherwise the
		// layout's own background stays.
		if (AccessActivity.instance != null && AccessActivity.instance.groupPack != null && AccessActivity.instance.groupPack.splashImage != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(AccessActivity.instance.groupPack.splashImage);
			LinearLayout splash = (LinearLayout) findViewById(R.id.splash_screen);
			if (splash != null) {
				splash.setBackgroundDrawable(bitmapDrawable);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets 40961 as the result. When a child returns that same code, onActivityResult
			// makes this screen finish with it too, so the code unwinds through every screen in
			// the chain.
			setResult(40961);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (resultCode == 40961) {
			setResult(40961);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onRequestResult(int requestType, DataBag dataBag, int statusCode, NetworkRequest callingRequest, Exception e) {
		try {
			switch (requestType) {
			// Only request type 29 is handled. The reply is read as data, then the entry keyed by
			// the member's country code, then "android".
			case 29:
				JSONObject data = (JSONObject) dataBag.fetch("data");
				JSONObject countryInfo = (JSONObject) data.get(AccessActivity.instance.member.countryCode);
				JSONObject platformInfo = (JSONObject) countryInfo.get("android");
				boolean forceUpgrade = platformInfo.getBoolean("isForcedToUpgrade");
				String newestVersion = platformInfo.getString("latestVersion");
				PackageManager manager = this.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
					String myVersion = info.versionName;
					boolean upToDate = CommonUtils.isVersionAtLeast(myVersion, newestVersion);
					if (upToDate) {
						AccessActivity.instance.startLoading();
						return;
					} else {
						// forceUpgrade from the reply is passed straight to the upgrade dialog.
						CommonUtils.showUpgradeDialog(this, forceUpgrade);
						return;
					}
				} catch (PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
				break;
			default:
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Reached only after a JSONException or missing package info. Loading then continues only
		// when the member has no country code; for example, a null countryCode makes the country
		// lookup throw and ends here.
		if (AccessActivity.instance.member.countryCode == null || AccessActivity.instance.member.countryCode.isEmpty()) {
			AccessActivity.instance.startLoading();
		}
	}
}
