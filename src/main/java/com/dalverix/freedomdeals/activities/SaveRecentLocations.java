/*
 * Writes the recent locations back to the private file, trimmed and each followed by "~~", and
 * appends the current location when it is new.
 */
package com.dalverix.freedomdeals.activities;

import android.os.AsyncTask;

import java.io.FileOutputStream;

final class SaveRecentLocations extends AsyncTask<Object, Object, Object> {

	final SearchActivity activity;

	SaveRecentLocations(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
    protected Object doInBackground(Object... params) {

		FileOutputStream fos = null;
		try {
			// Mode 0 is private mode, so each save replaces the whole file.
			fos = activity.openFileOutput("access_recent_locations.dat", 0);

			boolean notFound = true;
			String data = "";

			for (int i = 0; i < activity.recentLocations.size(); i++) {
				// Matching ignores case and surrounding spaces, e.g. list [A, B] with current " a
				// " writes "A~~B~~", while current "C" writes "A~~B~~C~~".
				if (activity.recentLocations.get(i).trim().equalsIgnoreCase(activity.currentLocationName.trim())) {
					notFound = false;
				}

				data += activity.recentLocations.get(i).trim() + "~~";
			}

			if (notFound) {
				data += activity.currentLocationName.trim() + "~~";
			}

			fos.write(data.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
