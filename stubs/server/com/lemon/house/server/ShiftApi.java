// Part of the backend stand-in (see HotelServer): shift handover, the hotel report, check-in
// registrations and the staff accounts.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import static com.lemon.house.server.HotelServer.dbl;
import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.num;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.page;
import static com.lemon.house.server.HotelServer.str;

/**
 * Registers request handlers on the server s, and each one reads and changes the JSON lists and
 * objects that s holds, so a handover or account added by one call shows up in later calls.
 * openShift rebuilds the open shift on every call. It collects the order ids already named in the
 * hotel's handovers, then keeps the hotel's orders in state 7, 5 or 6 (kai), 5 or 6 (tui) or 2
 * (ding) that no handover names. Closing a shift stores those ids in a new handover and moves
 * shift.start to the close time, so the next openShift leaves those orders out.
 */
class ShiftApi {

	static void register(final HotelServer s) {

		// the open shift: orders not yet handed over in their category
		s.on(AppConstants.CURRENT_HANDOVER_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject shift = openShift(s, num(req, "hotelId"));
				JsonObject res = ok();
				res.addProperty("kaifang", shift.getAsJsonArray("kai").size());
				res.addProperty("tuifang", shift.getAsJsonArray("tui").size());
				res.addProperty("yuding", shift.getAsJsonArray("ding").size());
				JsonArray orderList = new JsonArray();
				orderList.addAll(shift.getAsJsonArray("kai"));
				orderList.addAll(shift.getAsJsonArray("ding"));
				res.add("orderList", orderList);
				return res;
			}
		});

		// closes the open shift as a handover of this person and starts a new one
		s.on(AppConstants.CREATE_HANDOVER_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject account = s.find("accounts", "id", str(req, "id"));
				if (account == null) {
					return fail("用户不存在");
				}
				int hotelId = num(account, "hotelId");
				JsonObject shift = openShift(s, hotelId);
				Date now = new Date();
				String end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now);
				JsonObject h = new JsonObject();
				h.addProperty("id", s.nextId("handovers"));
				h.addProperty("hid", hotelId);
				h.addProperty("hmid", num(account, "id"));
				h.addProperty("name", str(account, "reserveName"));
				h.addProperty("stime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + ".0");
				h.addProperty("workTime", str(s.data.getAsJsonObject("shift"), "start") + "至" + end);
				h.addProperty("kaifang", shift.getAsJsonArray("kai").size());
				h.addProperty("tuifang", shift.getAsJsonArray("tui").size());
				h.addProperty("yuding", shift.getAsJsonArray("ding").size());
				h.addProperty("kaiIds", ids(shift.getAsJsonArray("kai")));
				h.addProperty("tuiIds", ids(shift.getAsJsonArray("tui")));
				h.addProperty("dingIds", ids(shift.getAsJsonArray("ding")));
				JsonArray all = new JsonArray();
				all.addAll(shift.getAsJsonArray("kai"));
				all.addAll(shift.getAsJsonArray("ding"));
				h.addProperty("orderIds", ids(all));
				double app = 0;
				double manager = 0;
				for (JsonElement e : all) {
					JsonObject o = e.getAsJsonObject();
					if (num(o, "managerId") == 0) {
						app += dbl(o, "price");
					} else {
						manager += dbl(o, "price");
					}
				}
				h.addProperty("appMoney", Math.round(app * 100) / 100.0);
				h.addProperty("managerMoney", Math.round(manager * 100) / 100.0);
				s.list("handovers").add(h);
				s.data.getAsJsonObject("shift").addProperty("start", end);
				return ok();
			}
		});

		// the handovers of a month ("yyyy-MM"), the latest first
		s.on(AppConstants.HANDOVER_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("handovers")) {
					JsonObject h = e.getAsJsonObject();
					if (num(h, "hid") == num(req, "hid") && str(h, "stime").startsWith(str(req, "stime"))) {
						found.add(h);
					}
				}
				JsonArray latestFirst = new JsonArray();
				for (int i = found.size() - 1; i >= 0; i--) {
					latestFirst.add(found.get(i));
				}
				JsonObject res = ok();
				res.add("successors", page(latestFirst, req));
				return res;
			}
		});

		// orders by a comma list of ids, in the order of the list
		s.on(AppConstants.ORDER_BY_ID_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray found = new JsonArray();
				for (String id : str(req, "orderIds").split(",")) {
					for (JsonElement e : s.list("orders")) {
						if (!id.trim().isEmpty() && str(e.getAsJsonObject(), "id").equals(id.trim())) {
							found.add(OrderApi.view(s, e.getAsJsonObject()));
						}
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// the report of a period: totals, one row per day for platform and front-desk orders, the bill
		s.on(AppConstants.ORDER_MONEY_TOTAL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				String begin = str(req, "beginDate");
				String end = str(req, "endDate");
				if (begin.isEmpty() || end.isEmpty()) {
					return fail("请选择日期");
				}
				TreeMap<String, JsonObject> appDays = new TreeMap<String, JsonObject>();
				TreeMap<String, JsonObject> managerDays = new TreeMap<String, JsonObject>();
				StringBuilder bill = new StringBuilder("订单号,入住日期,房间,来源,金额\n");
				for (JsonElement e : s.list("orders")) {
					JsonObject o = e.getAsJsonObject();
					String day = str(o, "inTime").length() >= 10 ? str(o, "inTime").substring(0, 10) : "";
					if (!sold(o) || !ofHotel(o, num(req, "hotelId")) || day.compareTo(begin) < 0 || day.compareTo(end) > 0) {
						continue;
					}
					boolean app = num(o, "managerId") == 0;
					JsonObject row = (app ? appDays : managerDays).get(day);
					if (row == null) {
						row = new JsonObject();
						row.addProperty("orderDate", day);
						row.addProperty("orderCount", 0);
						row.addProperty("originalPriceSum", 0.0);
						row.addProperty("priceSum", 0.0);
						row.addProperty("roomIds", "");
						(app ? appDays : managerDays).put(day, row);
					}
					double original = dbl(o, "oldPrice") > 0 ? dbl(o, "oldPrice") : dbl(o, "price");
					row.addProperty("orderCount", num(row, "orderCount") + 1);
					row.addProperty("originalPriceSum", dbl(row, "originalPriceSum") + original);
					row.addProperty("priceSum", dbl(row, "priceSum") + dbl(o, "price"));
					row.addProperty("roomIds", (str(row, "roomIds").isEmpty() ? "" : str(row, "roomIds") + ",") + str(o, "roomId"));
					bill.append(str(o, "orderId")).append(',').append(day).append(',').append(str(o, "roomName"))
							.append(',').append(app ? "平台" : "前台").append(',').append(money(dbl(o, "price"))).append('\n');
				}
				int appCount = 0;
				int managerCount = 0;
				double appTotal = 0;
				double managerTotal = 0;
				JsonArray appList = new JsonArray();
				JsonArray managerList = new JsonArray();
				for (JsonObject row : appDays.values()) {
					appCount += num(row, "orderCount");
					appTotal += dbl(row, "originalPriceSum");
					appList.add(moneyRow(row));
				}
				for (JsonObject row : managerDays.values()) {
					managerCount += num(row, "orderCount");
					managerTotal += dbl(row, "priceSum");
					managerList.add(moneyRow(row));
				}
				double rate = s.data.get("commission").getAsDouble();
				int count = appCount + managerCount;
				JsonObject total = new JsonObject();
				total.addProperty("appOrderCount", "" + appCount);
				total.addProperty("managerOrderCount", "" + managerCount);
				total.addProperty("appTotalOrderPrice", money(appTotal));
				total.addProperty("managerTotalOrderPrice", money(managerTotal));
				total.addProperty("appMoneyLemon", money(appTotal * rate));
				total.addProperty("appMoneyHotel", money(appTotal - appTotal * rate));
				total.addProperty("managerMoneyLemon", money(0));
				total.addProperty("managerMoneyHotel", money(managerTotal));
				total.addProperty("appOrderRate", String.format(Locale.US, "%.4f", count == 0 ? 0.0 : appCount / (double) count));
				total.addProperty("managerOrderRate", String.format(Locale.US, "%.4f", count == 0 ? 0.0 : managerCount / (double) count));
				JsonObject res = ok();
				res.add("total", total);
				res.add("appList", appList);
				res.add("managerList", managerList);
				if (count > 0) {
					String path = "/files/bill_" + begin + "_" + end + ".csv";
					s.file(path, bill.toString().getBytes(StandardCharsets.UTF_8));
					res.addProperty("fileUrl", s.baseUrl() + path);
				}
				return res;
			}
		});

		// check-in registrations of the hotel, the latest first
		s.on(AppConstants.CARD_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray found = new JsonArray();
				JsonArray all = s.list("registrations");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (num(all.get(i).getAsJsonObject(), "hotelId") == num(req, "hotelId")) {
						found.add(all.get(i));
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// a registration reported: its state changes, and the hotel's count of pending ones goes down
		s.on(AppConstants.CARD_UPDATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject card = s.find("registrations", "id", str(req, "id"));
				if (card == null) {
					return fail("报备记录不存在");
				}
				JsonObject hotel = s.data.getAsJsonObject("hotel");
				if (num(card, "state") == 1 && num(req, "state") != 1) {
					hotel.addProperty("baobeiNum", Math.max(0, num(hotel, "baobeiNum") - 1));
				}
				card.addProperty("state", num(req, "state"));
				return ok();
			}
		});

		// the hotel's staff of one department (0 = all)
		s.on(AppConstants.ACCOUNT_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("accounts")) {
					JsonObject a = e.getAsJsonObject();
					if (num(a, "hotelId") == num(req, "hotelId") && (num(req, "depId") == 0 || num(a, "departId") == num(req, "depId"))) {
						found.add(staff(a));
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// a staff member added; with login on (state 1) the account can log in with its user name
		s.on(AppConstants.CREATE_ACCOUNT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (str(req, "reserveName").isEmpty() || str(req, "phone").isEmpty()) {
					return fail("请填写姓名和手机号");
				}
				if (num(req, "state") == 1 && (str(req, "userName").isEmpty() || str(req, "passWord").isEmpty())) {
					return fail("请填写用户名和密码");
				}
				if (!str(req, "userName").isEmpty() && s.find("accounts", "userName", str(req, "userName")) != null) {
					return fail("用户名已存在");
				}
				JsonObject a = new JsonObject();
				a.addProperty("id", s.nextId("accounts"));
				a.addProperty("userName", str(req, "userName"));
				a.addProperty("password", str(req, "passWord"));
				a.addProperty("hotelId", num(req, "hotelId"));
				a.addProperty("roleId", roleFor(num(req, "isdefault")));
				apply(s, a, req);
				s.list("accounts").add(a);
				return ok();
			}
		});

		// a staff member changed (the staff form), or assigned to a room (flag 1 with roomId)
		s.on(AppConstants.UPDATE_ACCOUNT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject a = s.find("accounts", "id", str(req, "id"));
				if (a == null || num(a, "hotelId") != num(req, "hotelId")) {
					return fail("员工不存在");
				}
				if (num(req, "pwd") == 2 && !str(req, "userName").isEmpty()) {
					JsonObject same = s.find("accounts", "userName", str(req, "userName"));
					if (same != null && same != a) {
						return fail("用户名已存在");
					}
					a.addProperty("userName", str(req, "userName"));
					a.addProperty("password", str(req, "passWord"));
				}
				if (num(a, "roleId") != 1 && req.has("isdefault")) {
					a.addProperty("roleId", roleFor(num(req, "isdefault")));
				}
				apply(s, a, req);
				return ok();
			}
		});

		// a staff member removed: the account can no longer log in
		s.on(AppConstants.REMOVE_ACCOUNT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject a = s.find("accounts", "id", str(req, "id"));
				if (a == null || num(a, "hotelId") != num(req, "hotelId")) {
					return fail("员工不存在");
				}
				s.list("accounts").remove(a);
				return ok();
			}
		});
	}

	/** The orders of the open shift of a hotel: checked in (kai), checked out (tui), booked (ding). */
	static JsonObject openShift(HotelServer s, int hotelId) {
		Set<String> kaiDone = new HashSet<String>();
		Set<String> tuiDone = new HashSet<String>();
		Set<String> dingDone = new HashSet<String>();
		for (JsonElement e : s.list("handovers")) {
			JsonObject h = e.getAsJsonObject();
			if (num(h, "hid") == hotelId) {
				split(str(h, "kaiIds"), kaiDone);
				split(str(h, "tuiIds"), tuiDone);
				split(str(h, "dingIds"), dingDone);
			}
		}
		JsonArray kai = new JsonArray();
		JsonArray tui = new JsonArray();
		JsonArray ding = new JsonArray();
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			int state = num(o, "orderState");
			String id = str(o, "id");
			if (!ofHotel(o, hotelId)) {
				continue;
			}
			if ((state == 7 || state == 5 || state == 6) && !kaiDone.contains(id)) {
				kai.add(o);
			}
			if ((state == 5 || state == 6) && !tuiDone.contains(id)) {
				tui.add(o);
			}
			if (state == 2 && !dingDone.contains(id)) {
				ding.add(o);
			}
		}
		JsonObject shift = new JsonObject();
		shift.add("kai", kai);
		shift.add("tui", tui);
		shift.add("ding", ding);
		return shift;
	}

	/** An order of the hotel (an order that names no hotel belongs to every one). */
	static boolean ofHotel(JsonObject order, int hotelId) {
		return !order.has("hotelId") || num(order, "hotelId") == hotelId;
	}

	/** Booked, in the house or checked out: an order that was sold. */
	static boolean sold(JsonObject order) {
		int state = num(order, "orderState");
		return state == 2 || state == 7 || state == 5 || state == 6;
	}

	/** The staff form's fields onto an account (departments are kept as departId). */
	static void apply(HotelServer s, JsonObject a, JsonObject req) {
		if (req.has("depId")) {
			a.addProperty("departId", num(req, "depId"));
		}
		for (String key : new String[] {"reserveName", "phone"}) {
			if (req.has(key)) {
				a.addProperty(key, str(req, key));
			}
		}
		for (String key : new String[] {"state", "qiantai", "kefang", "isdefault", "flag"}) {
			if (req.has(key)) {
				a.addProperty(key, num(req, key));
			}
		}
		if (num(req, "flag") == 1 && req.has("roomId")) {
			a.addProperty("roomId", str(req, "roomId"));
			JsonObject room = s.find("rooms", "id", str(req, "roomId"));
			if (room != null) {
				room.addProperty("roomHead", str(a, "reserveName"));
				room.addProperty("roomHeadPhone", str(a, "phone"));
			}
		} else if (req.has("roomId")) {
			a.addProperty("roomId", str(req, "roomId"));
		}
	}

	/** Staff without a manager's mark (isdefault 4) get the plain staff role 2; managers role 3. */
	static int roleFor(int isdefault) {
		return isdefault == 2 || isdefault == 3 || isdefault == 5 ? 3 : 2;
	}

	/** An account as HotelManagerEntity reads it; the password only in the form a login sends it. */
	static JsonObject staff(JsonObject account) {
		JsonObject m = AccountApi.user(account);
		m.addProperty("depId", num(account, "departId"));
		if (!str(account, "password").isEmpty()) {
			m.addProperty("passWord", PasswordUtil.encrypt(str(account, "password")));
		}
		return m;
	}

	static JsonObject moneyRow(JsonObject row) {
		JsonObject out = row.deepCopy();
		out.addProperty("orderCount", "" + num(row, "orderCount"));
		out.addProperty("originalPriceSum", money(dbl(row, "originalPriceSum")));
		out.addProperty("priceSum", money(dbl(row, "priceSum")));
		return out;
	}

	static String ids(JsonArray orders) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : orders) {
			ids.add(str(e.getAsJsonObject(), "id"));
		}
		return String.join(",", ids);
	}

	static void split(String ids, Set<String> into) {
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				into.add(id.trim());
			}
		}
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
