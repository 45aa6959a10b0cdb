/*
 * Tests the Yeepay card choice. After a security dialog, the card screen checks each field of a
 * new card, lists stored cards masked, and sends the card details with pay type 5 and amount 100
 * to the server's /yee/charge. A card entered once is listed again by a new activity built from
 * the same intent.
 */
package com.ixsario.sdk.pay.yee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixsario.sdk.pay.PayFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

public class YeePayTest extends PayFlow {

	private YeePayActivity openCardScreen(String orderNo) {
		checkout(orderNo, null);
		pick(5);
		// The chooser first shows a dialog; its go button must be pressed before the card screen
		// starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.xcsdk_yeepay_security_go).performClick();
		return startNext(chooser);
	}

	private static void fillCard(YeePayActivity yee, String num, String expire, String cvv2, String phone) {
		((EditText) yee.findViewById(R.id.xcsdk_creditcard_num)).setText(num);
		((EditText) yee.findViewById(R.id.xcsdk_creditcard_expire)).setText(expire);
		((EditText) yee.findViewById(R.id.cardInfoCvv2View)).setText(cvv2);
		((EditText) yee.findViewById(R.id.xcsdk_creditcard_phone)).setText(phone);
		yee.findViewById(R.id.xcsdk_finish_cardinfo).performClick();
		// Idles the main looper so the toast or view change from the finish button is in place
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsACardAndPaysWithIt() {
		YeePayActivity yee = openCardScreen("yee-1");
		assertEquals(View.VISIBLE, yee.findViewById(R.id.xcsdk_card_info).getVisibility());
		fillCard(yee, "6225880112345678", "1228", "123", "13800138000");

		assertEquals(View.VISIBLE, yee.findViewById(R.id.xcsdk_yeepay_start).getVisibility());
		Spinner cards = yee.findViewById(R.id.xcsdk_creditcard_list);
		// The stored card shows its first four and last four digits with six stars between.
		assertEquals("6225******5678", cards.getSelectedItem().toString());

		yee.findViewById(R.id.xcsdk_pay_with_this).performClick();
		assertEquals(92, answer(yee));
		assertEquals(92, chooserResult());
		JSONObject charge = server.charges.get(0);
		assertEquals("6225880112345678", charge.optString("cardNum"));
		assertEquals("1228", charge.optString("expireDate"));
		assertEquals("123", charge.optString("cvv2"));
		assertEquals("13800138000", charge.optString("phone"));
		assertEquals(5, charge.optInt("payType"));
		assertEquals(100, charge.optInt("amount"));

		// Built anew from the same intent, the activity opens on the pay view with the one saved
		// card.
		YeePayActivity again = Robolectric.buildActivity(YeePayActivity_.class, yee.getIntent()).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.xcsdk_yeepay_start).getVisibility());
		assertEquals(1, ((Spinner) again.findViewById(R.id.xcsdk_creditcard_list)).getCount());
	}

	@Test
	public void cardFormRefusesBadFields() {
		YeePayActivity yee = openCardScreen("yee-2");
		// Each case breaks one field: a 15-digit number, a 2-digit expiry, a 2-digit CVV2, or a
		// 10-digit phone number starting with 2. Each must give its notice, keep the form open and
		// save no card.
		String[][] cases = { { "622588011234567", "1228", "123", "13800138000" },
				{ "6225880112345678", "12", "123", "13800138000" },
				{ "6225880112345678", "1228", "12", "13800138000" },
				{ "6225880112345678", "1228", "123", "2380013800" } };
		int[] notices = { R.string.notice_cardwrong, R.string.notice_card_vakdity, R.string.notice_card_cvv2,
				R.string.notice_cardphone };
		for (int i = 0; i < cases.length; i++) {
			fillCard(yee, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
			assertEquals(yee.getString(notices[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, yee.findViewById(R.id.xcsdk_card_info).getVisibility());
		}
		assertTrue(((Spinner) yee.findViewById(R.id.xcsdk_creditcard_list)).getCount() == 0);
	}
}
