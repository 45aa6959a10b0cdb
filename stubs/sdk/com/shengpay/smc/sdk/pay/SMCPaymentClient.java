/*
 * Stand-in, not the real Shengpay SDK: takes the order and answers on the main thread, unpaid
 * (failed) unless a test's own call sets answer.
 */
package com.shengpay.smc.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONObject;

public class SMCPaymentClient {
	public static final String UNPAID = "{\"status\":\"FAILED\",\"message\":\"unpaid\"}";

	/** What a payment answers. */
	public static String answer = UNPAID;
	/** The order of the last payment. */
	public static JSONObject lastOrder;

	public static void performPay(Activity activity, final IDispatcherCallback callback,
			JSONObject order, Stage stage) {
		lastOrder = order;
		final String result = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(result);
			}
		});
	}
}
