/*
 * Wraps a user id from an app-server data object; parse returns null for null data, and isValid
 * rejects a missing or empty id.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 360用户
 */
public class QihooUserInfo {
	private final String id;

	private QihooUserInfo(String id) {
		this.id = id;
	}

	/**
	 * @return 应答不成功时为null
	 */
	static QihooUserInfo parse(JSONObject data) {
		return data == null ? null : new QihooUserInfo(data.optString("id", null));
	}

	public String getId() {
		return id;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}
}
