/*
 * Callback for an HTTP request: a response string, or cancellation.
 */
package com.ixsario.sdk.pay.qihoo.common;

public interface SdkHttpListener {
	public void onResponse(String response);
	public void onCancelled();
}
