// Part of the backend stand-in (see HotelServer): booking a room (its booked spans, the new order, a
// renewal), changing an order's room, the order detail and the unlock-code message. New orders go
// into "orders" in OrderEntity's shape (the order actions are in OrderApi); a room of "rooms" keeps
// the spans of its orders in roomInTimeEntities (RoomInTimeEntity's shape).
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.str;

class BookingApi {

	static void register(final HotelServer s) {

		// the spans of the room's orders that still hold it from now on, and the server's clock
		s.on(AppConstants.ORDER_TIME_ROOM_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) throws ParseException {
				if (s.find("rooms", "id", str(req, "roomId")) == null) {
					return fail("房间不存在");
				}
				String now = OrderApi.now();
				JsonArray datas = new JsonArray();
				for (JsonObject o : holding(s, str(req, "roomId"))) {
					if (time(str(o, "outTime")).after(time(now))) {
						datas.add(span(o));
					}
				}
				JsonObject res = ok();
				res.add("datas", datas);
				res.addProperty("nowTime", now);
				return res;
			}
		});

		// a front-desk order, waiting to be confirmed (1); a renewal (xuzhuId) starts when the
		// order it extends ends, in the same room
		s.on(AppConstants.ORDER_CREATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject room = s.find("rooms", "id", str(req, "roomId"));
				if (room == null) {
					return fail("房间不存在");
				}
				if (!str(req, "managerId").matches("\\d+")) {
					return fail("请先登录");
				}
				if (str(req, "reserveName").trim().isEmpty() || str(req, "reservePhone").trim().isEmpty()) {
					return fail("请填写入住人姓名和电话");
				}
				int num = req.has("reserveNum") ? req.get("reserveNum").getAsInt() : 1;
				if (num == 2 && str(req, "reserveNameTwo").trim().isEmpty()) {
					return fail("请填写第二位入住人姓名");
				}
				double price;
				Date in;
				Date out;
				try {
					price = Double.parseDouble(str(req, "price"));
					in = time(str(req, "inTime"));
					out = time(str(req, "outTime"));
				} catch (NumberFormatException e) {
					return fail("价格有误");
				} catch (ParseException e) {
					return fail("时间有误");
				}
				if (!out.after(in)) {
					return fail("离店时间须晚于入住时间");
				}
				JsonObject renewed = null;
				if (req.has("xuzhuId")) {
					renewed = s.find("orders", "id", str(req, "xuzhuId"));
					if (renewed == null || !holds(renewed) || !str(renewed, "roomId").equals(str(room, "id"))) {
						return fail("续住的订单不存在");
					}
					if (!day(str(renewed, "outTime")).equals(day(str(req, "inTime")))) {
						return fail("续住起始时间必须为退房时间");
					}
				}
				if (taken(s, room, in, out, null)) {
					return fail("所选日期内无房");
				}
				JsonObject deal = s.find("thirddeals", "thirdId", str(req, "thirdId"));
				int id = s.nextId("orders");
				String now = OrderApi.now();
				JsonObject o = new JsonObject();
				o.addProperty("id", id);
				o.addProperty("orderId", "KY" + now.substring(0, 10).replace("-", "") + String.format("%05d", id));
				o.addProperty("orderState", 1);
				o.addProperty("roomId", room.get("id").getAsInt());
				o.addProperty("roomName", str(room, "title"));
				o.addProperty("roomNameNo", str(room, "roomNo"));
				o.addProperty("roomNo", str(room, "roomNo"));
				o.addProperty("roomPrice", room.get("price").getAsDouble());
				o.addProperty("yuanPrice", room.get("price").getAsDouble());
				o.addProperty("oldPrice", price);
				o.addProperty("price", price);
				o.addProperty("orderDay", Math.max(1, nights(in, out)));
				o.addProperty("managerId", Integer.parseInt(str(req, "managerId")));
				o.addProperty("thirdId", req.has("thirdId") ? req.get("thirdId").getAsInt() : 0);
				o.addProperty("thirdName", deal != null ? str(deal, "name") : "平台");
				o.addProperty("reserveName", str(req, "reserveName"));
				o.addProperty("realName", str(req, "realName"));
				o.addProperty("reservePhone", str(req, "reservePhone"));
				if (num == 2) {
					o.addProperty("reserveNameTwo", str(req, "reserveNameTwo"));
				}
				o.addProperty("reserveNum", num);
				o.addProperty("inTime", format(in));
				o.addProperty("outTime", format(out));
				o.addProperty("time", now + ".0");
				o.addProperty("hotelId", req.has("hotelId") ? req.get("hotelId").getAsInt() : room.get("hotelId").getAsInt());
				o.addProperty("payType", str(req, "payType"));
				o.addProperty("tuiPrice", "0");
				if (renewed != null) {
					o.addProperty("xuzhuId", renewed.get("id").getAsInt());
					renewed.addProperty("isxuzhu", 1);
				}
				s.list("orders").add(o);
				book(s, room, o);
				// a stay that starts today holds the vacant room from now on
				if (day(now).equals(day(format(in))) && room.get("state").getAsInt() == OrderApi.ROOM_EMPTY) {
					room.addProperty("state", OrderApi.ROOM_RESERVED);
				}
				JsonObject res = ok();
				res.add("data", OrderApi.view(s, o));
				return res;
			}
		});

		// the vacant rooms of the hotel besides the order's own
		s.on(AppConstants.FIND_OTHER_ROOM_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray datas = new JsonArray();
				for (JsonElement e : s.list("rooms")) {
					JsonObject room = e.getAsJsonObject();
					if (str(room, "hotelId").equals(str(req, "hotelId")) && !str(room, "id").equals(str(req, "roomId"))
							&& room.get("state").getAsInt() == OrderApi.ROOM_EMPTY) {
						datas.add(room.deepCopy());
					}
				}
				JsonObject res = ok();
				res.add("datas", datas);
				return res;
			}
		});

		// the order moves to the new room with its guest (or its reservation); the old room is
		// to be cleaned if the guest was in it, or is under repair (roomState 4)
		s.on(AppConstants.UPDATE_ORDER_ROOM_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) throws ParseException {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				int state = o.get("orderState").getAsInt();
				if (state != 2 && state != 4 && state != 7) {
					return fail("该订单不能换房");
				}
				if (str(req, "changeRoom").trim().isEmpty()) {
					return fail("请写明调换原因");
				}
				JsonObject from = s.find("rooms", "id", str(o, "roomId"));
				JsonObject to = s.find("rooms", "id", str(req, "roomId"));
				if (to == null || to == from || to.get("state").getAsInt() != OrderApi.ROOM_EMPTY) {
					return fail("该房间不可换入");
				}
				if (taken(s, to, time(str(o, "inTime")), time(str(o, "outTime")), o)) {
					return fail("所选日期内无房");
				}
				int fromState = from == null ? 0 : from.get("state").getAsInt();
				if (from != null) {
					unbook(from, o);
					if (str(req, "roomState").equals("4")) {
						from.addProperty("state", 4);
					} else if (fromState == OrderApi.ROOM_IN) {
						from.addProperty("state", OrderApi.ROOM_CLEANING);
					} else if (fromState == OrderApi.ROOM_RESERVED) {
						from.addProperty("state", OrderApi.ROOM_EMPTY);
					}
				}
				if (state == 7) {
					to.addProperty("state", OrderApi.ROOM_IN);
				} else if (fromState == OrderApi.ROOM_RESERVED) {
					to.addProperty("state", OrderApi.ROOM_RESERVED);
				}
				o.addProperty("roomId", to.get("id").getAsInt());
				o.addProperty("roomName", str(to, "title"));
				o.addProperty("roomNameNo", str(to, "roomNo"));
				o.addProperty("roomNo", str(to, "roomNo"));
				o.addProperty("changeRoom", str(req, "changeRoom"));
				book(s, to, o);
				JsonObject res = ok();
				res.add("data", OrderApi.view(s, o));
				return res;
			}
		});

		// the order with its room, the room carrying the hotel's name and address
		s.on(AppConstants.ORDER_DETAIL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				JsonObject v = OrderApi.view(s, o);
				JsonObject hotel = s.data.getAsJsonObject("hotel");
				JsonObject room = v.has("roomEntity") ? v.getAsJsonObject("roomEntity") : new JsonObject();
				room.addProperty("hotelName", str(hotel, "hotelname"));
				room.addProperty("hotelAddress", str(hotel, "hoteladdress"));
				v.add("roomEntity", room);
				JsonObject res = ok();
				res.add("data", v);
				return res;
			}
		});

		// the unlock code goes by text message to the phone given; the order keeps that phone
		// (the detail screen reads this answer plainly, though it sends the request encrypted)
		s.plain(AppConstants.SEND_MSG_URL);
		s.on(AppConstants.SEND_MSG_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				int state = o.get("orderState").getAsInt();
				if (state != 2 && state != 7) {
					return fail("该订单不能发送开锁码");
				}
				if (str(req, "reservePhone").trim().isEmpty()) {
					return fail("请输入联系电话");
				}
				// No text message goes out here: the phone is only recorded on the order as
				// lockMobile, and the answer is a plain ok.
				o.addProperty("lockMobile", str(req, "reservePhone"));
				return ok();
			}
		});
	}

	/** Whether the order still holds its room: waiting, booked, to be confirmed or in the house. */
	static boolean holds(JsonObject o) {
		int st = o.get("orderState").getAsInt();
		return st == 1 || st == 2 || st == 4 || st == 7;
	}

	/** The orders that still hold the room. */
	private static List<JsonObject> holding(HotelServer s, String roomId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "roomId").equals(roomId) && holds(o)) {
				found.add(o);
			}
		}
		return found;
	}

	/** Whether another order holds the room at some time in [in, out). */
	private static boolean taken(HotelServer s, JsonObject room, Date in, Date out, JsonObject except) {
		for (JsonObject o : holding(s, str(room, "id"))) {
			try {
				if (o != except && in.before(time(str(o, "outTime"))) && time(str(o, "inTime")).before(out)) {
					return true;
				}
			} catch (ParseException e) {
				throw new IllegalStateException("order " + str(o, "id") + " has a bad time", e);
			}
		}
		return false;
	}

	/** The order's span in the room's roomInTimeEntities (spans of orders no longer holding it drop out). */
	private static void book(HotelServer s, JsonObject room, JsonObject order) {
		JsonArray kept = new JsonArray();
		if (room.has("roomInTimeEntities")) {
			for (JsonElement e : room.getAsJsonArray("roomInTimeEntities")) {
				JsonObject o = s.find("orders", "id", str(e.getAsJsonObject(), "orderId"));
				if (o != null && holds(o) && str(o, "roomId").equals(str(room, "id"))) {
					kept.add(e);
				}
			}
		}
		kept.add(span(order));
		room.add("roomInTimeEntities", kept);
	}

	/** The order no longer holds the room (see OrderApi.freeRoom). */
	static void unbook(JsonObject room, JsonObject order) {
		if (room.has("roomInTimeEntities")) {
			JsonArray spans = room.getAsJsonArray("roomInTimeEntities");
			for (int i = spans.size() - 1; i >= 0; i--) {
				if (str(spans.get(i).getAsJsonObject(), "orderId").equals(str(order, "id"))) {
					spans.remove(i);
				}
			}
		}
	}

	private static JsonObject span(JsonObject o) {
		JsonObject t = new JsonObject();
		t.addProperty("roomId", o.get("roomId").getAsInt());
		t.addProperty("orderId", o.get("id").getAsInt());
		t.addProperty("inTime", str(o, "inTime"));
		t.addProperty("outTime", str(o, "outTime"));
		return t;
	}

	/** "yyyy-MM-dd HH:mm:ss", or without the seconds. */
	private static Date time(String text) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat(text.trim().length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		return f.parse(text.trim());
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static String day(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	private static int nights(Date in, Date out) {
		try {
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
			return (int) Math.round((d.parse(d.format(out)).getTime() - d.parse(d.format(in)).getTime()) / 86400000.0);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
}
