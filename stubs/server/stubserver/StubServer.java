// Replacement for the shop's API server and a plain stand-in of WeChat's sign-in endpoint, JDK
// only, state in memory. HTTPS on 127.0.0.1:443, with the key in the javax.net.ssl.trustStore
// file, serves any /<shop>/dzd/api?method=... and /sns/oauth2/access_token. While down is set,
// the shop API drops each request unanswered, as a failed network would.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static boolean started;
	public static volatile boolean down;
	static final Map<String, String> pwds = new HashMap<>(); // phone -> password
	public static final Map<String, String> unionids = new HashMap<>(); // unionid -> phone
	public static final Map<String, String> smsCodes = new HashMap<>(); // phone -> code sent
	static final Set<String> checked = new HashSet<>(); // phones whose code was just checked
	private static final Random random = new Random();

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::shop);
		https.createContext("/sns/oauth2/access_token", StubServer::accessToken);
		https.start();
		started = true;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	static String json(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> e : map.entrySet()) {
			Object v = e.getValue();
			sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
			sb.append(v instanceof Map ? json((Map<String, ?>) v) : v instanceof Integer ? v
					: '"' + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		}
		return sb.append('}').toString();
	}

	static Map<String, Object> answer(int code, String msg, Object data) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("code", code);
		map.put("msg", msg);
		map.put("data", data == null ? "" : data);
		return map;
	}

	private static void send(HttpExchange ex, int status, Map<String, ?> body) throws IOException {
		byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void shop(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String method = form(ex.getRequestURI().getRawQuery()).get("method");
		String path = ex.getRequestURI().getPath();
		if (!path.endsWith("/dzd/api") || method == null) {
			send(ex, 404, answer(1, "not found", null));
			return;
		}
		Map<String, Object> answer;
		synchronized (StubServer.class) {
			answer = call(method, p, path.substring(0, path.length() - "/dzd/api".length()));
		}
		send(ex, 200, answer);
	}

	public static Map<String, Object> call(String method, Map<String, String> p, String shop) {
		String phone = p.getOrDefault("phone", "");
		String user = p.getOrDefault("username", "");
		switch (method) {
		case "get.sms.code":
			if (!phone.matches("1\\d{10}")) {
				return answer(1, "invalid phone", null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + p.getOrDefault("content", "{code}").replace("{code}", code));
			return answer(0, "ok", null);
		case "check.sms.code":
			if (!p.getOrDefault("code", "").equals(smsCodes.get(phone))) {
				return answer(1, "invalid code", null);
			}
			smsCodes.remove(phone);
			checked.add(phone);
			return answer(0, "ok", null);
		case "update.vip.user.pwd":
			boolean allowed = "true".equals(p.get("checkOldPwd"))
					? p.getOrDefault("pwd", "").equals(pwds.get(user)) : checked.remove(user);
			if (!allowed || !pwds.containsKey(user) || p.getOrDefault("newpwd", "").isEmpty()) {
				return answer(1, "update refused", null);
			}
			pwds.put(user, p.get("newpwd"));
			return answer(0, "ok", null);
		case "add.vip.user":
			if (pwds.containsKey(user)) {
				return answer(1, "user exists", null);
			}
			pwds.put(user, p.getOrDefault("pwd", ""));
			if (!p.getOrDefault("unionid", "").isEmpty()) {
				unionids.put(p.get("unionid"), user);
			}
			return answer(0, "ok", null);
		case "check.vip.user":
			String known = unionids.get(p.getOrDefault("unionid", ""));
			if (known == null && (user.isEmpty() || !p.getOrDefault("pwd", "").equals(pwds.get(user)))) {
				return answer(1, "invalid username or password", null);
			}
			return answer(0, "ok", member(known != null ? known : user, shop));
		default:
			return answer(1, "unknown method " + method, null);
		}
	}

	private static Map<String, String> member(String phone, String shop) {
		String id = String.valueOf(Math.abs(phone.hashCode()));
		String site = "http://api.shop.example" + shop;
		Map<String, String> data = new LinkedHashMap<>();
		data.put("autologinurl", site + "/dzd/autologin?memberid=" + id);
		data.put("logouturl", site + "/dzd/logout?memberid=" + id);
		data.put("nickname", phone);
		data.put("headerurl", site + "/dzd/header/" + id + ".png");
		data.put("memberid", id);
		data.put("membercode", "M" + id);
		data.put("dccucode", "D" + id);
		data.put("openid", digest("openid" + phone));
		data.put("vs_id", "VS" + id);
		data.put("mid", id);
		return data;
	}

	/**
	 * Any non-empty code is accepted, and the same code gives the same answer each time. The
	 * appid, secret and grant_type parameters are ignored. WeChat's endpoint checks them, accepts
	 * each code only once and also returns a refresh_token.
	 */
	private static void accessToken(HttpExchange ex) throws IOException {
		String code = form(ex.getRequestURI().getRawQuery()).getOrDefault("code", "");
		Map<String, Object> body = new LinkedHashMap<>();
		if (code.isEmpty()) {
			body.put("errcode", 40029);
			body.put("errmsg", "invalid code");
		} else {
			body.put("access_token", digest("token" + code));
			body.put("expires_in", 7200);
			// The openid and unionid are derived from the code alone, so each new code gives new
			// ones. WeChat gives the same user the same openid and unionid on every sign-in.
			body.put("openid", digest("openid" + code));
			body.put("scope", "snsapi_userinfo");
			body.put("unionid", digest("unionid" + code));
		}
		send(ex, 200, body);
	}

	// 28 characters derived from the text, the length of WeChat's openid and unionid
	static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder("o");
			for (int i = 0; sb.length() < 28; i++) {
				sb.append(String.format("%02x", hash[i]));
			}
			return sb.substring(0, 28);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
