// Part of the backend stand-in (see HotelServer): the front desk's home counts, the room board, the
// going-live request (refused: the hotel stays in its trial), the door page of "new_switch" locks,
// the monthly room-opening statistics and the rooms' pictures under OSS_BASE_URL.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.house.manager.util.AppConstants;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.page;
import static com.lemon.house.server.HotelServer.str;

class HomeApi {

	static void register(final HotelServer s) {
		// one plain picture per room image named in the data
		String oss = URI.create(AppConstants.OSS_BASE_URL).getPath();
		for (JsonElement e : s.list("rooms")) {
			String image = str(e.getAsJsonObject(), "defaultImage");
			if (!image.isEmpty()) {
				s.file(oss + image, png(new Color(0x4A90D9)));
			}
		}

		// the home screen's counts: guests in the house and bookings to check in
		s.on(AppConstants.RELOAD_INDEX_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (!str(s.data.getAsJsonObject("hotel"), "id").equals(str(req, "hotelId"))) {
					return fail("酒店不存在");
				}
				JsonObject res = ok();
				res.addProperty("inNum", s.countOrders(7));
				res.addProperty("orderNum", s.countOrders(2));
				return res;
			}
		});

		// the room board: the hotel's rooms page by page; the merchant's room screen's request (keys
		// a, b) is FinanceApi's
		s.on(AppConstants.ROOM_LIST_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (req.has("a")) {
					return FinanceApi.merchantRooms(s, req);
				}
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("rooms")) {
					if (str(e.getAsJsonObject(), "hotelId").equals(str(req, "hotelId"))) {
						found.add(e);
					}
				}
				JsonObject res = ok();
				res.add("datas", page(found, req));
				return res;
			}
		});

		// going live ends the trial; the stand-in refuses it, so the hotel stays in trial (official 0)
		s.on(AppConstants.CLEAR_DATA_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject hotel = s.data.getAsJsonObject("hotel");
				if (!str(hotel, "id").equals(str(req, "id"))) {
					return fail("酒店不存在");
				}
				return fail("暂不能切换为正式环境，请联系客服");
			}
		});

		// a "new_switch" lock: keeps the code's window (lockDes) and the state on the room and
		// answers the address of the room's lock page, which is served from then on
		s.on(AppConstants.ROOM_UPDATE_LOCK_DES_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject room = s.find("rooms", "id", str(req, "id"));
				if (room == null) {
					return fail("房间不存在");
				}
				JsonObject des = new JsonParser().parse(str(req, "lockDes")).getAsJsonObject();
				room.addProperty("des", str(req, "des"));
				room.addProperty("lockDes", str(req, "lockDes"));
				room.addProperty("state", req.get("state").getAsInt());
				String path = "/lock/" + str(room, "roomNo") + ".html";
				s.file(path, ("<html><body><h1>" + str(room, "title") + " " + str(room, "roomNo") + "</h1><p>开锁有效时间："
						+ str(des, "startTimeStr") + " - " + str(des, "endTimeStr") + "</p><button>开锁</button></body></html>")
						.getBytes(StandardCharsets.UTF_8));
				JsonObject res = ok();
				res.addProperty("id", room.get("id").getAsInt());
				res.addProperty("lockDes", str(req, "lockDes"));
				res.addProperty("ourl", s.baseUrl() + path + "?cmd=open");
				return res;
			}
		});

		// rooms opened (orders checked in: in the house or completed) per day of inTime in the range
		s.on(AppConstants.ORDER_TOTAL_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				String begin = str(req, "beginDate"), end = str(req, "endDate");
				Map<String, Integer> counts = new TreeMap<String, Integer>();
				Map<String, Set<String>> rooms = new TreeMap<String, Set<String>>();
				for (JsonElement e : s.list("orders")) {
					JsonObject o = e.getAsJsonObject();
					int state = o.get("orderState").getAsInt();
					String day = str(o, "inTime").length() >= 10 ? str(o, "inTime").substring(0, 10) : "";
					if ((state == 5 || state == 6 || state == 7) && str(o, "hotelId").equals(str(req, "hotelId"))
							&& day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
						counts.put(day, counts.containsKey(day) ? counts.get(day) + 1 : 1);
						if (!rooms.containsKey(day)) {
							rooms.put(day, new LinkedHashSet<String>());
						}
						rooms.get(day).add(str(o, "roomId"));
					}
				}
				JsonArray appList = new JsonArray();
				for (String day : counts.keySet()) {
					JsonObject d = new JsonObject();
					d.addProperty("orderDate", day);
					d.addProperty("orderCount", "" + counts.get(day));
					d.addProperty("roomIds", String.join(",", rooms.get(day)));
					appList.add(d);
				}
				JsonObject res = ok();
				res.add("appList", appList);
				return res;
			}
		});
	}

	/** A small PNG of one colour. */
	static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
