package com.ixsario.sdk;

/**
 * 支付处理的结果定义
 */
public class PaymentResults {

	/**
	 * 支付成功
	 */
	public static final int PAYRESULT_OK = 99;

	/**
	 * 支付失败
	 */
	public static final int PAYRESULT_FAIL = 98;
	
	/**
	 * 支付时网络失败
	 */
	public static final int PAYRESULT_FAIL_NET = 97;

	/**
	 * 小葱第一步POST时发现平台订单号重复
	 */
	public static final int DUPLICATE_ORDER_NO = 96;

	/**
	 * XC第一步创建订单失败
	 */
	public static final int CREATE_ORDER_FAIL = 95;
	
	/**
	 * 客户取消了交易
	 */
	public static final int CANCEL_BUY = 93;

	/**
	 * 支付结果未知
	 */
	public static final int PAYRESULT_PENDING = 92;
	
	/**
	 * 没有支付方式可用
	 */
	public static final int NO_PAY_WAY = 80;
}
