/*
 * Keys and values used to build the JSON upgrade-check request in AlipayServiceHelper.
 */
package com.ixsario.sdk.pay.ali;

final class AlixDefine {
	static final String VERSION = "version";
	static final String partner = "partner";
	static final String action = "action";
	static final String actionUpdate = "update";
	static final String data = "data";
	static final String platform = "platform";
}
