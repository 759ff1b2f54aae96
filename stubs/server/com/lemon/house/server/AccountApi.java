// Part of the backend stand-in (see HotelServer): version check, login, password reset and feedback.
package com.lemon.house.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import static com.lemon.house.server.HotelServer.fail;
import static com.lemon.house.server.HotelServer.ok;
import static com.lemon.house.server.HotelServer.str;

class AccountApi {

	static void register(final HotelServer s) {
		// The update package and help pages are fixed byte strings, so a download of the update
		// gets a short text, not an installable package.
		s.file("/files/kypt_update.apk", "stand-in update package".getBytes(StandardCharsets.UTF_8));
		s.file("/help/help.html?type=dingdan", "<html><body><h1>订单帮助</h1><p>订单的使用说明</p></body></html>".getBytes(StandardCharsets.UTF_8));
		s.file("/help/help.html?type=fangtai", "<html><body><h1>房态帮助</h1><p>房态的使用说明</p></body></html>".getBytes(StandardCharsets.UTF_8));

		s.on(AppConstants.VERSION_QUERY_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject v = s.data.getAsJsonObject("version").deepCopy();
				v.addProperty("url", s.baseUrl() + str(v, "url"));
				JsonArray datas = new JsonArray();
				datas.add(v);
				JsonObject res = ok();
				res.add("datas", datas);
				return res;
			}
		});

		s.on(AppConstants.MANAGER_LOGIN_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) throws Exception {
				JsonObject account = s.find("accounts", "userName", str(req, "userName"));
				if (account == null) {
					return fail("用户不存在");
				}
				if (!PasswordUtil.encrypt(str(account, "password")).equals(str(req, "passWord"))) {
					return fail("密码错误");
				}
				if (account.get("state").getAsInt() != 1) {
					return fail("账号已停用");
				}
				return loginAnswer(s, account);
			}
		});

		s.on(AppConstants.ACCOUNT_BY_NAME_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject account = s.find("accounts", "userName", str(req, "userName"));
				if (account == null) {
					return fail("用户不存在");
				}
				JsonObject res = ok();
				res.add("data", user(account));
				return res;
			}
		});

		// the code that would be texted to the phone is kept in smsCodes
		s.on(AppConstants.SEND_SMS_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (s.find("accounts", "phone", str(req, "phone")) == null) {
					return fail("手机号未注册");
				}
				String code = String.format("%06d", new Random().nextInt(1000000));
				s.data.getAsJsonObject("smsCodes").addProperty(str(req, "phone"), code);
				return ok();
			}
		});

		s.on(AppConstants.VERIFY_SMS_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				String sent = str(s.data.getAsJsonObject("smsCodes"), str(req, "phone"));
				if (sent.isEmpty() || !sent.equals(str(req, "code"))) {
					return fail("验证码错误");
				}
				return ok();
			}
		});

		s.on(AppConstants.UPDATE_PASSWORD_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				JsonObject account = s.find("accounts", "id", str(req, "id"));
				if (account == null || !str(account, "userName").equals(str(req, "userName"))) {
					return fail("用户不存在");
				}
				account.addProperty("password", str(req, "passWord"));
				return ok();
			}
		});

		s.on(AppConstants.FEEDBACK_CREATE_URL, new HotelServer.Api() {
			public JsonObject call(JsonObject req) {
				if (str(req, "content").isEmpty()) {
					return fail("请输入反馈内容");
				}
				s.list("feedbacks").add(req);
				JsonObject res = ok();
				res.addProperty("text", "感谢您的反馈");
				return res;
			}
		});
	}

	/** An account as the app's UserInfo reads it (no password). */
	static JsonObject user(JsonObject account) {
		JsonObject u = account.deepCopy();
		u.remove("password");
		return u;
	}

	/** The login answer: the account, the hotel, its counts, departments and channels. */
	static JsonObject loginAnswer(HotelServer s, JsonObject account) {
		JsonObject hotel = s.data.getAsJsonObject("hotel");
		JsonObject res = ok();
		res.add("data", user(account));
		res.add("hotel", hotel.deepCopy());
		for (String key : new String[] {"official", "runDay", "receivables", "billNum", "msgNum", "baobeiNum", "qingsao", "roomTime", "inOrderNum", "outOrderNum", "canelOrderNum"}) {
			res.add(key, hotel.get(key));
		}
		res.addProperty("inNum", s.countOrders(7));
		res.addProperty("orderNum", s.countOrders(2));
		res.addProperty("hotelIds", str(hotel, "id"));
		res.addProperty("matchesMobile", str(hotel, "phone"));
		JsonArray roomIds = new JsonArray();
		for (JsonElement room : s.list("rooms")) {
			roomIds.add(room.getAsJsonObject().get("id"));
		}
		res.add("roomsId", roomIds);
		res.add("depart", s.list("depart").deepCopy());
		res.add("thirddeals", s.list("thirddeals").deepCopy());
		return res;
	}
}
