/*
 * Runs the chmod command on a path and waits for it to finish; any failure is only logged.
 */
package com.ixsario.sdk.pay.ali;

import android.util.Log;

class BaseHelper {
	private static final String TAG = BaseHelper.class.getSimpleName();

	/**
	 * 修改文件权限，如chmod("644", path)
	 */
	static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Log.e(TAG, "chmod", e);
		}
	}
}
