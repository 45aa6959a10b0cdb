/*
 * Stand-in, not the real PP SDK: starts the PP pay screen (an intent for the PP app) for a
 * result; its answer comes back through the caller's onActivityResult.
 */
package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;

public class PPCreditInterface_v1_1 {
	public static final String ACTION_PAY = "cn.pp.creditpayment.PAY";

	public static void startPPCreditPayment_v1_1(Activity activity, String orderNo, String phone,
			String merchantId, String subMerchantId, String reserve, int requestCode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("phone", phone);
		intent.putExtra("merchant_id", merchantId);
		intent.putExtra("sub_merchant_id", subMerchantId);
		intent.putExtra("reserve", reserve);
		activity.startActivityForResult(intent, requestCode);
	}
}
