// Part of the backend stand-in (see HotelServer): the order lists and the order actions of the front
// desk (cancel, open the room, police upload, check-in, check-out, refund), the order search and the
// problem reports. Orders are kept in "orders" in OrderEntity's shape, reports in "orderHandles" in
// ProblemOrderEntity's shape; an order's room is one of "rooms", of which only the state is changed.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.str;

class OrderApi {

	/** Room states: empty, occupied, cleaning, reserved. */
	static final int ROOM_EMPTY = 1;
	static final int ROOM_IN = 2;
	static final int ROOM_CLEANING = 3;
	static final int ROOM_RESERVED = 5;

	static void register(final HotelServer s) {

		// the tabs: 0 all, 7 in the house, 2 to check in, 10 refunded, 100 completed (5, 6);
		// the home screen's lists: ruzhu (in the house) or yuding (to check in)
		s.on(AppConstants.ORDER_MANAGER_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				int state = req.has("state") ? req.get("state").getAsInt() : 0;
				if (req.has("ruzhu")) {
					state = 7;
				} else if (req.has("yuding")) {
					state = 2;
				}
				JsonArray found = new JsonArray();
				for (JsonElement e : newestFirst(s)) {
					if (inState(e.getAsJsonObject(), state)) {
						found.add(e);
					}
				}
				return answer(s, found, req);
			}
		});

		// the search (reservePhone, a part of it is enough) and the problem list (state 0: all)
		s.on(AppConstants.ORDER_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				String phone = str(req, "reservePhone").trim();
				int state = req.has("state") ? req.get("state").getAsInt() : 0;
				JsonArray found = new JsonArray();
				for (JsonElement e : newestFirst(s)) {
					JsonObject o = e.getAsJsonObject();
					if (str(o, "reservePhone").contains(phone) && inState(o, state)) {
						found.add(e);
					}
				}
				return answer(s, found, req);
			}
		});

		s.on(AppConstants.ORDER_CANCEL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				int state = o.get("orderState").getAsInt();
				if (state != 1 && state != 2 && state != 4) {
					return fail("该订单不能取消");
				}
				o.addProperty("orderState", 3);
				freeRoom(s, o, ROOM_EMPTY);
				return ok();
			}
		});

		// the room is opened and the unlock code texted: the order waits for its guest
		s.on(AppConstants.ORDER_MODIFY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "orderId", str(req, "orderId"));
				if (o == null) {
					return fail("订单不存在");
				}
				int state = o.get("orderState").getAsInt();
				if (state != 1 && state != 2) {
					return fail("该订单不能开房");
				}
				if (req.has("inTime")) {
					o.addProperty("inTime", str(req, "inTime"));
				}
				if (req.has("outTime")) {
					o.addProperty("outTime", str(req, "outTime"));
				}
				o.addProperty("orderState", 2);
				o.addProperty("lockMobile", str(o, "reservePhone"));
				o.addProperty("lockTime", now());
				JsonObject res = ok();
				res.add("data", view(s, o));
				return res;
			}
		});

		// the guest's data has been sent to the police: the order waits for its guest
		s.on(AppConstants.ORDER_UPDATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "orderId", str(req, "orderId"));
				if (o == null) {
					return fail("订单不存在");
				}
				if (o.get("orderState").getAsInt() != 4) {
					return fail("该订单无需上传");
				}
				o.addProperty("orderState", 2);
				return ok();
			}
		});

		s.on(AppConstants.ORDER_RESERVE_CHECK_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				if (o.get("orderState").getAsInt() != 2) {
					return fail("该订单不能入住");
				}
				if (occupant(s, o) != null) {
					return fail("房间已有客人入住");
				}
				o.addProperty("orderState", 7);
				o.addProperty("lockTime", now());
				JsonObject room = s.find("rooms", "id", str(o, "roomId"));
				if (room != null) {
					room.addProperty("state", ROOM_IN);
				}
				return ok();
			}
		});

		s.on(AppConstants.ORDER_CHECKOUT_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				if (o.get("orderState").getAsInt() != 7) {
					return fail("该订单未入住");
				}
				o.addProperty("orderState", 6);
				o.addProperty("tuiTime", now());
				freeRoom(s, o, ROOM_CLEANING);
				return ok();
			}
		});

		// refund as the order screen shows it: the rest of a longer stay after its first half hour,
		// at the channel's rate, else the whole price
		s.on(AppConstants.ORDER_REFUND_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject o = s.find("orders", "id", str(req, "id"));
				if (o == null) {
					return fail("订单不存在");
				}
				int state = o.get("orderState").getAsInt();
				if (state != 2 && state != 4 && state != 7) {
					return fail("该订单不能退款");
				}
				JsonObject v = view(s, o);
				double refund = o.get("price").getAsDouble();
				if (state == 7 && o.get("orderDay").getAsInt() > 1 && v.get("chexiao").getAsInt() > 30) {
					refund = v.get("tuiDay").getAsInt() * o.get("yuanPrice").getAsDouble();
					JsonObject deal = s.find("thirddeals", "thirdId", str(o, "thirdId"));
					if (deal != null && deal.get("price").getAsDouble() != 0) {
						refund *= deal.get("price").getAsDouble();
					}
					o.addProperty("tuiDay", v.get("tuiDay").getAsInt());
				}
				o.addProperty("orderState", 10);
				o.addProperty("tuiPrice", String.valueOf(refund));
				o.addProperty("tuiTime", now());
				freeRoom(s, o, state == 7 ? ROOM_CLEANING : ROOM_EMPTY);
				return ok();
			}
		});

		s.on(AppConstants.ORDER_QUERY_HANDLE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray all = new JsonArray();
				JsonArray handles = s.list("orderHandles");
				for (int i = handles.size() - 1; i >= 0; i--) {
					all.add(handles.get(i));
				}
				JsonObject res = ok();
				res.add("datas", HotelServer.page(all, req));
				return res;
			}
		});

		// one report per order ticked ("12,34,")
		s.on(AppConstants.ORDER_HANDLE_CREATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (str(req, "reportContent").trim().isEmpty()) {
					return fail("请输入原因");
				}
				JsonArray orders = new JsonArray();
				for (String id : str(req, "orderIds").split(",")) {
					if (!id.trim().isEmpty()) {
						JsonObject o = s.find("orders", "id", id.trim());
						if (o == null) {
							return fail("订单不存在");
						}
						orders.add(o);
					}
				}
				if (orders.size() == 0) {
					return fail("请选择要处理的订单");
				}
				for (JsonElement e : orders) {
					JsonObject o = e.getAsJsonObject();
					JsonObject h = new JsonObject();
					h.addProperty("id", s.nextId("orderHandles"));
					h.addProperty("ohid", o.get("id").getAsInt());
					h.addProperty("orderId", str(o, "orderId"));
					h.addProperty("hotelId", o.get("hotelId").getAsInt());
					h.addProperty("managerId", str(req, "managerId").matches("\\d+") ? Integer.parseInt(str(req, "managerId")) : 0);
					h.addProperty("handleType", req.has("handleType") ? req.get("handleType").getAsInt() : 1);
					h.addProperty("handleTypeName", "待处理");
					h.addProperty("reportContent", str(req, "reportContent"));
					h.addProperty("reportPhone", str(req, "reportPhone"));
					h.addProperty("reportName", str(req, "reportName"));
					h.addProperty("handleContent", "");
					h.addProperty("createTime", now());
					s.list("orderHandles").add(h);
				}
				return ok();
			}
		});
	}

	/** Whether an order is listed under a tab's state (0 all, 100 completed). */
	static boolean inState(JsonObject o, int state) {
		int st = o.get("orderState").getAsInt();
		if (state == 0) {
			return true;
		}
		if (state == 100) {
			return st == 5 || st == 6;
		}
		return st == state;
	}

	private static JsonArray newestFirst(HotelServer s) {
		JsonArray all = new JsonArray();
		JsonArray orders = s.list("orders");
		for (int i = orders.size() - 1; i >= 0; i--) {
			all.add(orders.get(i));
		}
		return all;
	}

	/** One page of orders, as OrderResponse reads them. */
	private static JsonObject answer(HotelServer s, JsonArray found, JsonObject req) {
		JsonArray datas = new JsonArray();
		for (JsonElement e : HotelServer.page(found, req)) {
			datas.add(view(s, e.getAsJsonObject()));
		}
		JsonObject res = ok();
		res.add("datas", datas);
		return res;
	}

	/**
	 * An order as the screens read it: with its room, the server's time (nowTime), and for a guest
	 * in the house the minutes since the room was opened (chexiao) and the nights left (tuiDay).
	 */
	static JsonObject view(HotelServer s, JsonObject order) {
		JsonObject v = order.deepCopy();
		String now = now();
		v.addProperty("nowTime", now);
		JsonObject room = s.find("rooms", "id", str(order, "roomId"));
		if (room != null) {
			v.add("roomEntity", room.deepCopy());
		}
		if (order.get("orderState").getAsInt() == 7 && !str(order, "lockTime").isEmpty()) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long minutes = (f.parse(now).getTime() - f.parse(str(order, "lockTime")).getTime()) / 60000;
				v.addProperty("chexiao", minutes);
				SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
				long nights = (d.parse(str(order, "outTime")).getTime() - d.parse(now).getTime()) / 86400000L;
				v.addProperty("tuiDay", Math.max(0, Math.min(nights, order.get("orderDay").getAsLong())));
			} catch (ParseException e) {
				throw new IllegalStateException("order " + str(order, "id") + " has a bad time", e);
			}
		}
		return v;
	}

	/** The other order whose guest is in this order's room, or null. */
	private static JsonObject occupant(HotelServer s, JsonObject order) {
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o != order && str(o, "roomId").equals(str(order, "roomId")) && o.get("orderState").getAsInt() == 7) {
				return o;
			}
		}
		return null;
	}

	/** The order no longer holds its room: unless another guest is in it, it gets the given state. */
	private static void freeRoom(HotelServer s, JsonObject order, int state) {
		JsonObject room = s.find("rooms", "id", str(order, "roomId"));
		if (room != null) {
			BookingApi.unbook(room, order);
		}
		if (room == null || occupant(s, order) != null) {
			return;
		}
		int current = room.get("state").getAsInt();
		if (current == ROOM_IN || current == ROOM_RESERVED) {
			room.addProperty("state", state);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
