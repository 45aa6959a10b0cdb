/*
 * Plain holder for the order-registration reply's status, message, pay types and order number.
 */
package com.ixsario.xcobject;

/**
 * 第一步（登记商户订单）的应答
 */
public class PaymentResponse {
	public int status;
	public String message;
	public Data data;

	public static class Data {
		/** 支持的支付方式，如"3,5,8" */
		public String payType;
		public String outOrderNumber;
	}
}
