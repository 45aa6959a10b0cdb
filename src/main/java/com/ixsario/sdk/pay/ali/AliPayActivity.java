/*
 * Runs an Alipay payment on top of the shared provider flow: once the view is bound it tags the
 * request with payment type 3 and starts the step-2 server request, which creates the order
 * through XCAPI. On success the activity checks on a background thread whether the Alipay app is
 * installed, and installs a bundled or downloaded package if it is not. With the app present it
 * builds and RSA-signs a request string and passes it to MobileSecurePayer. The callback's result
 * string becomes a final payment result or a recovery, and the installingService flag ties the
 * installer launch to a recheck in onStart.
 */
package com.ixsario.sdk.pay.ali;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class AliPayActivity extends AbstractPayProviderActivity implements
		MobileSecurePayer.PayCallback {

	/**
	 * Code sent to createOrder through reqContext.paymentType; PpPayActivity uses 9 for its
	 * provider.
	 */
	private static final int PAY_TYPE_ALI = 3;
	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_paying_ali);
		// Set before the server request so that doStep2ServerRequest passes it on to createOrder.
		reqContext.paymentType = PAY_TYPE_ALI;
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext)
			throws Exception {
		return XCAPI.createOrder(reqContext.amount,
				reqContext.paymentType, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		// Passing true allows an install to be offered on this first check.
		callAlipayService(true);
	}

	/**
	 * The progress dialog shown here is hidden by afterCheckService on the UI thread, whichever
	 * branch the check takes.
	 */
	private void callAlipayService(boolean installAbsent) {
		showProgressDialog();
		checkAlipayServiceAsync(installAbsent);
	}

	/**
	 * Runs off the UI thread because the package scan and getInstalPath copy files and make
	 * network calls; installPath may still come back null if the copy or download failed.
	 */
	@Background
	void checkAlipayServiceAsync(boolean installAbsent) {
		if (AlipayServiceHelper.isAlipayAppExisted(this)) {
			afterCheckService(true, null);
		} else if (!installAbsent) {
			afterCheckService(false, null);
		} else {
			String installPath = AlipayServiceHelper.getInstalPath(this);
			afterCheckService(false, installPath);
		}
	}

	@UiThread
	void afterCheckService(boolean existed, String installPath) {
		hideProgressDialog();
		if (existed) {
			doCallAlipayService();
		} else {
			if (installPath != null) {
				// Set before the installer starts, so the onStart that runs when this activity
				// returns knows to check again.
				installingService = true;
				AlipayServiceHelper.installUpgrade(this, installPath);
			} else {
				recoverPayment(-1);
			}
		}
	}

	private boolean installingService = false;

	@Override
	protected void onStart() {
		super.onStart();
		if (installingService) {
			// Cleared first so that later onStart calls do not repeat the check.
			installingService = false;
			// back from the installer: check again, without offering another install
			callAlipayService(false);
		}
	}

	private void doCallAlipayService() {
		// goodsDes is used as both body and subject; BigDecimal.valueOf(amount, 2) reads the
		// amount as hundredths, so 1999 becomes 19.99.
		String requestParamsString = buildAlipayReqString(reqContext.goodsDes,
				reqContext.goodsDes, reqContext.ixsarioOrderNo,
				BigDecimal.valueOf(reqContext.amount, 2), reqContext.ixsarioNotifyUrl);
		MobileSecurePayer msp = new MobileSecurePayer();
		// This activity is both the Context and the PayCallback, so the outcome arrives in
		// onAlipayResponse.
		msp.pay(requestParamsString, this, this);
	}

	private String buildAlipayReqString(String body, String subject,
			String orderNumber, BigDecimal money, String notifyUrl) {
		String format = "partner='%s'&seller='%s'&out_trade_no='%s'&subject='%s'&body='%s'&total_fee='%s'&notify_url='%s'";
		// replaceAll turns every single quote into a double quote, giving pairs such as
		// total_fee="19.99".
		String reqString = String.format(format.replaceAll("'", "\\\""),
				"YOUR_PARTNER_ID", "YOUR_PARTNER_ID", orderNumber,
				subject, body, money, notifyUrl);
		// Only the unsigned parameter string is signed; the signature is URL-encoded before it is
		// appended with sign_type.
		String strsign = Uri.encode(Rsa.sign(
				reqString,
				"YOUR_RSA_PRIVATE_KEY"));

		return reqString + "&sign=\"" + strsign + "\"&" + "sign_type=\"RSA\"";
	}

	@UiThread
	@Override
	public void onAlipayResponse(Exception excetion, String strRet) {
		// An exception from the payer ends the payment as failed; otherwise the status code is
		// parsed out of strRet.
		Log.i(LOG_TAG, "onAlipayResponse. exception=" + excetion + ", strRet=" + strRet);
		if (excetion != null) {
			Log.e(LOG_TAG, "onAlipayResponse", excetion);
			finishPayment(PaymentResults.PAYRESULT_FAIL);
			return;
		}
		String tradeStatus = null;
		if (strRet != null && !strRet.isEmpty()) {
			// The whole string must match, so "resultStatus={9000};memo=..." yields "9000";
			// anything else leaves tradeStatus null.
			Pattern p = Pattern.compile("^resultStatus=\\{(\\d+)\\};.*$");
			Matcher m = p.matcher(strRet);
			if (m.matches()) {
				tradeStatus = m.group(1);
			}
		}
		Log.i(LOG_TAG, "onAlipayResponse, tradeStatus=" + tradeStatus);
		if ("9000".equals(tradeStatus)) {
			// Status 9000 reports success only when the signature check does not fail; a failed
			// check reports pending, not failure.
			ResultChecker resultChecker = new ResultChecker(strRet);
			int retVal = resultChecker.checkSign();
			if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
				finishPayment(PaymentResults.PAYRESULT_PENDING);
			} else {
				finishPayment(PaymentResults.PAYRESULT_OK);
			}
		} else if ("4000".equals(tradeStatus)) {
			finishPayment(PaymentResults.PAYRESULT_PENDING);
		} else if ("6001".equals(tradeStatus)) {
			// Status 6001 recovers the payment instead of finishing it.
			recoverPayment(-1);
		} else {
			// Any other status, including null from an unparsed or empty string, ends as failed.
			finishPayment(PaymentResults.PAYRESULT_FAIL);
		}
	}
}
