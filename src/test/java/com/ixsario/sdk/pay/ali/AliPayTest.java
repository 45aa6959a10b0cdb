/*
 * Tests the Alipay choice with AlipayApp. The first test checks the order text the app is handed
 * and the recharge order the server records. The second maps signed, tampered and other answers to
 * the activity's result codes. The third checks that without the app the activity offers an APK to
 * install. Answers are signed with a fresh RSA key pair whose public half goes into the static
 * ResultChecker.alipayPublicKey, so forgetKey resets it after every test.
 */
package com.ixsario.sdk.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ixsario.sdk.pay.PayFlow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.AlipayApp;

public class AliPayTest extends PayFlow {
	private static final String RESULT = "partner=\"2088\"&out_trade_no=\"R1\"&success=\"true\"";

	@After
	public void forgetKey() {
		// The key is static, so without this reset a key set in one test would still be used to
		// check the answers of the next.
		ResultChecker.alipayPublicKey = "YOUR_ALIPAY_PUBLIC_KEY";
	}

	/** An answer of the Alipay app, its result signed with a key that ResultChecker now trusts. */
	private static String signedAnswer(String status, String result) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// Each call makes a new key pair and replaces the checked key, so an answer signed by an
		// earlier call no longer verifies.
		ResultChecker.alipayPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String sign = Rsa.sign(result, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		// Only the result text is signed; sign_type and sign are appended after it, inside the
		// braces of result.
		return "resultStatus={" + status + "};memo={};result={" + result + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
	}

	@Test
	public void paysThroughTheAlipayApp() throws Exception {
		AlipayApp app = AlipayApp.install();
		app.answer = signedAnswer("9000", RESULT);
		amount = 35;
		AliPayActivity ali = provider(3, "ali-1");
		assertEquals(99, answer(ali));
		assertEquals(99, chooserResult());

		String recharge = server.rechargeOrders.keySet().iterator().next();
		assertEquals(3, server.rechargeOrders.get(recharge).optInt("payType"));
		assertTrue(app.lastOrder.contains("out_trade_no=\"" + recharge + "\""));
		// amount was set to 35, which the order text carries as total_fee 0.35.
		assertTrue(app.lastOrder.contains("total_fee=\"0.35\""));
		assertTrue(app.lastOrder.contains("notify_url=\"" + server.url() + "/notify/" + recharge + "\""));
		assertTrue(app.lastOrder.contains("&sign_type=\"RSA\""));
	}

	@Test
	public void answersAndTheirSignatures() throws Exception {
		String good = signedAnswer("9000", RESULT);
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_SUCCEED, new ResultChecker(good).checkSign());
		String tampered = good.replace("R1", "R2");
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(tampered).checkSign());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker("resultStatus={9000};memo={}").checkSign());

		AlipayApp.install();
		AliPayActivity ali = provider(3, "ali-2");
		// With no answer set, AlipayApp answers cancelled, which gives 0.
		assertEquals(0, answer(ali));
		Object[][] answerToCode = { { good, 99 }, { tampered, 92 }, { "resultStatus={4000};memo={};result={}", 92 },
				{ AlipayApp.CANCELLED, 0 }, { "resultStatus={8000};memo={};result={}", 98 }, { null, 98 } };
		for (Object[] c : answerToCode) {
			// Each answer goes straight to the callback, and the main looper is idled before the
			// code is read. Status 8000 and a null answer sent with an exception both expect 98,
			// while a tampered signature expects 92 like status 4000.
			ali.onAlipayResponse(c[0] == null ? new IllegalStateException() : null, (String) c[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("" + c[0], c[1], shadowOf(ali).getResultCode());
		}
	}

	@Test
	public void absentAppIsInstalledFromThePlugin() throws Exception {
		// AlipayApp is not installed here, so the activity starts a view intent for an APK file.
		// The file must be readable by all (rw-r--r--), and the activity must stay open meanwhile.
		checkout("ali-3", null);
		pick(3);
		ActivityController<AliPayActivity> controller = launchNext(chooser);
		AliPayActivity ali = controller.get();
		Intent installer = nextStarted(ali);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File plugin = new File(installer.getData().getPath());
		assertTrue(new String(Files.readAllBytes(plugin.toPath())).startsWith("Stand-in placeholder"));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(plugin.toPath())));
		assertFalse(ali.isFinishing());

		// Coming back from the installer with the app still absent ends the activity with 0, while
		// the chooser stays open.
		controller.pause().stop().restart().start().resume();
		assertEquals(0, answer(ali));
		assertFalse(chooser.isFinishing());
	}
}
