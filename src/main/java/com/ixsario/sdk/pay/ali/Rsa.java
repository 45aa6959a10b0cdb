/*
 * Signs and verifies UTF-8 text with SHA1withRSA, decoding Base64 keys (PKCS#8 private, X.509
 * public) and Base64 signatures. Every error is logged and turned into null or false rather than
 * thrown.
 */
package com.ixsario.sdk.pay.ali;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withRSA签名，密钥和签名都是Base64
 */
public class Rsa {
	private static final String TAG = Rsa.class.getSimpleName();
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/**
	 * @param privateKey
	 *            Base64的PKCS#8私钥
	 * @return Base64的签名，私钥无法使用时为null
	 */
	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP leaves out the line breaks that DEFAULT encoding inserts every 76
			// characters, so the signature stays on one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "sign", e);
			return null;
		}
	}

	/**
	 * @param publicKey
	 *            Base64的X.509公钥
	 */
	static boolean verify(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// A malformed key or Base64 sign ends in the catch and reads as a failed check, the
			// same as a wrong signature.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verify", e);
			return false;
		}
	}
}
