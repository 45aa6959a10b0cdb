/*
 * Pays an order from the user's Ixsario coin balance. After the views are bound, it shows the
 * amount. If the request has no access token it launches LoginActivity; otherwise it fetches the
 * user's info in the background. A login result comes back through onActivityResult and leads to
 * the same fetch. gotUserInfo stores the user, shows the balance and name, and enables the pay
 * button. Pay copies the user id into the shared request context and starts the base class's
 * server step, whose success or failure callbacks end or recover the payment.
 */
package com.ixsario.sdk.pay.xccoin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

@EActivity(resName = "xcsdk_xccoin")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class IxsarioCoinPayActivity extends AbstractPayProviderActivity {

	/**
	 * Request code used for both login launches; onActivityResult reacts only to this value.
	 */
	private static final int REQUEST_CODE_LOGIN = 90000;
	private static final String LOG_TAG = IxsarioCoinPayActivity.class.getSimpleName();

	@ViewById(resName = "xcsdk_pay_xccoin_amount")
	TextView payingAmountView;
	@ViewById(resName = "xcsdk_pay_xccoin_balance")
	TextView balanceView;
	@ViewById(resName = "xcsdk_pay_user")
	TextView userView;
	@ViewById(resName = "xcsdk_xccoin_pay")
	Button payBtn;
	@ViewById(resName = "xcsdk_pay_xclogin")
	Button loginBtn;

	private UserBasicInfo user;

	@AfterViews
	void afterViews() {
		payingAmountView.setText(String.format(getResources().getString(R.string.xcsdk_pay_xccoin_show), reqContext.amount));
		// A null token and an empty token both count as signed out, and on this path the login
		// button stays visible.
		if (reqContext.accessToken == null || reqContext.accessToken.isEmpty()) {
			// do login
			LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecrect, false);
		} else {
			loginBtn.setVisibility(View.GONE);
			getUserInfo(reqContext.accessToken);
		}
	}

	@Click(resName = "xcsdk_xccoin_pay")
	void pay() {
		// user is set only by gotUserInfo, which is also where the pay button gets enabled;
		// doStep2ServerRequest then reads this userId from the request context.
		reqContext.userId = user.getId();
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		return XCAPI.payByIxsarioCoins(reqContext.userId, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
		// Success finishes with an OK result straight away, without calling the base
		// implementation.
		finishPayment(PaymentResults.PAYRESULT_OK);
	}

	@Override
	protected void forStep2ServerResponseFail(int responseCode) {
		// Response code 601 shows the account-lack message and recovers the payment instead of
		// failing it; every other code goes to the base handling.
		if (responseCode == 601) {
			// not enough coins
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		} else {
			super.forStep2ServerResponseFail(responseCode);
		}
	}

	@Click(resName = "xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {
		// Because of @UiThread, getUserInfo can call this from its background thread; it passes
		// true where the launch in afterViews passes false.
		LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecrect, true);
	}

	void onSignIn(int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so user stays unset and the pay button is
		// not enabled by this path.
		if (resultCode == Activity.RESULT_OK) {
			String accessToken = data.getStringExtra("access_token");
			getUserInfo(accessToken);
		}
	}

	/**
	 * Runs off the UI thread and hands the result to gotUserInfo, which AndroidAnnotations posts
	 * back to the UI thread. An UnauthorizedException reopens the login screen; other runtime
	 * failures are only logged, so the balance stays blank and pay is not enabled.
	 */
	@Background
	void getUserInfo(String accessToken) {
		UserBasicInfo info;
		try {
			info = XcServiceClient.getUserBasicInfo(accessToken);
			gotUserInfo(info);
		} catch (UnauthorizedException ex) {
			Log.e(LOG_TAG, "UnauthorizedException", ex);
			signInForced();
		} catch (RuntimeException ex) {
			Log.e(LOG_TAG, "failed to get user id", ex);
		}
	}

	@UiThread
	void gotUserInfo(UserBasicInfo user) {
		this.user = user;
		// A null coin count shows the unknown-balance text instead of being formatted.
		if (user.getCoins() != null) {
			String balance = String.format(getResources().getString(R.string.xcsdk_pay_xccoin_balance), user.getCoins());
			balanceView.setText(balance);
		} else {
			balanceView.setText(R.string.xcsdk_pay_balance_unknown);
		}
		String id = String.format(getResources().getString(R.string.xcsdk_pay_xcid), user.getUsername());
		userView.setText(id);
		payBtn.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are dropped here.
		if (requestCode == REQUEST_CODE_LOGIN) {
			onSignIn(resultCode, data);
		}
	}

}
