/*
 * Stand-in, not the real Shengpay SDK: reads the status of a payment answer
 * ({"status":"SUCCESS"|"FAILED"|...}) and hands the answer on.
 */
package com.shengpay.smc.sdk.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPaymentCallback implements IDispatcherCallback {
	private String status;

	@Override
	public final void onFinished(String paymentResult) {
		try {
			status = new JSONObject(paymentResult).optString("status");
		} catch (JSONException e) {
			status = null;
		}
		onPaymentFinished(paymentResult);
	}

	protected abstract void onPaymentFinished(String paymentResult);

	public boolean isSuccess() {
		return "SUCCESS".equals(status);
	}

	public boolean isFailed() {
		return "FAILED".equals(status);
	}
}
