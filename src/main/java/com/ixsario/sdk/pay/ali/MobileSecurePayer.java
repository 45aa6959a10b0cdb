/*
 * Binds to the Alipay app's pay service by interface name and package. Once it connects, the order
 * string is submitted on a new thread, the service is unbound, and the result or exception goes to
 * the caller's callback. That callback runs on the worker thread, not the main thread. If binding
 * is refused, the callback runs at once on the caller's thread with an exception and a null
 * result.
 */
package com.ixsario.sdk.pay.ali;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alipay.android.app.IAlixPay;

/**
 * 绑定支付宝应用的支付服务，在后台线程中提交订单，并把结果交给回调
 */
public class MobileSecurePayer {
	private static final String TAG = MobileSecurePayer.class.getSimpleName();
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	public interface PayCallback {
		/**
		 * @param exception
		 *            支付服务调用失败时的异常，否则为null
		 * @param result
		 *            支付服务返回的结果串
		 */
		void onAlipayResponse(Exception exception, String result);
	}

	public void pay(final String orderInfo, final Activity activity, final PayCallback callback) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection self = this;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = null;
						Exception exception = null;
						// Any failure of the remote call, including a binder that is not IAlixPay,
						// becomes the callback's exception with a null result.
						try {
							result = ((IAlixPay) service).Pay(orderInfo);
						} catch (Exception e) {
							exception = e;
						}
						activity.unbindService(self);
						callback.onAlipayResponse(exception, result);
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "onServiceDisconnected " + name);
			}
		};
		Intent intent = new Intent(IAlixPay.class.getName()).setPackage(ALIPAY_PACKAGE);
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			callback.onAlipayResponse(new IllegalStateException("cannot bind " + ALIPAY_PACKAGE), null);
		}
	}
}
