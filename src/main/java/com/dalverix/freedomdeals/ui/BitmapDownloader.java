/*
 * Fetches an image with a one-off HTTP GET and decodes it into a Bitmap. The URL is passed through
 * AppSetup.resolveUrl first; any exception from the URL, the request or the decode yields null, as
 * does a body BitmapFactory cannot decode. The client is shut down on every path.
 */
package com.dalverix.freedomdeals.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalverix.freedomdeals.utils.AppSetup;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class BitmapDownloader {

	public static Bitmap download(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(new URL(AppSetup.resolveUrl(url)).toURI());
			
			HttpResponse response = client.execute(request);
			
			HttpEntity entity = response.getEntity();
			
			return BitmapFactory.decodeStream(entity.getContent());
		} catch(Exception e) {
		} finally {
			// Closes the connection and its socket once the image is decoded.
			client.getConnectionManager().shutdown();
		}

		return null;
	}
}
