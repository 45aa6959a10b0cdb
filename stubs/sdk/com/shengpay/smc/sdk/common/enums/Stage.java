/*
 * Stand-in, not the real Shengpay SDK: the environment a payment goes to.
 */
package com.shengpay.smc.sdk.common.enums;

public enum Stage {
	PROD
}
