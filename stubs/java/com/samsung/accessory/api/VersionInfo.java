// Stand-in for the accessory SDK's check of the installed Samsung Accessory Service: finds the
// service that answers ISAFrameworkManager and keeps its version (versionCode) and framework
// generation (major number of its versionName).
package com.samsung.accessory.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.samsung.android.sdk.accessory.SAException;

class VersionInfo {
	private static int version;
	private static int frameworkVersion;

	VersionInfo(Context context) throws SAException {
		PackageManager pm = context.getPackageManager();
		ResolveInfo service = pm.resolveService(new Intent(ISAFrameworkManager.class.getName()), 0);
		if (service == null || service.serviceInfo == null)
			throw new SAException(2048, "Samsung Accessory Service Framework not installed");
		try {
			PackageInfo info = pm.getPackageInfo(service.serviceInfo.packageName, 0);
			version = info.versionCode;
			String name = info.versionName != null ? info.versionName : "0";
			frameworkVersion = Integer.parseInt(name.replaceAll("^(\\d*).*$", "0$1"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new SAException(e);
		}
	}

	static int getVersion() {
		return version;
	}

	static int getFrameworkVersion() {
		return frameworkVersion;
	}
}
