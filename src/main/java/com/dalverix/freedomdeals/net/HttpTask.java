/*
 * Runs one HTTP request from a RequestBuilder on an AsyncTask background thread and reads the
 * whole body, handing its bytes to the listener's onResponse on that thread. The POST is sent when
 * the builder has one, otherwise the GET. onPostExecute then reports onSuccess or onFailure on the
 * main thread from the result and error fields that doInBackground leaves behind. start builds and
 * executes the task; as an AsyncTask, each instance executes only once.
 */
package com.dalverix.freedomdeals.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpTask extends AsyncTask<Object, Object, Object> {
	private DefaultHttpClient client;
	private RequestBuilder request;
	/**
	 * Set only after the whole body is read; onPostExecute treats a non-null value as success.
	 */
	private HttpResult result;
	private Exception error;
	private ResponseListener listener;
	// when set, the listener is not notified; an IllegalStateException is reported as a failure
	public boolean silent;

	private HttpTask(RequestBuilder request, ResponseListener listener) {
		silent = false;
		client = null;
		result = null;
		error = null;

		this.request = request;
		this.listener = listener;

		if (client == null) {
			HttpParams httpParams = new BasicHttpParams();
			// Only the connection timeout is set, in milliseconds; RequestBuilder's default of 30
			// seconds gives 30000.
			HttpConnectionParams.setConnectionTimeout(httpParams, this.request.timeoutSeconds * 1000);
			client = new DefaultHttpClient(httpParams);
		}
	}

	public static HttpTask start(RequestBuilder request, ResponseListener listener) {
		HttpTask task = new HttpTask(request, listener);
		// The execute arguments are ignored by doInBackground.
		task.execute(null, null, null);
		return task;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		result = null;
		error = null;
		HttpResponse httpResponse;
		HttpEntity httpEntity = null;
		InputStream inputStream = null;
		DataInputStream dataInputStream = null;
		String body = "";

		int size = 0;
		Header[] headers;

		try {
			if (request.post != null) {
				httpResponse = client.execute(request.post);
			} else {
				httpResponse = client.execute(request.get);
			}

			httpEntity = httpResponse.getEntity();
			headers = httpResponse.getAllHeaders();

			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					// Header names are case-insensitive.
					if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
						// A non-numeric Content-Length throws NumberFormatException, caught below
						// and reported as the failure.
						size = Integer.parseInt(headers[i].getValue());
						break;
					}
				}
			}

			inputStream = httpEntity.getContent();
			dataInputStream = new DataInputStream(inputStream);

			try {

				// With a declared length, the larger of it and the bytes already available decides
				// how much to read; with no length the stream is read to the end.
				if (size != 0 && inputStream.available() > size)
					size = inputStream.available();
				if (size != 0 && dataInputStream.available() > size)
					size = dataInputStream.available();

				// E.g. Content-Length 512 with 600 bytes available reads exactly 600; readFully
				// throws EOFException if the stream ends first, which becomes the stored error.
				if (size != 0) {
					byte[] bytes = new byte[size];
					dataInputStream.readFully(bytes);

					ResponseData data = new ResponseData();
					data.bytes = bytes;
					// onResponse runs here on the background thread, before onPostExecute, even
					// when silent is set.
					listener.onResponse(data);

					body = new String(bytes, "UTF-8");

					try {

						if (httpEntity != null) {
							httpEntity.consumeContent();
						}

					} catch (Exception e) {
					}
				} else {
					body = new String(readBytes(inputStream), "UTF-8");

					ResponseData data = new ResponseData();
					// The listener gets the decoded body re-encoded in the platform default
					// charset rather than the raw bytes.
					data.bytes = body.getBytes();
					listener.onResponse(data);

					try {

						if (httpEntity != null) {
							httpEntity.consumeContent();
						}

					} catch (Exception e) {
					}
				}

				dataInputStream.close();
				inputStream.close();
				result = new HttpResult(body);
				// Clearing post makes a later task on this same builder take the GET branch.
				request.post = null;

			} catch (IllegalStateException ise) {
				System.out.println("no stupid errors");
				error = ise;
			}

		} catch (IllegalStateException ise) {
			System.out.println("no stupid errors");
			error = ise;

		} catch (Exception e) {
			e.printStackTrace();
			error = e;

		} finally {

			// Cleanup may repeat the consume and close done above; its errors are swallowed so it
			// never replaces the recorded result or error.
			try {

				if (httpEntity != null) {
					httpEntity.consumeContent();
				}

			} catch (Exception e) {
			}

			try {

				if (dataInputStream != null) {
					dataInputStream.close();
				}

			} catch (IOException e) {
			}

			try {

				if (inputStream != null) {
					inputStream.close();
				}

			} catch (IOException e) {
			}

		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// When silent is set no callback is sent; otherwise a non-null result means success, and
		// a failure without a stored error gets an empty Exception.
		if (!this.silent) {
			if (this.result != null) {
				listener.onSuccess();
			} else if (this.error != null) {
				listener.onFailure(this.error);
			} else {
				listener.onFailure(new Exception());
			}
		}
	}

	/**
	 * Reads one byte at a time into 1024-byte chunks, writing a full chunk out when the next byte
	 * arrives. E.g. 2500 bytes write chunks at the 1025th and 2049th byte and the last 452 at the
	 * end. An empty stream yields an empty array, not null.
	 */
	private static byte[] readBytes(InputStream inputStream) throws IOException {

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = null;

		try {

			int bytesRead = 0;
			int b;

			while ((b = inputStream.read()) != -1) {

				if (buffer == null) {
					buffer = new byte[bufferSize];
				}

				if (bytesRead == bufferSize) {
					byteBuffer.write(buffer);
					bytesRead = 0;
					buffer = new byte[bufferSize];
				}

				buffer[bytesRead++] = (byte) b;
			}

			if (bytesRead != 0) {
				byteBuffer.write(buffer, 0, bytesRead);
			}

			buffer = new byte[byteBuffer.size()];
			buffer = byteBuffer.toByteArray();
			byteBuffer.close();

		} catch (IOException e) {
			// An IO error is passed on, so a partly read body is never taken for the reply.
			throw e;
		}

		return buffer;
	}
}
