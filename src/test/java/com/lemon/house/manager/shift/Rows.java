/*
 * Helpers for the shift and report tests: they read a list as "|"-joined cell texts, build order
 * records in the JSON shape of OrderEntity, replace the server's orders array, and make plain HTTP
 * calls. order() and orders() prepare the data before a screen is built, and of() and text() read
 * the screen back for the test's assertions.
 */
package com.lemon.house.manager.shift;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.house.server.HotelServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Steps shared by this area's tests. */
final class Rows {

	private Rows() {
	}

	static List<String> of(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		// A list whose adapter is still null yields an empty result instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				// Each row is made fresh from the adapter with no view to recycle. Rows outside
				// the visible area are therefore read as well, and each row's texts are joined in
				// the order of the ids given.
				sb.append(sb.length() > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void orders(HotelServer s, JsonObject... orders) {
		JsonArray list = new JsonArray();
		for (JsonObject o : orders) {
			list.add(o);
		}
		// Replaces the server's whole orders array, so only the orders passed here exist
		// afterwards.
		s.data.add("orders", list);
	}

	/** An order (OrderEntity shape) of hotel 1, room 大床房. */
	static JsonObject order(int id, int state, int thirdId, int managerId, double price, String inTime) {
		// Gson's JsonParser accepts this loose form, with bare keys and single quotes. The price
		// fills both price and yuanPrice, and inTime fills both inTime and outTime. Each caller
		// overrides a field afterwards where it needs them to differ.
		return json(String.format("{id:%d,orderId:'NO%d',hotelId:1,roomId:1,roomName:'大床房',orderState:%d,thirdId:%d,managerId:%d,"
				+ "price:%s,yuanPrice:%s,inTime:'%s',outTime:'%s'}", id, id, state, thirdId, managerId, price, price, inTime, inTime));
	}

	static JsonObject json(String text) {
		return new JsonParser().parse(text).getAsJsonObject();
	}

	static JsonObject post(String url, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sending output turns the HttpURLConnection's request into a POST that carries the JSON
		// body as UTF-8.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return json(get(c.getInputStream()));
	}

	static String get(InputStream in) {
		// The delimiter \A matches only at the start of input, so next() returns the whole stream
		// as one string. An empty stream makes next() throw NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
