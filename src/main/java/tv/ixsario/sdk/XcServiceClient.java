/*
 * Talks to the payment server. request turns alternating keys and values into a JSON object, posts
 * it to the address read from the system property on each call, and parses the reply as JSON. post
 * does the raw HTTP exchange with fixed timeouts. getUserBasicInfo builds on request and maps the
 * reply to a user, an UnauthorizedException or an IllegalStateException.
 */
package tv.ixsario.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问小葱支付服务器（HTTP，JSON应答）
 */
public class XcServiceClient {

	/**
	 * 支付服务器地址的设置项，每次请求时读取
	 */
	public static final String SERVER_PROPERTY = "ixsario.server";
	private static final String DEFAULT_SERVER = "http://localhost:8080";

	/**
	 * 获取已登录用户的信息
	 * 
	 * @throws UnauthorizedException
	 *             服务器拒绝了令牌
	 */
	public static UserBasicInfo getUserBasicInfo(String accessToken) {
		JSONObject resp;
		try {
			resp = request("/user", "access_token", accessToken);
		} catch (NetworkException e) {
			throw new IllegalStateException(e);
		}
		int status = resp.optInt("status");
		JSONObject data = resp.optJSONObject("data");
		if (status == 401) {
			throw new UnauthorizedException(resp.optString("message"));
		} else if (status != 200 || data == null) {
			throw new IllegalStateException("user info: " + status);
		}
		// has is checked first because optInt returns 0 for a missing field, which would look like
		// an empty balance.
		Integer coins = data.has("coins") ? data.optInt("coins") : null;
		return new UserBasicInfo(data.optInt("id"), data.optString("username"), coins);
	}

	/**
	 * 向支付服务器POST参数（键、值交替），返回应答的JSON
	 */
	public static JSONObject request(String path, Object... keysAndValues) throws NetworkException {
		Map<String, Object> params = new HashMap<String, Object>();
		// A trailing key without a value is dropped, e.g. ("a", 1, "b") gives {a:1}. A repeated
		// key keeps its last value. Keys must be Strings or the cast throws.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path;
		String answer;
		try {
			answer = post(url, new JSONObject(params).toString());
		} catch (IOException e) {
			throw new NetworkException(e);
		}
		try {
			return new JSONObject(answer);
		} catch (JSONException e) {
			throw new IllegalStateException("not JSON: " + answer, e);
		}
	}

	/**
	 * POST请求，返回应答的内容
	 */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// getInputStream throws IOException for error statuses such as 404 or 500, so only
			// successful replies are read as text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			XcUtils.copyStream(in, answer);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
