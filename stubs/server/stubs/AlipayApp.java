/*
 * Stand-in, not the real Alipay app: its pay service, for the tests. It keeps the last order it
 * was handed and answers "user cancelled" (6001) unless a test's own call sets another answer.
 * install() makes the app present under Robolectric: its package, and this binder for the bind.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;

import com.alipay.android.app.IAlixPay;

public class AlipayApp extends Binder implements IAlixPay {
	public static final String PACKAGE = "com.alipay.android.app";
	public static final String CANCELLED = "resultStatus={6001};memo={user cancelled};result={}";

	public volatile String answer = CANCELLED;
	public volatile String lastOrder;

	public static AlipayApp install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		AlipayApp service = new AlipayApp();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(PACKAGE, PACKAGE + ".MspService"), service);
		return service;
	}

	@Override
	public String Pay(String orderInfo) {
		lastOrder = orderInfo;
		return answer;
	}
}
