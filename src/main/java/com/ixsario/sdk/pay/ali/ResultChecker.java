/*
 * Takes the text between result={ and the last } of an Alipay answer, since the group is greedy.
 * It verifies the part before &sign_type= against the quoted &sign value with the stored public
 * key, then reports one of the two codes.
 */
package com.ixsario.sdk.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验支付宝返回结果中result={...}部分的签名
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/**
	 * 支付宝公钥（Base64的X.509）
	 */
	static String alipayPublicKey = "YOUR_ALIPAY_PUBLIC_KEY";

	private static final Pattern RESULT = Pattern.compile("result=\\{(.*)\\}");
	private static final Pattern SIGN = Pattern.compile("&sign=\"([^\"]*)\"");

	private final String answer;

	public ResultChecker(String answer) {
		this.answer = answer;
	}

	/**
	 * @return 校验失败为{@link #RESULT_CHECK_SIGN_FAILED}
	 */
	public int checkSign() {
		Matcher result = RESULT.matcher(answer);
		if (!result.find()) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String content = result.group(1);
		int signTypeAt = content.indexOf("&sign_type=");
		Matcher sign = SIGN.matcher(content);
		// Without &sign_type= or a quoted sign there is nothing to verify, so the answer counts as
		// failed.
		if (signTypeAt < 0 || !sign.find()) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		boolean verified = Rsa.verify(content.substring(0, signTypeAt), sign.group(1), alipayPublicKey);
		return verified ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
