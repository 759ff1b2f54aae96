// Part of the backend stand-in (see HotelServer): housekeeping. The rooms with their states and
// cleaners, a room's state change (also the front desk's room board), the unlock records with the
// cleaning requests (msgType 1; lockURL null while not yet unlocked) and the hotel's messages.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;

import java.util.Arrays;
import java.util.List;

import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.num;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.page;
import static com.lemon.house.server.HotelServer.str;

class KeFangApi {

	static void register(final HotelServer s) {

		// the hotel's rooms page by page (hotelId); or the rooms of the given ids (idss, a comma list)
		s.on(AppConstants.PHONE_ROOM_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				List<String> ids = Arrays.asList(str(req, "idss").split(","));
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("rooms")) {
					JsonObject room = e.getAsJsonObject();
					if ((!req.has("hotelId") || str(room, "hotelId").equals(str(req, "hotelId")))
							&& (str(req, "idss").isEmpty() || ids.contains(str(room, "id")))) {
						found.add(room.deepCopy());
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// a room's state set as sent (1 vacant, 2 occupied, 3 to clean, 4 repair ...)
		s.on(AppConstants.ROOM_UPDATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject room = s.find("rooms", "id", str(req, "id"));
				if (room == null) {
					return fail("房间不存在");
				}
				if (str(req, "state").isEmpty()) {
					return fail("请选择房态");
				}
				room.addProperty("state", num(req, "state"));
				return ok();
			}
		});

		// unlock records, newest first: of the given rooms (roomIds, a comma list) or of one room
		// (roomId), only those of a msgType when it is sent; without one (a room's unlock log) only
		// the unlocks, which carry their code's times
		s.on(AppConstants.UNLOOK_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				List<String> rooms = Arrays.asList(str(req, "roomIds").split(","));
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("unlocks")) {
					JsonObject u = e.getAsJsonObject();
					if ((!req.has("roomIds") || rooms.contains(str(u, "roomId")))
							&& (!req.has("roomId") || str(u, "roomId").equals(str(req, "roomId")))
							&& (req.has("msgType") ? str(u, "msgType").equals(str(req, "msgType")) : u.has("startTime"))) {
						found.add(u);
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// the hotel's messages, newest first
		s.on(AppConstants.MESSAGE_PAGE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("messages")) {
					if (str(e.getAsJsonObject(), "hotelId").equals(str(req, "hotelId"))) {
						found.add(e);
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});
	}
}
