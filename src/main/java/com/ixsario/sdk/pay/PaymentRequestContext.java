/*
 * Carries one payment request through the flow: of builds it from the intent PaymentHelper.startMe
 * fills, and PaymentActivity and the provider activities pass it on as a Serializable extra. Later
 * steps write into it: outOrderNo after step one, paymentType before each provider launch, and
 * ixsarioOrderNo and ixsarioNotifyUrl after a provider's step two.
 */
package com.ixsario.sdk.pay;

import android.content.Intent;

import java.io.Serializable;

import tv.ixsario.sdk.XcUtils;

/**
 * 请求支付的内容容器 <br>
 * 一个最佳实践是：定义两个类即可，PaymentActivity处理PaymentRequestContext，
 * PaymentActivity与其整个流程处理一个新的内部类如PaymentProcessContext(命名不妥)<br>
 * 
 */
public class PaymentRequestContext implements Serializable {
	private static final long serialVersionUID = 1L;
	public int partnerId;
	public String partnerOrderNo;
	public String partnerPkgName;
	public String partnerNotifyUrl;
	public int amount;
	public String signType;
	public String sign;
	public String goodsDes;
	public String remark;
	public String clientId;
	public String clientSecrect;

	public int paymentType;

	public String outOrderNo;
	public String ixsarioOrderNo;
	public String ixsarioNotifyUrl;
	public String accessToken;
	public Object extra;
	public String phone;
	public int userId;

	public static PaymentRequestContext of(Intent intent) {
		PaymentRequestContext req = new PaymentRequestContext();
		// Missing extras default to partnerId -1 and amount 0, values PaymentHelper's checks
		// reject.
		req.partnerId = intent.getIntExtra(PaymentHelper.INTENT_KEY_PARTERID,
				-1);
		req.amount = intent.getIntExtra(PaymentHelper.INTENT_KEY_AMOUNT, 0);
		req.partnerOrderNo = intent
				.getStringExtra(PaymentHelper.INTENT_KEY_ORDERNO);
		req.partnerPkgName = intent
				.getStringExtra(PaymentHelper.INTENT_KEY_PACKAGENAME);

		req.partnerNotifyUrl = XcUtils.trimToEmpty(intent
				.getStringExtra(PaymentHelper.INTENT_KEY_NOTIFYURL));
		
		req.signType = intent.getStringExtra(PaymentHelper.INTENT_KEY_SIGNTYPE);
		
		// Any letter case of "rsa" becomes "RSA"; other values, including null, are kept as read.
		if ("RSA".equalsIgnoreCase(req.signType)) {
			req.signType = "RSA";
		} else if ("".equalsIgnoreCase(req.signType)) {
			req.signType = "";
		}

		req.sign = intent.getStringExtra(PaymentHelper.INTENT_KEY_SIGNATURE);
		
		req.goodsDes = intent
				.getStringExtra(PaymentHelper.INTENT_KEY_GOODESDES);
		
		
		req.remark = XcUtils.trimToEmpty(intent
				.getStringExtra(PaymentHelper.INTENT_KEY_REMARK));
		req.clientId = intent.getStringExtra(
				PaymentHelper.INTENT_CLIENT_ID);	
		req.clientSecrect = intent.getStringExtra(
				PaymentHelper.INTENT_CLIENT_SECRET);
		req.accessToken = intent.getStringExtra(
				PaymentHelper.INTENT_ACCESS_TOKEN);	
		
		return req;
	}
	
	
}
