/*
 * Stand-in, not the real 360 SDK: its sign-in and pay screen. Sign-in (function_code 1)
 * answers a fresh authorization code; payment (function_code 2) answers unpaid (cancelled)
 * unless a test's own call sets payAnswer.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.UUID;

public class ContainerActivity extends Activity {
	public static final String UNPAID = "{\"error_code\":-1,\"error_msg\":\"cancelled\"}";

	/** What sign-in answers; null signs in with a fresh code. */
	public static String loginAnswer;
	/** What the pay screen answers. */
	public static String payAnswer = UNPAID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer;
		if (getIntent().getIntExtra("function_code", 0) == 1) {
			answer = loginAnswer != null ? loginAnswer
					: "{\"errno\":0,\"data\":{\"code\":\"" + UUID.randomUUID() + "\"}}";
		} else {
			answer = payAnswer;
		}
		IDispatcherCallback callback = Matrix.takeCallback();
		finish();
		if (callback != null) {
			callback.onFinished(answer);
		}
	}
}
