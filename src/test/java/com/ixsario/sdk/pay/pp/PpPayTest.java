/*
 * Tests the PP choice. The activity records a recharge order with pay type 9 and starts the PP pay
 * screen with the order number, the merchant id and the notify URL as reserve. Each screen result
 * is turned into a result code.
 */
package com.ixsario.sdk.pay.pp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.sdk.pay.PayFlow;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class PpPayTest extends PayFlow {

	@Test
	public void paysOnThePpScreen() {
		PpPayActivity pp = provider(19, "pp-1");
		Intent screen = nextStarted(pp);

		Map.Entry<String, JSONObject> order = server.rechargeOrders.entrySet().iterator().next();
		assertEquals(9, order.getValue().optInt("payType"));
		assertEquals(PPCreditInterface_v1_1.ACTION_PAY, screen.getAction());
		assertEquals(order.getKey(), screen.getStringExtra("order_no"));
		assertEquals("YOUR_MERCHANT_ID", screen.getStringExtra("merchant_id"));
		assertEquals(server.url() + "/notify/" + order.getKey(), screen.getStringExtra("reserve"));

		// Screen result 1 with a pp_result extra gives 99.
		shadowOf(pp).receiveResult(screen, 1, new Intent().putExtra("pp_result", "ok"));
		assertEquals(99, answer(pp));
		assertEquals(99, chooserResult());
	}

	@Test
	public void otherScreenResults() {
		PpPayActivity pp = provider(19, "pp-2");
		Intent screen = nextStarted(pp);
		// Screen result to code: 0 and -3 give 92, -4 and -2 give 0. After the loop the latest
		// toast must be the recover notice.
		int[][] resultToCode = { { 0, 92 }, { -4, 0 }, { -3, 92 }, { -2, 0 } };
		for (int[] c : resultToCode) {
			shadowOf(pp).receiveResult(screen, c[0], null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("PP result " + c[0], c[1], shadowOf(pp).getResultCode());
		}
		assertEquals(pp.getString(R.string.xcsdk_pay_fail_recover), ShadowToast.getTextOfLatestToast());
	}
}
