/*
 * Resolves an image URL to a Uri through AppSetup on a background thread, then sets it on the view
 * on the UI thread. A cancelled task does not run onPostExecute, so it never sets an image.
 */
package com.dalverix.freedomdeals.objects;

import android.net.Uri;
import android.os.AsyncTask;

import com.dalverix.freedomdeals.utils.AppSetup;

final class ImageFetchTask extends AsyncTask{

	final AsyncImageView view;
	
	ImageFetchTask(AsyncImageView view){
		super();
		this.view = view;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		String url = ((String[])params)[0];
		return AppSetup.getImageUri(url);
		
	}
	
	@Override
	protected final void onPostExecute(Object obj){
		final Uri uri = (Uri) obj;
		view.setImageURI(uri);
		view.invalidate();
		// Runs on the UI thread, as loadImage's clear does, so changes to the task list do not
		// interleave.
		view.tasks.remove(this);
	}

}
