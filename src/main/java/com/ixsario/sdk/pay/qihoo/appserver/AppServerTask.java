/*
 * Shared base for app-server requests: start hands the path and parameters to an SdkHttpTask. The
 * response text is parsed as JSON, and only the data object of a status 200 reply reaches onData;
 * anything else gives onData null.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.util.Log;

import com.ixsario.sdk.pay.qihoo.common.SdkHttpListener;
import com.ixsario.sdk.pay.qihoo.common.SdkHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务器请求的共同部分：发请求，取出成功应答的data
 */
abstract class AppServerTask implements SdkHttpListener {
	private final String tag = getClass().getSimpleName();
	private SdkHttpTask task;

	void start(String path, Object... keysAndValues) {
		task = SdkHttpTask.start(this, path, keysAndValues);
	}

	public void doCancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onResponse(String response) {
		JSONObject data = null;
		try {
			JSONObject json = response == null ? null : new JSONObject(response);
			if (json != null && json.optInt("status") == 200) {
				data = json.optJSONObject("data");
			}
		} catch (JSONException e) {
			Log.e(tag, response, e);
		}
		// onData runs for every finished response, including null or unparsable ones, so
		// subclasses must accept null.
		onData(data);
	}

	@Override
	public void onCancelled() {
		Log.i(tag, "cancelled");
	}

	/**
	 * @param data
	 *            成功应答的data，失败时为null
	 */
	abstract void onData(JSONObject data);
}
