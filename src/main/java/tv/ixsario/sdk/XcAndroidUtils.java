/*
 * Android helpers: an online check through ConnectivityManager, and thin wrappers over an
 * activity's managed dialogs.
 */
package tv.ixsario.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Android相关的工具方法
 */
public class XcAndroidUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 显示Activity在onCreateDialog(int, Bundle)中创建的对话框
	 */
	public static void showActivityDialog(Activity activity, int id) {
		activity.showDialog(id);
	}

	/**
	 * 关闭Activity的对话框，对话框未显示时什么也不做
	 */
	public static void dismissActivityDialog(Activity activity, int id) {
		// removeDialog also discards the dialog, so the next showActivityDialog builds it again
		// through onCreateDialog.
		activity.removeDialog(id);
	}
}
