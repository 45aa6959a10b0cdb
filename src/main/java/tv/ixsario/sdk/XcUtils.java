/*
 * Plain Java helpers: splitting a separated number list into ints, null-safe trimming, a mobile
 * number check, and stream copying.
 */
package tv.ixsario.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * 与Android无关的工具方法
 */
public class XcUtils {

	/**
	 * "3,5,8" -> {3,5,8}
	 */
	public static int[] stringToInts(String value, String separator) {
		if (value == null || value.trim().isEmpty()) {
			return new int[0];
		}
		// Pattern.quote makes the separator literal, so "." or "|" split as plain text. An empty
		// or non-numeric part throws NumberFormatException, e.g. "3,,5".
		String[] parts = value.split(Pattern.quote(separator));
		int[] ints = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ints[i] = Integer.parseInt(parts[i].trim());
		}
		return ints;
	}

	public static String trimToEmpty(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isMobile(String value) {
		return value != null && value.matches("1\\d{10}");
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// Flushes but closes neither stream; the caller owns closing them.
		out.flush();
	}
}
