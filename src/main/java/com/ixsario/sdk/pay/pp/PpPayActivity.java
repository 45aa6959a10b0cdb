/*
 * Runs a payment through the PP credit SDK, using the same base flow as the Alipay activity. Once
 * the view is bound it sets payment type 9 and starts the step-2 server request, which creates an
 * order through XCAPI. On success it opens the SDK's payment screen for a result with request code
 * 10000. onActivityResult then maps the returned result code to a final payment result or a
 * recovery.
 */
package com.ixsario.sdk.pay.pp;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class PpPayActivity extends AbstractPayProviderActivity {
	private static final int REQUEST_PPAPPCODE = 10000;

	private static final int PAYMENT_TYPE_PP = 9;
	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_request_pp);
		reqContext.paymentType = PAYMENT_TYPE_PP;
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext)
			throws Exception {
		// Passes PAYMENT_TYPE_PP directly rather than reqContext.paymentType, though afterViews
		// sets both to 9.
		return XCAPI.createOrder(reqContext.amount,
				PAYMENT_TYPE_PP, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);

		// The phone number is left null and the sub-merchant id empty; the server's notify URL is
		// passed as reserve.
		String phoneNum = null;
		String merchantId = "YOUR_MERCHANT_ID";// 商户id，必填
		String subMerId = ""; // 子商户id，必填
		String reserve = ixsarioNotifyUrl; // 商户返回地址
		PPCreditInterface_v1_1.startPPCreditPayment_v1_1(this,
				ixsarioOrderNo, phoneNum, merchantId, subMerId, reserve,
				REQUEST_PPAPPCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are logged and dropped, not passed to super.
		if (requestCode != REQUEST_PPAPPCODE) {
			Log.e(LOG_TAG, "onActivityResult\u951b\u5bbaequst\u6d93\u5d88\u5158\u7487\u55d7\u57c6\u951b\ufffd" + requestCode);
			return;
		}
		if (data != null) {
			// The pp_result extra is only logged; the outcome depends on resultCode alone.
			String result = data.getStringExtra("pp_result");
			Log.i(LOG_TAG, "onActivityResult, PP result=" + result);
		}
		// 1 means success, 0 and -3 mean pending, -2 recovers with the fail message, and -4
		// recovers with -1; any other code does nothing and leaves the activity open.
		switch (resultCode) {
		case 0:
			finishPayment(PaymentResults.PAYRESULT_PENDING);
			break;
		case 1:
			finishPayment(PaymentResults.PAYRESULT_OK);
			break;
		case -2:
			recoverPayment(R.string.xcsdk_pay_fail_recover);
			break;
		case -3:
			finishPayment(PaymentResults.PAYRESULT_PENDING);
			break;
		case -4:
			recoverPayment(-1);
			break;
		}
	}
}
