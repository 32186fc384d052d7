/*
 * Delivers an XmlParser failure to the parser's listener through onError in onPostExecute, after a
 * background step that only returns the first parser passed to execute.
 */
package com.dalverix.freedomdeals.net;

import android.os.AsyncTask;

final class ErrorNotifier extends AsyncTask<Object, Object, Object> {

	final XmlParser parser;
	final Exception error;

	ErrorNotifier(XmlParser parser, Exception error) {
		this.parser = parser;
		this.error = error;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return ((XmlParser[]) params)[0];
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		parser.listener.onError(error);
	}
}
