// Stand-in for the Samsung rich-notification SDK's SrnImageAsset
// (com.samsung.android.sdk.richnotification): an image sent with a notification, under an id.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

public class SrnImageAsset {
	public final String id;
	public final Bitmap bitmap;

	public SrnImageAsset(Context context, String id, Bitmap bitmap) {
		this.id = id;
		this.bitmap = bitmap;
	}
}
