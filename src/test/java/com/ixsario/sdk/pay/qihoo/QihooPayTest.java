/*
 * Tests the 360 choice, which passes through two screens in turn: sign-in with function code 1,
 * then payment with function code 2. Both are ContainerActivity, whose static loginAnswer and
 * payAnswer set what it answers. By the time the pay screen starts, a recharge order with pay type
 * 20 exists. The pay intent carries a 360 access token, a user id from the server, amount 100, and
 * the first ten characters of GOODS.
 */
package com.ixsario.sdk.pay.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixsario.sdk.pay.PayFlow;
import com.qihoopay.insdk.activity.ContainerActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class QihooPayTest extends PayFlow {

	/** Shows the 360 screen that the activity asked for, which answers through Matrix. */
	private Intent show360Screen(QihooPayActivity qihoo) {
		Intent screen = nextStarted(qihoo);
		// The container's onCreate takes the callback that Matrix kept and calls it. Without
		// creating the container, no answer reaches the activity.
		Robolectric.buildActivity(ContainerActivity.class, screen).create();
		return screen;
	}

	@Test
	public void signsInAt360AndPays() {
		ContainerActivity.payAnswer = "{\"error_code\":0}";
		QihooPayActivity qihoo = provider(20, "qihoo-1");

		assertEquals(1, show360Screen(qihoo).getIntExtra("function_code", 0));
		Intent pay = show360Screen(qihoo);
		Map.Entry<String, JSONObject> order = server.rechargeOrders.entrySet().iterator().next();
		assertEquals(20, order.getValue().optInt("payType"));
		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertFalse(pay.getStringExtra("access_token").isEmpty());
		assertTrue(pay.getStringExtra("qihoo_user_id").startsWith("360"));
		assertEquals("100", pay.getStringExtra("amount"));
		assertEquals(GOODS.substring(0, 10), pay.getStringExtra("product_name"));
		assertEquals(server.url() + "/notify/" + order.getKey(), pay.getStringExtra("notify_uri"));
		assertEquals(order.getKey(), pay.getStringExtra("app_order_id"));

		assertEquals(99, answer(qihoo));
		assertEquals(99, chooserResult());
	}

	@Test
	public void failedSignInAndPayAnswers() {
		ContainerActivity.loginAnswer = "{\"errno\":-1,\"error\":\"closed\"}";
		QihooPayActivity qihoo = provider(20, "qihoo-2");
		show360Screen(qihoo);
		assertEquals(0, answer(qihoo));
		assertEquals(qihoo.getString(R.string.xcsdk_pay_360_fail_login), ShadowToast.getTextOfLatestToast());

		// After the failed sign-in, the pay callback is called directly: error code -2 and text
		// that is not JSON give 92, codes 1 and -1 give 0, and 0 gives 99.
		String[][] answerToCode = { { "{\"error_code\":-2}", "92" }, { "{\"error_code\":1}", "0" },
				{ "{\"error_code\":0}", "99" }, { "{\"error_code\":-1}", "0" }, { "not json", "92" } };
		for (String[] c : answerToCode) {
			qihoo.onFinished(c[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[0], Integer.parseInt(c[1]), shadowOf(qihoo).getResultCode());
		}
	}
}
