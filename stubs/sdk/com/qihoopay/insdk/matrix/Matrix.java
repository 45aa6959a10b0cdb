/*
 * Stand-in, not the real 360 SDK: starts the stand-in ContainerActivity, which answers
 * the callback, and reads the app key from the manifest's meta-data.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static IDispatcherCallback pendingCallback;

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		pendingCallback = callback;
		context.startActivity(intent);
	}

	/**
	 * The callback of the last invokeActivity, handed over once.
	 */
	public static IDispatcherCallback takeCallback() {
		IDispatcherCallback callback = pendingCallback;
		pendingCallback = null;
		return callback;
	}

	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
