// Stand-in for the hotel backend that the app talks to (the real one can't be had here): a small
// working replacement on the JDK's HTTP server, listening on 127.0.0.1. Each URL constant of
// AppConstants that the app sends has one handler; the handlers work on one state, loaded from
// data.json beside this file and changed by every call. Requests are POSTs of one JSON body, plain
// or {"mwh": AesCipher text}; an encrypted request gets its answer back encrypted the same way.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.house.manager.util.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HotelServer {

	/** One endpoint: takes the request's JSON and returns the answer's JSON. */
	public interface Api {
		JsonObject call(JsonObject req) throws Exception;
	}

	private static HotelServer shared;

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> plainAnswers = new HashSet<String>();
	/** The whole state: hotel, accounts, rooms, orders, bills ... (see data.json). */
	public JsonObject data;
	/** While set, an encrypted answer's mwh can't be decrypted (a reply garbled on its way). */
	public volatile boolean unreadable;
	private volatile String down;

	/** Starts on the port (0: a free one) and points the app's settings (kypt.server, kypt.help) at it. */
	public HotelServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		// the app builds its URLs from these settings when AppConstants loads, so they come first
		System.setProperty("kypt.server", baseUrl());
		System.setProperty("kypt.help", baseUrl());
		AccountApi.register(this);
		KeFangApi.register(this);
		BookingApi.register(this);
		FinanceApi.register(this);
		HomeApi.register(this);
		OrderApi.register(this);
		ShiftApi.register(this);
		http.start();
	}

	/**
	 * The server of this JVM, started on a free port the first time. Its state is set back to data.json.
	 */
	public static synchronized HotelServer shared() throws IOException {
		if (shared == null) {
			shared = new HotelServer(0);
		} else {
			shared.reset();
		}
		return shared;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the state back to the data file. */
	public void reset() {
		InputStream in = HotelServer.class.getResourceAsStream("data.json");
		data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		unreadable = false;
		down = null;
	}

	/** Calls of this URL (only its path counts; null: none) fail as over a broken network (503), until reset(). */
	public void down(String url) {
		down = url == null ? null : URI.create(url).getPath();
	}

	/** Registers the handler of one of the app's URL constants (only its path counts). */
	public void on(String url, Api api) {
		apis.put(URI.create(url).getPath(), api);
	}

	/** The answer of this URL stays plain even when its request came encrypted (the screen reads it so). */
	public void plain(String url) {
		plainAnswers.add(URI.create(url).getPath());
	}

	/** Serves a file (the update package, a help page, a picture) under a path (with its query, if it has one). */
	public void file(String path, byte[] content) {
		files.put(path, content);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex.getRequestURI().getQuery() != null && files.containsKey(path + "?" + ex.getRequestURI().getQuery())) {
			path = path + "?" + ex.getRequestURI().getQuery();
		}
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (path.equals(down)) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		} else if (files.containsKey(path)) {
			out = files.get(path);
			type = path.contains(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		} else if (apis.containsKey(path)) {
			out = answer(apis.get(path), plainAnswers.contains(path), new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(Api api, boolean plain, String body) {
		try {
			JsonObject req = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
			boolean encrypted = req.has("mwh");
			if (encrypted) {
				req = new JsonParser().parse(AesCipher.getInstance().decrypt(req.get("mwh").getAsString())).getAsJsonObject();
			}
			JsonObject res;
			synchronized (this) {
				res = api.call(req);
			}
			if (!encrypted || plain) {
				return res.toString();
			}
			JsonObject outer = ok();
			outer.addProperty("mwh", unreadable ? "x" : AesCipher.getInstance().encrypt(res.toString()));
			return outer.toString();
		} catch (Exception e) {
			return fail("服务器错误：" + e).toString();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ---- helpers for the handlers ----

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", 200);
		o.addProperty("text", "操作成功");
		return o;
	}

	public static JsonObject fail(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 400);
		o.addProperty("text", text);
		return o;
	}

	public JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first element of the named list whose key has the given value, or null. */
	public JsonObject find(String name, String key, String value) {
		for (JsonElement e : list(name)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The next free id of the named list. */
	public int nextId(String name) {
		int max = 0;
		for (JsonElement e : list(name)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		}
		return max + 1;
	}

	/** The answer of a login of this account (the app saves it with AppUtils.saveLoginInfo). */
	public JsonObject loginAnswer(JsonObject account) {
		return AccountApi.loginAnswer(this, account);
	}

	/** The number of orders in an orderState (7 in the house, 2 booked). */
	public int countOrders(int state) {
		int n = 0;
		for (JsonElement e : list("orders")) {
			n += e.getAsJsonObject().get("orderState").getAsInt() == state ? 1 : 0;
		}
		return n;
	}

	/** The given page (1-based) of a list. */
	public static JsonArray page(JsonArray all, JsonObject req) {
		int pageNo = req.has("pageNo") ? req.get("pageNo").getAsInt() : 1;
		int pageSize = req.has("pageSize") ? req.get("pageSize").getAsInt() : all.size();
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	public static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A number, given as a JSON number or as text; 0 when absent. */
	public static int num(JsonObject o, String key) {
		return str(o, key).isEmpty() ? 0 : (int) Double.parseDouble(str(o, key));
	}

	public static double dbl(JsonObject o, String key) {
		return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
	}
}
