/*
 * Stand-in, not the real Alipay app: the interface of the Alipay app's pay service as
 * MobileSecurePayer calls it. The service itself is stubs/server/stubs/AlipayApp.java.
 */
package com.alipay.android.app;

public interface IAlixPay {

	/**
	 * @return the answer string, such as resultStatus={9000};memo={...};result={...}
	 */
	String Pay(String orderInfo) throws Exception;
}
