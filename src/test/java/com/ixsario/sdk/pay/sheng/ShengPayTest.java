/*
 * Tests the Shengpay choice through SMCPaymentClient. Its static answer sets the status the
 * payment returns, and its lastOrder keeps the JSON order the activity built.
 */
package com.ixsario.sdk.pay.sheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsario.sdk.pay.PayFlow;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class ShengPayTest extends PayFlow {

	/**
	 * The answer is set before the activity starts, because performPay copies it at the moment it
	 * is called.
	 */
	private int pay(String orderNo, String answer) {
		SMCPaymentClient.answer = answer;
		return answer(provider(22, orderNo));
	}

	@Test
	public void paysWithTheOrderItBuilds() {
		assertEquals(99, pay("sheng-1", "{\"status\":\"SUCCESS\"}"));
		assertEquals(99, chooserResult());

		Map.Entry<String, JSONObject> recharge = server.rechargeOrders.entrySet().iterator().next();
		assertEquals(22, recharge.getValue().optInt("payType"));
		JSONObject order = SMCPaymentClient.lastOrder;
		assertEquals("1.0", order.optString("orderAmount"));
		assertEquals(recharge.getKey(), order.optString("orderNo"));
		assertEquals(recharge.getKey(), order.optString("traceNo"));
		assertEquals(server.url() + "/notify/" + recharge.getKey(), order.optString("notifyUrl"));
		assertEquals(GOODS, order.optString("productName"));
		assertTrue(order.optString("orderTime").matches("\\d{14}"));
		assertEquals(order.optString("orderTime"), order.optString("sendTime"));
		assertTrue(order.has("buyerIp"));
	}

	@Test
	public void failedAndUnknownAnswers() {
		// FAILED gives 0 with the recover notice. PROCESSING, which is neither SUCCESS nor FAILED,
		// gives 92.
		assertEquals(0, pay("sheng-2", SMCPaymentClient.UNPAID));
		assertEquals(chooser.getString(R.string.xcsdk_pay_fail_recover), ShadowToast.getTextOfLatestToast());
		assertEquals(92, pay("sheng-3", "{\"status\":\"PROCESSING\"}"));
	}
}
