/*
 * Linkify transform filter that ignores the matched text and turns every match into the one URL
 * given at construction.
 */
package com.dalverix.freedomdeals;

import android.text.util.Linkify;

import java.util.regex.Matcher;

final class ConstantUrlTransformFilter implements Linkify.TransformFilter {
	final String url;

	ConstantUrlTransformFilter(String url) {
		this.url = url;
	}
	@Override
	public final String transformUrl(Matcher arg0, String arg1) {
		return url;
	}
}
