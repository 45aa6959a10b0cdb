package com.ixsario.sdk.pay.qihoo.common;

/**
 * Callbacks for the login step before access-token exchange.
 */
public interface SdkAccountListener {

	/**
	 * 获取到了授权码
	 * 
	 * @param authorizationCode
	 *            提供给APP SERVER用于获取access token的授权码
	 */
	public void onGotAuthorizationCode(String authorizationCode);

	/**
	 * 获取用户信息时发生错误
	 * 
	 * @param errCode
	 *            错误码
	 */
	public void onGotError(int errCode);
}
