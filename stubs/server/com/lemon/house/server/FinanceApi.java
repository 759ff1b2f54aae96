// Part of the backend stand-in (see HotelServer): the hotel's bills, balance, ledger and
// withdrawals; the merchants (suppliers of the goods in the rooms) with their login, ledger, goods,
// month report, rooms and withdrawals. A balance is the ledger's income less its refunds and
// withdrawals; a merchant's by-day goods earn their daily return on the first request of each day.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import static com.lemon.house.server.HotelServer.dbl;
import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.num;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.page;
import static com.lemon.house.server.HotelServer.str;

class FinanceApi {

	static void register(final HotelServer s) {

		s.on(AppConstants.BILL_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject res = ok();
				res.add("datas", page(newestFirst(rows(s, "bills", "hotelId", str(req, "hotelId")), "createTime"), req).deepCopy());
				return res;
			}
		});

		// opening a bill marks it read; the hotel's count of unread bills drops on the first reading
		s.on(AppConstants.BILL_DETAIL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject bill = s.find("bills", "id", str(req, "id"));
				if (bill == null) {
					return fail("账单不存在");
				}
				if (num(bill, "mark") == 0) {
					bill.addProperty("mark", 1);
					JsonObject hotel = s.data.getAsJsonObject("hotel");
					hotel.addProperty("billNum", Math.max(0, num(hotel, "billNum") - 1));
				}
				JsonObject res = ok();
				res.add("data", bill.deepCopy());
				return res;
			}
		});

		// the hotel confirms a bill that awaits its confirmation (2 → 3)
		s.on(AppConstants.BILL_STATE_UPDATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject bill = s.find("bills", "id", str(req, "id"));
				if (bill == null) {
					return fail("账单不存在");
				}
				if (num(bill, "billState") != 2 || num(req, "billState") != 3) {
					return fail("该账单不能确认");
				}
				bill.addProperty("billState", 3);
				return ok();
			}
		});

		s.on(AppConstants.MANAGER_ACCOUNT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject hotel = hotel(s, req);
				if (hotel == null) {
					return fail("酒店不存在");
				}
				JsonObject data = hotel.deepCopy();
				data.addProperty("totalProfit", balance(rows(s, "profits", "hotelId", str(hotel, "id"))));
				JsonObject res = ok();
				res.add("data", data);
				return res;
			}
		});

		// the ledger, newest first: all rows, or one kind (state 2 guest income, 1 front-desk income,
		// 3 withdrawals; type 2 with state 1 refunds), with the totals of each kind
		s.on(AppConstants.MANAGER_ACCOUNT_DETAIL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				double app = 0;
				double manager = 0;
				double zhichu = 0;
				double tixian = 0;
				JsonArray hits = new JsonArray();
				for (JsonElement e : newestFirst(rows(s, "profits", "hotelId", str(req, "hotelId")), "time")) {
					JsonObject r = e.getAsJsonObject();
					int type = num(r, "type");
					int state = num(r, "state");
					double p = dbl(r, "profit");
					if (type == 1) {
						app += state == 2 ? p : 0;
						manager += state == 2 ? 0 : p;
					} else {
						tixian += state == 3 ? p : 0;
						zhichu += state == 3 ? 0 : p;
					}
					if (!req.has("state") || state == num(req, "state")
							&& (req.has("type") ? type == num(req, "type") : type == 1 || state == 3)) {
						hits.add(r);
					}
				}
				JsonObject res = ok();
				res.addProperty("app", round(app));
				res.addProperty("manager", round(manager));
				res.addProperty("zhichu", round(zhichu));
				res.addProperty("tixian", round(tixian));
				res.add("datas", page(hits, req).deepCopy());
				return res;
			}
		});

		s.on(AppConstants.MANAGER_WITHDRAW_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject hotel = hotel(s, req);
				if (hotel == null) {
					return fail("酒店不存在");
				}
				return withdraw(s, "profits", "hotelId", hotel, 3, req);
			}
		});

		s.on(AppConstants.MERCHANT_LOGIN_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) throws Exception {
				JsonObject m = s.find("merchants", "userName", str(req, "userName"));
				if (m == null) {
					return fail("用户不存在");
				}
				if (!PasswordUtil.encrypt(str(m, "password")).equals(str(req, "passWord"))) {
					return fail("密码错误");
				}
				if (num(m, "state") != 0) {
					return fail("账号已停用");
				}
				return merchantAnswer(s, m);
			}
		});

		// a merchant withdrawal stays in processing (state 1) until the platform pays it out
		s.on(AppConstants.MERCHANT_WITHDRAW_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject m = s.find("merchants", "id", str(req, "merchantId"));
				if (m == null) {
					return fail("商户不存在");
				}
				accrue(s, m);
				return withdraw(s, "merchantProfits", "merchantId", m, 1, req);
			}
		});

		// the merchant's ledger, newest first; timeType 1: today's rows only
		s.on(AppConstants.MERCHANT_PROFIT_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject m = s.find("merchants", "id", str(req, "merchantId"));
				if (m == null) {
					return fail("商户不存在");
				}
				accrue(s, m);
				JsonArray hits = new JsonArray();
				for (JsonElement e : newestFirst(rows(s, "merchantProfits", "merchantId", str(m, "id")), "time")) {
					if (num(req, "timeType") != 1 || str(e.getAsJsonObject(), "time").startsWith(today())) {
						hits.add(e);
					}
				}
				JsonObject res = ok();
				res.add("datas", page(hits, req).deepCopy());
				return res;
			}
		});

		// income and withdrawals per month of the merchant's ledger, newest month first
		s.on(AppConstants.MERCHANT_MONTH_PROFIT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject m = s.find("merchants", "id", str(req, "merchantId"));
				if (m == null) {
					return fail("商户不存在");
				}
				accrue(s, m);
				TreeMap<String, JsonObject> months = new TreeMap<String, JsonObject>(Collections.<String>reverseOrder());
				for (JsonElement e : rows(s, "merchantProfits", "merchantId", str(m, "id"))) {
					JsonObject r = e.getAsJsonObject();
					String ym = str(r, "time").substring(0, 7);
					JsonObject month = months.get(ym);
					if (month == null) {
						month = new JsonObject();
						month.addProperty("merchantId", num(m, "id"));
						month.addProperty("yuefen", ym + "-01 00:00:00");
						month.addProperty("shouyi", 0.0);
						month.addProperty("tixian", 0.0);
						month.addProperty("zhichu", 0.0);
						months.put(ym, month);
					}
					String key = num(r, "type") == 1 ? "shouyi" : "tixian";
					month.addProperty(key, round(dbl(month, key) + dbl(r, "profit")));
				}
				JsonArray datas = new JsonArray();
				for (JsonObject month : months.values()) {
					datas.add(month);
				}
				JsonObject res = ok();
				res.add("datas", datas);
				return res;
			}
		});

		// the merchant's goods with their return terms
		s.on(AppConstants.MERCHANT_CUSTOMER_DETAIL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject m = s.find("merchants", "id", str(req, "merchantId"));
				if (m == null) {
					return fail("商户不存在");
				}
				accrue(s, m);
				JsonObject res = ok();
				res.add("datas", page(rows(s, "merchantGoods", "merchantId", str(m, "id")), req).deepCopy());
				return res;
			}
		});
	}

	/**
	 * ROOM_LIST_URL as the merchant's room screen sends it, {"a": room ids, "b": merchant id}: those
	 * rooms, each with the merchant's goods in it (roomCommodityEntities). The ROOM_LIST_URL handler
	 * hands a request with "a" to this.
	 */
	static JsonObject merchantRooms(HotelServer s, JsonObject req) {
		JsonArray datas = new JsonArray();
		for (JsonElement id : req.getAsJsonArray("a")) {
			JsonObject room = s.find("rooms", "id", id.getAsString());
			if (room == null) {
				continue;
			}
			room = room.deepCopy();
			JsonArray goods = new JsonArray();
			for (JsonElement g : rows(s, "roomGoods", "roomId", id.getAsString())) {
				if (str(g.getAsJsonObject(), "merchantId").equals(str(req, "b"))) {
					goods.add(g.deepCopy());
				}
			}
			room.add("roomCommodityEntities", goods);
			datas.add(room);
		}
		JsonObject res = ok();
		res.add("datas", datas);
		return res;
	}

	/** A merchant's home figures (MerchantResponse): balance, withdrawals, today, goods and rooms. */
	static JsonObject merchantAnswer(HotelServer s, JsonObject m) {
		accrue(s, m);
		String id = str(m, "id");
		JsonArray ledger = rows(s, "merchantProfits", "merchantId", id);
		double dayMoney = 0;
		double tixianMoney = 0;
		double tixianTotal = 0;
		double tixianIng = 0;
		for (JsonElement e : ledger) {
			JsonObject r = e.getAsJsonObject();
			boolean today = str(r, "time").startsWith(today());
			double p = dbl(r, "profit");
			if (num(r, "type") == 1) {
				dayMoney += today ? p : 0;
			} else {
				tixianTotal += p;
				tixianMoney += today ? p : 0;
				tixianIng += num(r, "state") == 1 ? p : 0;
			}
		}
		JsonObject data = m.deepCopy();
		data.remove("password");
		data.addProperty("totalPrice", balance(ledger));
		JsonObject res = ok();
		res.add("data", data);
		res.addProperty("dayMoney", round(dayMoney));
		res.addProperty("tixianMoney", round(tixianMoney));
		res.addProperty("tixianTotal", round(tixianTotal));
		res.addProperty("tixianIng", round(tixianIng));
		// by-day goods: days returned and days left
		int yifan = 0;
		int nofan = 0;
		JsonArray goods = rows(s, "merchantGoods", "merchantId", id);
		for (JsonElement e : goods) {
			JsonObject g = e.getAsJsonObject();
			if (num(g, "type") == 1) {
				yifan = Math.max(yifan, num(g, "yifanDay"));
				nofan = Math.max(nofan, num(g, "allDay") - num(g, "yifanDay"));
			}
		}
		res.addProperty("yifan", yifan);
		res.addProperty("nofan", nofan);
		res.add("mc", goods.deepCopy());
		// the rooms holding its goods: opened (occupied) and still for sale
		JsonArray out = new JsonArray();
		JsonArray no = new JsonArray();
		for (JsonElement e : rows(s, "roomGoods", "merchantId", id)) {
			JsonObject room = s.find("rooms", "id", str(e.getAsJsonObject(), "roomId"));
			if (room != null && !out.contains(room.get("id")) && !no.contains(room.get("id"))) {
				(num(room, "state") == 2 ? out : no).add(room.get("id"));
			}
		}
		res.addProperty("outRoom", out.size());
		res.addProperty("noRoom", no.size());
		res.add("outList", out);
		res.add("noList", no);
		return res;
	}

	/** Credits today's return of each by-day good of the merchant that has days left, once a day. */
	static void accrue(HotelServer s, JsonObject m) {
		String today = today();
		for (JsonElement e : rows(s, "merchantGoods", "merchantId", str(m, "id"))) {
			JsonObject g = e.getAsJsonObject();
			if (num(g, "type") != 1 || today.equals(str(g, "lastDay")) || num(g, "yifanDay") >= num(g, "allDay")) {
				continue;
			}
			double p = round(dbl(g, "profit") * num(g, "num"));
			g.addProperty("lastDay", today);
			g.addProperty("yifanDay", num(g, "yifanDay") + 1);
			g.addProperty("yifanPrice", round(dbl(g, "yifanPrice") + p));
			JsonObject r = new JsonObject();
			r.addProperty("id", s.nextId("merchantProfits"));
			r.addProperty("merchantId", num(m, "id"));
			r.addProperty("type", 1);
			r.addProperty("state", 2);
			r.addProperty("time", today + " 00:00:00");
			r.addProperty("profit", p);
			r.addProperty("des", str(g, "name") + "第" + num(g, "yifanDay") + "天收益");
			s.list("merchantProfits").add(r);
		}
	}

	/** Records a withdrawal of the typed amount as a ledger row (type 2), if the balance covers it. */
	private static JsonObject withdraw(HotelServer s, String list, String key, JsonObject owner, int state, JsonObject req) {
		double amount;
		try {
			amount = Double.parseDouble(str(req, "profit"));
		} catch (NumberFormatException e) {
			return fail("请输入正确的提现金额");
		}
		if (amount <= 0) {
			return fail("请输入正确的提现金额");
		}
		if (amount > balance(rows(s, list, key, str(owner, "id")))) {
			return fail("余额不足");
		}
		String card = str(owner, "cardNo");
		JsonObject r = new JsonObject();
		r.addProperty("id", s.nextId(list));
		r.addProperty(key, num(owner, "id"));
		r.addProperty("type", 2);
		r.addProperty("state", state);
		r.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		r.addProperty("profit", round(amount));
		r.addProperty("des", "提现到" + str(owner, "cardFrom") + "（尾号" + card.substring(Math.max(0, card.length() - 4)) + "）");
		s.list(list).add(r);
		return ok();
	}

	private static JsonObject hotel(HotelServer s, JsonObject req) {
		JsonObject hotel = s.data.getAsJsonObject("hotel");
		return str(hotel, "id").equals(str(req, "hotelId")) ? hotel : null;
	}

	/** Income (type 1) less refunds and withdrawals (type 2). */
	private static double balance(JsonArray ledger) {
		double sum = 0;
		for (JsonElement e : ledger) {
			JsonObject r = e.getAsJsonObject();
			sum += num(r, "type") == 1 ? dbl(r, "profit") : -dbl(r, "profit");
		}
		return round(sum);
	}

	/** The rows of the named list whose key has the value (the state's own objects). */
	private static JsonArray rows(HotelServer s, String list, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list(list)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonArray newestFirst(JsonArray rows, final String timeKey) {
		List<JsonElement> sorted = new ArrayList<JsonElement>();
		for (JsonElement e : rows) {
			sorted.add(e);
		}
		Collections.sort(sorted, new Comparator<JsonElement>() {
			public int compare(JsonElement a, JsonElement b) {
				return str(b.getAsJsonObject(), timeKey).compareTo(str(a.getAsJsonObject(), timeKey));
			}
		});
		JsonArray out = new JsonArray();
		for (JsonElement e : sorted) {
			out.add(e);
		}
		return out;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
