/*
 * Stand-in, not the real Shengpay SDK: the order's fields as JSON; with signFromClient the
 * sender key signs them (MD5 of the values and the key) and stays out of the JSON.
 */
package com.shengpay.smc.sdk.vo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderInfo {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private String senderKey;
	private boolean signFromClient;

	public void setSenderId(String value) { fields.put("senderId", value); }
	public void setSenderKey(String value) { senderKey = value; }
	public void setPageUrl(String value) { fields.put("pageUrl", value); }
	public void setNotifyUrl(String value) { fields.put("notifyUrl", value); }
	public void setProductName(String value) { fields.put("productName", value); }
	public void setOrderAmount(String value) { fields.put("orderAmount", value); }
	public void setOrderTime(String value) { fields.put("orderTime", value); }
	public void setSendTime(String value) { fields.put("sendTime", value); }
	public void setTraceNo(String value) { fields.put("traceNo", value); }
	public void setOrderNo(String value) { fields.put("orderNo", value); }
	public void setPayerMobileNo(String value) { fields.put("payerMobileNo", value); }
	public void setPayType(String value) { fields.put("payType", value); }
	public void setBuyerIp(String value) { fields.put("buyerIp", value); }
	public void setSignFromClient(boolean value) { signFromClient = value; }
	public void setPayChannel(String value) { fields.put("payChannel", value); }
	public void setMerchantMemberId(String value) { fields.put("merchantMemberId", value); }

	public JSONObject getOrderInfoJson() {
		JSONObject json = new JSONObject(fields);
		if (signFromClient) {
			StringBuilder content = new StringBuilder();
			for (Object value : fields.values()) {
				content.append(value);
			}
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(
						content.append(senderKey).toString().getBytes(StandardCharsets.UTF_8));
				json.put("signMsg", String.format("%032x", new BigInteger(1, digest)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return json;
	}
}
