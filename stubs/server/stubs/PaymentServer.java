/*
 * Stand-in, not the real service: the payment server, with its sign-in and the 360 app server,
 * for the tests and the example. One in-memory JDK HttpServer on a free loopback port; it takes
 * a JSON body and answers {"status":..,"message":..,"data":{..}}. Billing stand-in: accounts start
 * with no coins, and only a test's own call (addCoins) adds some.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer implements HttpHandler {

	private static class Account {
		int id;
		String username;
		String password;
		int coins;
	}

	private final HttpServer server;
	private final String payTypes;
	private final Map<String, String> clients = new HashMap<>();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Set<String> partnerOrders = new HashSet<>();
	/** outOrderNumber -> amount */
	private final Map<String, Integer> orders = new HashMap<>();
	private final Set<String> usedQihooCodes = new HashSet<>();
	private final Map<String, String> qihooUsers = new HashMap<>();
	private int sequence = 1000;

	/** Recharge orders (step 2) by their order number, as asked. */
	public final Map<String, JSONObject> rechargeOrders = new LinkedHashMap<>();
	/** Card charges, as asked. */
	public final List<JSONObject> charges = new ArrayList<>();

	/**
	 * @param payTypes
	 *            the pay types it answers, such as "3,5,8"
	 */
	public PaymentServer(String payTypes) throws IOException {
		this.payTypes = payTypes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addClient(String clientId, String clientSecret) {
		clients.put(clientId, clientSecret);
	}

	/** @return the new account's id */
	public synchronized int addUser(String username, String password) {
		Account account = new Account();
		account.id = ++sequence;
		account.username = username;
		account.password = password;
		accounts.put(username, account);
		return account.id;
	}

	public synchronized void addCoins(int userId, int coins) {
		byId(userId).coins += coins;
	}

	public synchronized int coins(int userId) {
		return byId(userId).coins;
	}

	private Account byId(int userId) {
		for (Account account : accounts.values()) {
			if (account.id == userId) {
				return account;
			}
		}
		return null;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
		} catch (JSONException e) {
			answer = answer(400, "bad request");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, JSONObject req) {
		switch (path) {
		case "/payment":
			String partnerOrder = req.optInt("partnerId") + ":" + text(req, "orderNo");
			if (text(req, "orderNo").isEmpty()) {
				return answer(400, "orderNo is required");
			} else if (!partnerOrders.add(partnerOrder)) {
				return answer(400, "order number has exists");
			}
			String outOrderNumber = "XC" + (++sequence);
			orders.put(outOrderNumber, req.optInt("amount"));
			return answer(200, "ok", "payType", payTypes, "outOrderNumber", outOrderNumber);
		case "/order":
		case "/yee/charge":
			if (!orders.containsKey(text(req, "outOrderNo"))) {
				return answer(404, "unknown order");
			}
			String orderNumber = "R" + (++sequence);
			rechargeOrders.put(orderNumber, req);
			if (path.equals("/yee/charge")) {
				charges.add(req);
			}
			return answer(200, "ok", "orderNumber", orderNumber, "notifyUrl", url() + "/notify/" + orderNumber);
		case "/coins/pay":
			Integer amount = orders.get(text(req, "outOrderNo"));
			Account payer = byId(req.optInt("userId"));
			if (amount == null || payer == null) {
				return answer(404, "unknown order or user");
			} else if (payer.coins < amount) {
				return answer(601, "not enough coins");
			}
			payer.coins -= amount;
			return answer(200, "ok", "orderNumber", "R" + (++sequence));
		case "/login":
			Account account = accounts.get(text(req, "username"));
			String secret = clients.get(text(req, "client_id"));
			if (account == null || secret == null || !secret.equals(text(req, "client_secret"))
					|| !account.password.equals(text(req, "password"))) {
				return answer(401, "bad credentials");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, account);
			return answer(200, "ok", "access_token", token);
		case "/user":
			Account user = tokens.get(text(req, "access_token"));
			if (user == null) {
				return answer(401, "invalid token");
			}
			return answer(200, "ok", "id", user.id, "username", user.username, "coins", user.coins);
		case "/qihoo/token":
			String code = text(req, "code");
			if (code.isEmpty() || !usedQihooCodes.add(code)) {
				return answer(400, "invalid code");
			}
			String qihooToken = UUID.randomUUID().toString();
			qihooUsers.put(qihooToken, "360" + (++sequence));
			return answer(200, "ok", "access_token", qihooToken);
		case "/qihoo/user":
			String qihooUser = qihooUsers.get(text(req, "access_token"));
			return qihooUser == null ? answer(401, "invalid token") : answer(200, "ok", "id", qihooUser);
		default:
			return answer(404, "no such path: " + path);
		}
	}

	private static String text(JSONObject req, String name) {
		return req.isNull(name) ? "" : req.optString(name);
	}

	private static JSONObject answer(int status, String message, Object... dataKeysAndValues) {
		Map<String, Object> data = new LinkedHashMap<>();
		for (int i = 0; i + 1 < dataKeysAndValues.length; i += 2) {
			data.put((String) dataKeysAndValues[i], dataKeysAndValues[i + 1]);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		if (status == 200) {
			answer.put("data", new JSONObject(data));
		}
		return new JSONObject(answer);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
