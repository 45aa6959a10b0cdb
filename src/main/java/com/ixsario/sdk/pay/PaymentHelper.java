/*
 * Public entry point for starting a payment: startMe trims the optional texts, packs every
 * argument into a Bundle under the keys PaymentRequestContext.of reads back, validates the
 * required ones and starts PaymentActivity_ for a result. Invalid input throws
 * IllegalArgumentException before any activity starts; the outcome later reaches the caller's
 * onActivityResult under REQUEST_CODE_START_PAY as a PaymentResults code or a provider's code.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 连接支付模块(PaymentActivity)的外观的帮助类，在此定义接口，便于其他工程调用。<br>
 * 
 */
public class PaymentHelper {
	
	/**
	 * Intent keys shared with PaymentRequestContext.of; renaming one here changes both the writing
	 * and the reading side.
	 */
	static final String INTENT_KEY_PARTERID = "partnerId";
	static final String INTENT_KEY_AMOUNT = "amount";
	static final String INTENT_KEY_SIGNTYPE = "signType";
	static final String INTENT_KEY_ORDERNO = "orderNo";
	static final String INTENT_KEY_PACKAGENAME = "packageName";
	static final String INTENT_KEY_GOODESDES = "goodsDes";
	static final String INTENT_KEY_SIGNATURE = "signature";
	static final String INTENT_KEY_NOTIFYURL = "notifyUrl";
	static final String INTENT_KEY_REMARK = "remark";
	static final String INTENT_CLIENT_ID = "client_id";
	static final String INTENT_CLIENT_SECRET = "client_secret";
	static final String INTENT_ACCESS_TOKEN = "accessToken";

	public static void startMe(Activity caller, int partnerId,
			int amount, String signType, String orderNo, String pkgName,
			String goodsDes, String signature, String notifyUrl, String remark,
			String clientId, String clientSecret, String accessToken) {

		// 描述和notifyurl空认为是没有

		goodsDes = goodsDes != null ? goodsDes.trim() : "";
		// Null description and notify URL become empty, and both are trimmed; a blank goodsDes is
		// still rejected by checkParameters, while an empty notifyUrl is allowed.
		notifyUrl = notifyUrl != null ? notifyUrl.trim() : "";

		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_KEY_PARTERID, partnerId);
		bundle.putInt(INTENT_KEY_AMOUNT, amount);
		bundle.putString(INTENT_KEY_SIGNTYPE, signType);
		bundle.putString(INTENT_KEY_ORDERNO, orderNo);
		bundle.putString(INTENT_KEY_PACKAGENAME, pkgName.trim());
		bundle.putString(INTENT_KEY_GOODESDES, goodsDes);
		bundle.putString(INTENT_KEY_SIGNATURE, signature.trim());
		bundle.putString(INTENT_KEY_NOTIFYURL, notifyUrl);
		bundle.putString(INTENT_KEY_REMARK, remark);
		bundle.putString(INTENT_CLIENT_ID, clientId);
		bundle.putString(INTENT_CLIENT_SECRET, clientSecret);
		bundle.putString(INTENT_ACCESS_TOKEN, accessToken);

		// Checks run after the Bundle is filled but before the intent is built, so a failure
		// throws without starting anything.
		checkParameters(partnerId, amount, 
				signType, orderNo, pkgName, goodsDes, signature);

		Intent payIntent = new Intent(caller, PaymentActivity_.class);
		payIntent.putExtras(bundle);
		caller.startActivityForResult(payIntent,
				PaymentActivity.REQUEST_CODE_START_PAY);
	}

	/**
	 * 参数格式检查<br>
	 * 
	 * @param partnerId
	 * @param amount
	 * @param signType
	 * @param orderNo
	 * @param pkgName
	 * @param goodsDes
	 * @param signature
	 */
	private static void checkParameters(int partnerId, int amount,
			 String signType, String orderNo, String pkgName,
			String goodsDes, String signature) {
		if (partnerId <= 0) {
			throw new IllegalArgumentException("partnerId is invalid: "
					+ partnerId);
		}
		if (amount <= 0) {
			throw new IllegalArgumentException("amount is invalid: " + amount);
		}

		// signType must be "RSA" in any letter case or the empty string; null fails both tests and
		// is rejected.
		if (!"RSA".equalsIgnoreCase(signType) && !"".equalsIgnoreCase(signType)) {
			throw new IllegalArgumentException("Invalid signType: " + signType);
		}

		checkRequiredString(INTENT_KEY_ORDERNO, orderNo);
		checkRequiredString("pkgName", pkgName);
		checkRequiredString(INTENT_KEY_GOODESDES, goodsDes);
		checkRequiredString(INTENT_KEY_SIGNATURE, signature);
	}

	/**
	 * Null, empty and whitespace-only values all throw; the trim only affects this check, not the
	 * stored value.
	 */
	private static void checkRequiredString(String name, String v) {
		if (v == null) {
			throw new IllegalArgumentException(name + " is required!");
		}

		v = v.trim();

		if (v.isEmpty()) {
			throw new IllegalArgumentException(name + " is required!");
		}
	}
}
