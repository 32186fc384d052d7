/*
 * Shows an image whose URI is resolved off the UI thread by ImageFetchTask. Each new request
 * clears the view and cancels the requests still pending, so a slower, older fetch cannot replace
 * a newer image.
 */
package com.dalverix.freedomdeals.objects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Vector;

public class AsyncImageView extends ImageView {

	/**
	 * Fetches still pending for this view. Each task removes itself here when it finishes.
	 */
	Vector<AsyncTask> tasks = new Vector<AsyncTask>();

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context) {
		super(context);
	}
	
	public final void loadImage(String url){
		setImageDrawable(null);
		for (AsyncTask at : tasks){
			at.cancel(true);
		}
		tasks.clear();
		ImageFetchTask task = new ImageFetchTask(this);
		tasks.add(task);
		task.execute(new String[]{url});
	}

}
