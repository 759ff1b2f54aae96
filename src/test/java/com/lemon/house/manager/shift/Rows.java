package com.lemon.house.manager.shift;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.house.server.HotelServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Steps shared by this area's tests: list rows as text, orders in the server's state, plain requests. */
final class Rows {

	private Rows() {
	}

	/** Each row of the list as the texts of the given views, joined by "|". */
	static List<String> of(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(row(adapter.getView(i, null, list), ids));
		}
		return rows;
	}

	static String row(View row, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Sets the server's orders to these (OrderEntity shape). */
	static void orders(HotelServer s, JsonObject... orders) {
		JsonArray list = new JsonArray();
		for (JsonObject o : orders) {
			list.add(o);
		}
		s.data.add("orders", list);
	}

	static JsonObject order(int id, int state, int thirdId, int managerId, double price, String inTime) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("orderId", "NO" + id);
		o.addProperty("hotelId", 1);
		o.addProperty("roomId", 1);
		o.addProperty("roomName", "大床房");
		o.addProperty("orderState", state);
		o.addProperty("thirdId", thirdId);
		o.addProperty("managerId", managerId);
		o.addProperty("price", price);
		o.addProperty("yuanPrice", price);
		o.addProperty("inTime", inTime);
		o.addProperty("outTime", inTime);
		return o;
	}

	/** A request to the server as the app sends it (a raw JSON body). */
	static JsonObject post(String url, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JsonParser().parse(get(c.getInputStream())).getAsJsonObject();
	}

	static String get(InputStream in) {
		try (Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return sc.hasNext() ? sc.next() : "";
		}
	}
}
