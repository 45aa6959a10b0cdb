/*
 * Asks the app server's /qihoo/user path for the user behind an access token and app key, and
 * passes the parsed user, or null on failure, to the listener.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONObject;

/**
 * 请应用服务器查询令牌对应的360用户
 */
public class QihooUserInfoTask extends AppServerTask {
	private QihooUserInfoListener listener;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey,
			QihooUserInfoListener listener) {
		this.listener = listener;
		start("/qihoo/user", "access_token", accessToken, "app_key", appKey);
	}

	@Override
	void onData(JSONObject data) {
		listener.onGotUserInfo(QihooUserInfo.parse(data));
	}
}
