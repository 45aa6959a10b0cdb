/*
 * Sends an authorization code and app key to the app server's /qihoo/token path and gives the
 * listener the parsed token, or null when the request failed.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONObject;

/**
 * 请应用服务器用360授权码换取令牌
 */
public class TokenInfoTask extends AppServerTask {
	private TokenInfoListener listener;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context context, String authorizationCode, String appKey,
			TokenInfoListener listener) {
		this.listener = listener;
		start("/qihoo/token", "code", authorizationCode, "app_key", appKey);
	}

	@Override
	void onData(JSONObject data) {
		listener.onGotTokenInfo(TokenInfo.parse(data));
	}
}
