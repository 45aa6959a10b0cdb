/*
 * Posts a body to a URL through the payment-server client after checking that the device is
 * online, and downloads a URL into a local file.
 */
package com.ixsario.sdk.pay.ali;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.ixsario.sdk.XcAndroidUtils;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.XcUtils;

/**
 * 支付宝插件升级检查和下载用的网络访问
 */
class NetworkManager {
	private final Context context;

	NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * POST body到url，返回应答的内容
	 */
	String SendAndWaitResponse(String body, String url) throws IOException {
		if (!XcAndroidUtils.isOnline(context)) {
			throw new IOException("offline");
		}
		return XcServiceClient.post(url, body);
	}

	/**
	 * 下载url到文件path
	 */
	boolean urlDownloadToFile(Context context, String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 returns false without opening the file; errors while
			// connecting or copying propagate as IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			try {
				XcUtils.copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}
}
