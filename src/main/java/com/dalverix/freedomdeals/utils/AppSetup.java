package com.dalverix.freedomdeals.utils;

import android.content.Context;
import android.net.Uri;

import com.dalverix.freedomdeals.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Static setup of the app: the server address (R.string.server_url) and the cache folder that
 * holds downloaded images. Set up by init; each init is matched by a release.
 */
public final class AppSetup {

	static String serverUrl;
	static File cacheDir;
	private static int users;

	public static synchronized void init(Context context) {
		serverUrl = context.getString(R.string.server_url);
		cacheDir = context.getCacheDir();
		users++;
	}

	public static synchronized void release() {
		if (--users <= 0) {
			users = 0;
			serverUrl = null;
			cacheDir = null;
		}
	}

	/**
	 * The two image hosts the code names are served by the configured server, under images/ and
	 * media/.
	 */
	public static String resolveUrl(String url) {
		return url.replace("http://images.example", serverUrl + "images")
				.replace("http://media.example", serverUrl + "media");
	}

	/**
	 * Downloads the image once into the cache and returns its file Uri; null when it cannot be had.
	 * The cache file is named after the URL with "/" written as "$".
	 */
	public static Uri getImageUri(String url) {
		try {
			Uri uri = Uri.fromFile(new File(cacheDir, url.substring(url.indexOf("://") + 3).replace('/', '$')));
			File file = new File(uri.getPath());
			if (!file.exists()) {
				File part = new File(file.getPath() + ".part");
				InputStream in = new URL(resolveUrl(url)).openStream();
				FileOutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				part.renameTo(file);
			}
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
