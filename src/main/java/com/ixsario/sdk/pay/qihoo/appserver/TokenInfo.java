/*
 * Wraps the access_token from an app-server data object; parse returns null for null data, and the
 * token is null when absent.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import org.json.JSONObject;

/**
 * 应用服务器用授权码换来的360令牌
 */
public class TokenInfo {
	private final String accessToken;

	private TokenInfo(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return 应答不成功时为null
	 */
	static TokenInfo parse(JSONObject data) {
		return data == null ? null : new TokenInfo(data.optString("access_token", null));
	}

	public String getAccessToken() {
		return accessToken;
	}
}
