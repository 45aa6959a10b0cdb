/*
 * Robolectric tests of the pay-way chooser started by PaymentHelper.startMe. They check what the
 * chooser shows and how it hands a provider's result back. They also check the codes it ends with
 * for cancelling, duplicates, a missing order number, an empty way list and an unreachable server,
 * and which startMe arguments are refused.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.pp.PpPayActivity_;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentServer;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

public class CheckoutTest extends PayFlow {

	@Test
	public void chooserShowsWaysAndHandsOnTheProviderResult() {
		checkout("order-1", null);
		// The shared checkout pays 100 fen, shown as 1.00 yuan, and the stub server offers seven
		// ways, so the grid has seven icons.
		assertEquals("支付金额：1.00 元",
				((TextView) chooser.findViewById(R.id.xcsdk_pay_amount)).getText().toString());
		assertEquals(7, payways().getAdapter().getCount());

		pick(21);
		// Picking way 21 is expected only to show the waiting toast.
		assertEquals(chooser.getString(R.string.waiting_min), ShadowToast.getTextOfLatestToast());

		pick(19);
		Intent provider = shadowOf(chooser).getNextStartedActivity();
		assertEquals(PpPayActivity_.class.getName(), provider.getComponent().getClassName());
		PaymentRequestContext context = (PaymentRequestContext) provider.getSerializableExtra("context");
		assertEquals("order-1", context.partnerOrderNo);
		assertEquals(100, context.amount);

		// OTHER_PAY from a provider must leave the chooser open; a final code such as PAYRESULT_OK
		// is passed on and ends it.
		shadowOf(chooser).receiveResult(provider, AbstractPayProviderActivity.ACTIVITY_RESPONSE_CODE_OTHER_PAY, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chooser.isFinishing());
		shadowOf(chooser).receiveResult(provider, PaymentResults.PAYRESULT_OK, null);
		assertEquals(PaymentResults.PAYRESULT_OK, chooserResult());
	}

	@Test
	public void endingCodes() throws IOException {
		checkout("order-2", null);
		chooser.onBackPressed();
		assertEquals(PaymentResults.CANCEL_BUY, chooserResult());

		checkout("order-2", null);
		// Reusing order-2 after the cancelled checkout is expected to end as a duplicate order
		// number.
		assertEquals(PaymentResults.DUPLICATE_ORDER_NO, chooserResult());

		// Building the chooser directly without an orderNo extra must end it with
		// CREATE_ORDER_FAIL.
		Intent noOrderNo = new Intent(caller, PaymentActivity_.class).putExtra("partnerId", 7).putExtra("amount", 100);
		chooser = Robolectric.buildActivity(PaymentActivity_.class, noOrderNo).setup().get();
		assertEquals(PaymentResults.CREATE_ORDER_FAIL, chooserResult());

		PaymentServer noWays = new PaymentServer("");
		System.setProperty(XcServiceClient.SERVER_PROPERTY, noWays.url());
		checkout("order-3", null);
		assertEquals(PaymentResults.NO_PAY_WAY, chooserResult());

		// The server property still points at the stopped stub, so the next request cannot connect
		// and the chooser reports a network failure.
		noWays.stop();
		checkout("order-4", null);
		assertEquals(PaymentResults.PAYRESULT_FAIL_NET, chooserResult());
	}

	@Test
	public void startMeRefusesBadArguments() {
		// Each call breaks one argument of an otherwise valid set: zero partner id, zero amount, a
		// sign type other than RSA, a blank order number, a blank package, null goods, and a blank
		// signature.
		assertRefused(0, 100, "RSA", "o", "pkg", "goods", "sign");
		assertRefused(7, 0, "RSA", "o", "pkg", "goods", "sign");
		assertRefused(7, 100, "MD5", "o", "pkg", "goods", "sign");
		assertRefused(7, 100, "RSA", " ", "pkg", "goods", "sign");
		assertRefused(7, 100, "RSA", "o", " ", "goods", "sign");
		assertRefused(7, 100, "RSA", "o", "pkg", null, "sign");
		assertRefused(7, 100, "RSA", "o", "pkg", "goods", " ");
	}

	private void assertRefused(int partnerId, int amount, String signType, String orderNo, String pkgName,
			String goodsDes, String signature) {
		assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(caller, partnerId, amount,
				signType, orderNo, pkgName, goodsDes, signature, "", "", "client", "secret", null));
		// A refused call must also start no activity.
		assertNull(shadowOf(caller).getNextStartedActivity());
	}
}
