/*
 * Wraps the payment server's order endpoints: each method posts its parameters through
 * XcServiceClient.request and copies the reply's status and data fields into a plain response
 * object. doPayment registers the partner's order and returns the allowed pay types and the
 * server's order number. createOrder, payByIxsarioCoins and yeePayCharge each return a recharge
 * result built by toRechargeData. NetworkException means the server could not be reached; a
 * non-JSON reply surfaces as IllegalStateException from the client.
 */
package com.ixsario.xcapi;

import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;

import org.json.JSONObject;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.XcServiceClient;

/**
 * 小葱支付服务器接口，地址见{@link XcServiceClient#SERVER_PROPERTY}
 */
public class XCAPI {

	/**
	 * 第一步：登记商户订单，返回支持的支付方式和小葱订单号
	 */
	public static PaymentResponse doPayment(PaymentRequestContext req) throws NetworkException {
		JSONObject resp = XcServiceClient.request("/payment", "partnerId", req.partnerId,
				"orderNo", req.partnerOrderNo, "packageName", req.partnerPkgName,
				"notifyUrl", req.partnerNotifyUrl, "amount", req.amount, "signType", req.signType,
				"signature", req.sign, "goodsDes", req.goodsDes, "remark", req.remark);
		PaymentResponse response = new PaymentResponse();
		response.status = resp.optInt("status");
		response.message = resp.optString("message", null);
		// data is always created here, even when the reply has none, so callers can read its
		// fields without a null check; those fields are then null.
		response.data = new PaymentResponse.Data();
		JSONObject data = resp.optJSONObject("data");
		if (data != null) {
			response.data.payType = data.optString("payType", null);
			response.data.outOrderNumber = data.optString("outOrderNumber", null);
		}
		return response;
	}

	/**
	 * 第二步：创建充值订单
	 */
	public static XCRechargeData createOrder(int amount, int payType, String outOrderNo)
			throws NetworkException {
		return toRechargeData(XcServiceClient.request("/order", "amount", amount,
				"payType", payType, "outOrderNo", outOrderNo));
	}

	/**
	 * 用小葱币支付，币不足时status为601
	 */
	public static XCRechargeData payByIxsarioCoins(int userId, String outOrderNo)
			throws NetworkException {
		return toRechargeData(XcServiceClient.request("/coins/pay", "userId", userId,
				"outOrderNo", outOrderNo));
	}

	/**
	 * 易宝信用卡支付
	 */
	public static XCRechargeData yeePayCharge(String phone, int payType, String cardNum,
			String cvv2, int amount, String expireDate, String outOrderNo) throws NetworkException {
		return toRechargeData(XcServiceClient.request("/yee/charge", "phone", phone,
				"payType", payType, "cardNum", cardNum, "cvv2", cvv2, "amount", amount,
				"expireDate", expireDate, "outOrderNo", outOrderNo));
	}

	/**
	 * Unlike doPayment, a reply without a data object leaves recharge.data null, and the message
	 * is not copied.
	 */
	private static XCRechargeData toRechargeData(JSONObject resp) {
		XCRechargeData recharge = new XCRechargeData();
		recharge.status = resp.optInt("status");
		JSONObject data = resp.optJSONObject("data");
		if (data != null) {
			recharge.data = new XCRechargeData.Data();
			recharge.data.orderNumber = data.optString("orderNumber", null);
			recharge.data.notifyUrl = data.optString("notifyUrl", null);
		}
		return recharge;
	}
}
