/*
 * Static helpers that detect the Alipay app and prepare its installer package. A bundled APK asset
 * is copied into the cache directory, and its version is sent as JSON to an upgrade endpoint. If
 * the reply asks for an update, the newer package is downloaded over the same cache file. The
 * resulting path, or null, is what AliPayActivity hands to installUpgrade, which opens the system
 * package installer on it.
 */
package com.ixsario.sdk.pay.ali;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.XcUtils;

class AlipayServiceHelper {
	private static final String TAG = AlipayServiceHelper.class.getSimpleName();

	private static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
	private static final String ALIPAY_APK_TMP_NAME = "alipay_plugin_tmp.apk";
	private static final String CHECK_UPGRADE_ENDPOINT = "https://msp.alipay.com/x.htm";

	/**
	 * Scans every installed package and returns true on the first case-insensitive name match.
	 */
	static boolean isAlipayAppExisted(Context context) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				return true;
			}
		}
		return false;
	}

	static String getInstalPath(Context context) {
		// assuming this is a blocking method
		// copy internal apk to cache directory and check if upgrading is
		// required
		String apkPath;
		try {
			// Returns null only when the copy throws or a requested download fails; a failed
			// upgrade check still returns the bundled copy.
			apkPath = copyApkToCache(context);
		} catch (IOException e) {
			Log.e(TAG, "copyApkToCache", e);
			return null;
		}

		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null for an unparsable file, and checkUpgrade then treats
		// the resulting exception as no update.
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_META_DATA);

		String upgradedApkDownLink = checkUpgrade(context, pkgInfo);
		Log.i(TAG, "\u59ab\ufffd\u93cc\u30e6\u656e\u6d60\u6a3a\u7582\u93c2\u626e\u5897\u93c8\ue10a\u7d30" + upgradedApkDownLink);
		// The download is attempted only when the check returned a link.
		if (upgradedApkDownLink != null
				&& !downloadAlipayApk(context, upgradedApkDownLink, apkPath)) {
			return null;
		}
		return apkPath;
	}

	private static String copyApkToCache(Context context) throws IOException {
		File cacheDir = context.getCacheDir();
		File cacheFile = new File(cacheDir, ALIPAY_APK_TMP_NAME);
		if (!cacheFile.exists()) {
			// FileOutputStream truncates the file, so each call overwrites any earlier copy.
			cacheFile.createNewFile();
		}
		String cachePath = cacheFile.getAbsolutePath();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(ALIPAY_PLUGIN_NAME);
			os = new FileOutputStream(cachePath);
			XcUtils.copyStream(is, os);
		} finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
		return cachePath;
	}

	private static String checkUpgrade(Context context,
			PackageInfo packageInfo) {
		JSONObject resp;
		try {
			// Returns updateUrl only when needUpdate equals "true" ignoring case; any exception,
			// including a missing key, counts as no update.
			resp = sendCheckUpgradeRequest(context, packageInfo.versionName);
			if (resp.getString("needUpdate").equalsIgnoreCase(
					"true")) {
				return resp.getString("updateUrl");
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "checkUpgrade", e);
		}
		return null;
	}

	private static JSONObject sendCheckUpgradeRequest(Context context,
			String versionName) throws JSONException, IOException {
		JSONObject req = new JSONObject();
		// Builds {"action":"update","data":{"platform":"android","version":..., "partner":""}} and
		// parses the endpoint's reply as JSON.
		req.put(AlixDefine.action, AlixDefine.actionUpdate);
		JSONObject data = new JSONObject();
		data.put(AlixDefine.platform, "android");
		data.put(AlixDefine.VERSION, versionName);
		data.put(AlixDefine.partner, "");

		req.put(AlixDefine.data, data);
		NetworkManager nM = new NetworkManager(context);
		String response = nM.SendAndWaitResponse(req.toString(),
				CHECK_UPGRADE_ENDPOINT);
		return new JSONObject(response);
	}

	private static boolean downloadAlipayApk(Context context, String url,
			String apkPath) {
		try {
			NetworkManager nM = new NetworkManager(context);
			// Writes to apkPath, replacing the bundled copy in the cache.
			return nM.urlDownloadToFile(context, url, apkPath);
		} catch (IOException e) {
			Log.e(TAG, "downloadApk", e);
		}
		return false;
	}

	static void installUpgrade(Context context, String cachePath) {
		// Mode 644 makes the file in this app's private cache readable by the installer, which
		// runs as another app.
		BaseHelper.chmod("644", cachePath);
		Intent intent = new Intent(
				android.content.Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.parse("file://" + cachePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
