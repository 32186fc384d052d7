/*
 * Loads the saved recent locations in the background into the activity's recentLocations list. The
 * file holds entries joined by "~~", the format SaveRecentLocations writes. When the file does not
 * exist, the list is seeded with the current location name instead.
 */
package com.dalverix.freedomdeals.activities;

import android.os.AsyncTask;

import com.dalverix.freedomdeals.utils.CommonUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

final class LoadRecentLocations extends AsyncTask<Object, Object, Object> {

	final SearchActivity activity;

	LoadRecentLocations(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
    protected Object doInBackground(Object... params) {
		try {
			FileInputStream fis = activity.openFileInput("access_recent_locations.dat");
			byte[] data = null;

			if (fis != null) {
				data = CommonUtils.readStreamBytes(fis);
				fis.close();
			}

			String x = new String(data);

			if (x.length() > 0) {
				// Entries are trimmed and blank ones skipped, e.g. "A~~ B ~~" gives the list [A,
				// B]; an empty file leaves recentLocations untouched.
				String[] locs = x.split("~~");
				activity.recentLocations = new ArrayList<String>();
	
				for (String i : locs) {
					String loc = i.trim();
	
					if (loc != null && loc.length() > 0) {
						activity.recentLocations.add(loc);
					}
				}
			}

		} catch (FileNotFoundException ioe) {

			// A missing file with no known current location leaves recentLocations as it was.
			if (activity.currentLocationName != null && activity.currentLocationName.length() > 0) {
				activity.recentLocations = new ArrayList<String>();
				activity.recentLocations.add(activity.currentLocationName);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

}
