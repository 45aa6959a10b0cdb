/*
 * Stand-in, not the real Shengpay SDK: the callback that SMCPaymentClient answers through.
 */
package com.shengpay.smc.sdk.callback;

public interface IDispatcherCallback {

	void onFinished(String paymentResult);
}
