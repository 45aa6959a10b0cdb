/*
 * Result callback for TokenInfoTask.doRequest, implemented by QihooPayActivity to continue login.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public interface TokenInfoListener {

	public void onGotTokenInfo(TokenInfo tokenInfo);

}
