package com.ixsario.sdk.pay.qihoo.common;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;

import tv.ixsario.sdk.XcServiceClient;

/**
 * 向应用服务器（小葱支付服务器）发请求，结果交给{@link SdkHttpListener}
 */
public class SdkHttpTask extends AsyncTask<Object, Void, String> {
	private static final String TAG = SdkHttpTask.class.getSimpleName();

	private final SdkHttpListener listener;

	private SdkHttpTask(SdkHttpListener listener) {
		this.listener = listener;
	}

	/**
	 * @param keysAndValues
	 *            请求参数，键、值交替
	 */
	public static SdkHttpTask start(SdkHttpListener listener, String path, Object... keysAndValues) {
		SdkHttpTask task = new SdkHttpTask(listener);
		Object[] params = new Object[keysAndValues.length + 1];
		params[0] = path;
		System.arraycopy(keysAndValues, 0, params, 1, keysAndValues.length);
		task.execute(params);
		return task;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return XcServiceClient.request((String) params[0],
					Arrays.copyOfRange(params, 1, params.length)).toString();
		} catch (Exception e) {
			Log.e(TAG, "" + params[0], e);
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
