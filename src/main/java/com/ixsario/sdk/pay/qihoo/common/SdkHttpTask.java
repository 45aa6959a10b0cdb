/*
 * Runs one payment-server request off the main thread. doInBackground posts the alternating
 * key/value parameters to the path and returns the JSON text. The listener then hears either
 * onResponse with that text or onCancelled.
 */
package com.ixsario.sdk.pay.qihoo.common;

import android.os.AsyncTask;
import android.util.Log;

import tv.ixsario.sdk.XcServiceClient;

/**
 * 向应用服务器（小葱支付服务器）发请求，结果交给{@link SdkHttpListener}
 */
public class SdkHttpTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = SdkHttpTask.class.getSimpleName();

	private final SdkHttpListener listener;
	private final String path;
	private final Object[] keysAndValues;

	private SdkHttpTask(SdkHttpListener listener, String path, Object[] keysAndValues) {
		this.listener = listener;
		this.path = path;
		this.keysAndValues = keysAndValues;
	}

	/**
	 * @param keysAndValues
	 *            请求参数，键、值交替
	 */
	public static SdkHttpTask start(SdkHttpListener listener, String path, Object... keysAndValues) {
		SdkHttpTask task = new SdkHttpTask(listener, path, keysAndValues);
		task.execute();
		return task;
	}

	@Override
	protected String doInBackground(Void... unused) {
		try {
			return XcServiceClient.request(path, keysAndValues).toString();
		} catch (Exception e) {
			Log.e(TAG, path, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		listener.onResponse(response);
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
}
