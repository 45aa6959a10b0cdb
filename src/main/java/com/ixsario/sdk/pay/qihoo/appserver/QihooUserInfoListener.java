/*
 * Result callback for QihooUserInfoTask.doRequest, implemented by QihooPayActivity.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public interface QihooUserInfoListener {

	public void onGotUserInfo(QihooUserInfo info);

}
