/*
 * Tests paying with coins from an account on the server. The tests cover signing in from the coin
 * screen and paying, a token whose account lacks coins, and a token the server refuses. Before
 * each test the client and secret and the user alice with password pw are registered, and an
 * account's coins grow only through addCoins.
 */
package com.ixsario.sdk.pay.xccoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.sdk.pay.PayFlow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;
import tv.ixsario.sdk.security.LoginActivity_;

public class CoinPayTest extends PayFlow {
	private int userId;

	@Before
	public void addAccount() {
		server.addClient("client", "secret");
		userId = server.addUser("alice", "pw");
	}

	private static void signIn(Activity login, String password) {
		((EditText) login.findViewById(R.id.xcsdk_login_username)).setText("alice");
		((EditText) login.findViewById(R.id.xcsdk_login_password)).setText(password);
		login.findViewById(R.id.xcsdk_login_go).performClick();
	}

	/**
	 * Starts the checkout with the given token, or with null, picks the coin choice and returns
	 * the coin screen the chooser starts next.
	 */
	private IxsarioCoinPayActivity coinScreen(String orderNo, String accessToken) {
		checkout(orderNo, accessToken);
		pick(8);
		return startNext(chooser);
	}

	@Test
	public void signsInAndPaysWithCoins() {
		server.addCoins(userId, 500);
		IxsarioCoinPayActivity coins = coinScreen("coin-1", null);
		Activity login = startNext(coins);
		// A wrong password must show the failure toast and leave the login screen open for a
		// second try.
		signIn(login, "wrong");
		waitUntil(() -> login.getString(R.string.xcsdk_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		signIn(login, "pw");
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result is handed to the coin screen by hand, as Robolectric does not deliver a
		// finished activity's result to the one that started it.
		shadowOf(coins).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());

		waitUntil(() -> coins.findViewById(R.id.xcsdk_xccoin_pay).isEnabled());
		assertEquals("小葱账号：alice", ((TextView) coins.findViewById(R.id.xcsdk_pay_user)).getText().toString());
		assertEquals("余额：500 小葱币", ((TextView) coins.findViewById(R.id.xcsdk_pay_xccoin_balance)).getText().toString());
		coins.findViewById(R.id.xcsdk_xccoin_pay).performClick();
		assertEquals(99, answer(coins));
		assertEquals(99, chooserResult());
		// 500 coins less the order's 100 leaves 400.
		assertEquals(400, server.coins(userId));

		// A later sign-in must finish at once with the access token from the coin screen's
		// sign-in.
		LoginActivity.startMe(caller, 1, "client", "secret", false);
		Activity kept = startNext(caller);
		waitUntil(kept::isFinishing);
		assertEquals(shadowOf(login).getResultIntent().getStringExtra("access_token"),
				shadowOf(kept).getResultIntent().getStringExtra("access_token"));
	}

	@Test
	public void tooFewCoinsReturnToTheChooser() throws Exception {
		// Signs in on the server directly, so the coin screen hides its login button. Alice has no
		// coins in this test, so paying gives 0 and the account-lack notice.
		String token = XcServiceClient.request("/login", "client_id", "client", "client_secret", "secret",
				"username", "alice", "password", "pw").getJSONObject("data").getString("access_token");
		IxsarioCoinPayActivity coins = coinScreen("coin-2", token);
		assertEquals(View.GONE, coins.findViewById(R.id.xcsdk_pay_xclogin).getVisibility());
		waitUntil(() -> coins.findViewById(R.id.xcsdk_xccoin_pay).isEnabled());
		coins.findViewById(R.id.xcsdk_xccoin_pay).performClick();
		assertEquals(0, answer(coins));
		assertEquals(coins.getString(R.string.xcsdk_ixsario_account_lack), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedTokenForcesSignIn() {
		IxsarioCoinPayActivity coins = coinScreen("coin-3", "stale-token");
		Intent login = nextStarted(coins);
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("forced", false));
	}
}
