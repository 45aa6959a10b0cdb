package com.ixsario.sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.PaymentServer;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

/**
 * Drives a checkout as the host app and the system would: the caller's startMe, the chooser,
 * the provider screens it starts, and their results handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public abstract class PayFlow {
	protected static final String GOODS = "100 gold coins for the game";

	protected PaymentServer server;
	protected Activity caller;
	protected PaymentActivity chooser;
	/** The amount in fen that checkout pays. */
	protected int amount = 100;

	@Before
	public void startServer() throws IOException {
		// Default way list. CheckoutTest counts its seven entries.
		server = new PaymentServer("3,5,8,19,20,21,22");
		// Every request reads this property, so each test talks to its own server.
		System.setProperty(XcServiceClient.SERVER_PROPERTY, server.url());
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		// Resets the provider stubs' static answers so that one test's outcome does not carry into
		// the next.
		ContainerActivity.loginAnswer = null;
		ContainerActivity.payAnswer = ContainerActivity.UNPAID;
		SMCPaymentClient.answer = SMCPaymentClient.UNPAID;
	}

	/** The game's part: startMe for the amount (1.00 yuan unless a test sets another), then the chooser it starts, until it shows its ways or ends. */
	protected PaymentActivity checkout(String orderNo, String accessToken) {
		PaymentHelper.startMe(caller, 7, amount, "RSA", orderNo, "com.example.game", GOODS, "signature",
				"", "", "client", "secret", accessToken);
		chooser = startNext(caller);
		// The chooser either ends on an error code or sets the adapter once the ways load. Both
		// count as done.
		waitUntil(() -> chooser.isFinishing() || payways().getAdapter() != null);
		return chooser;
	}

	/** A checkout where the user picks a pay way with a provider: that provider's screen. */
	protected <T extends Activity> T provider(int way, String orderNo) {
		checkout(orderNo, null);
		pick(way);
		return startNext(chooser);
	}

	protected GridView payways() {
		return chooser.findViewById(R.id.xcsdk_payways);
	}

	/** Taps the icon of a pay way in the chooser. */
	protected void pick(int way) {
		ListAdapter adapter = payways().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View icon = adapter.getView(i, null, payways());
			// Icon tags hold the way number as a String, so the int is converted before comparing.
			if (icon.getTag().equals(String.valueOf(way))) {
				payways().performItemClick(icon, i, i);
				// Runs the work the click posted, so the activity it starts becomes visible.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no pay way " + way);
	}

	/** Creates and shows the activity that `from` started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> launchNext(Activity from) {
		Intent intent = nextStarted(from);
		try {
			// The intent names the class, so the class to build is loaded by that name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends Activity> T startNext(Activity from) {
		return this.<T>launchNext(from).get();
	}

	/** Waits for the next activity that `from` starts, and takes it. */
	protected static Intent nextStarted(Activity from) {
		// Polls because the start may follow work done on a background thread.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until a provider ends, hands its result to the chooser, and returns it. */
	protected int answer(Activity provider) {
		waitUntil(provider::isFinishing);
		int code = shadowOf(provider).getResultCode();
		// The chooser gets back the provider's own intent, as the system would deliver it.
		shadowOf(chooser).receiveResult(provider.getIntent(), code, null);
		shadowOf(Looper.getMainLooper()).idle();
		return code;
	}

	/** The code that the chooser hands back to the game. */
	protected int chooserResult() {
		waitUntil(chooser::isFinishing);
		return shadowOf(chooser).getResultCode();
	}

	protected static void waitUntil(BooleanSupplier done) {
		// Waits at most 10 s, idling the main looper and sleeping 10 ms between checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles first so that posted UI work, such as @UiThread calls, runs before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
