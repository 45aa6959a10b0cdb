/*
 * Holds a recharge reply's status and, when present, its order details.
 */
package com.ixsario.xcobject;

/**
 * 第二步（充值订单）的应答
 */
public class XCRechargeData {
	public int status;
	/** 可能为null */
	public Data data;

	public static class Data {
		public String orderNumber;
		public String notifyUrl;
	}
}
