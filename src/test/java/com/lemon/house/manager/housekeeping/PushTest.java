/*
 * Sends MiPush intents to the app's own manifest receiver as broadcasts and checks which screen
 * each one starts. deliver puts a message under the receiver's extra, runs the main looper so the
 * receiver handles it, and returns the next activity started on the application. push builds a
 * payload message that has a single extra key. The test covers the register command first, then
 * clicked notifications, then pass-through messages.
 */
package com.lemon.house.manager.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.ERCODEActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.server.HotelServer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Collections;

/** Pushes delivered as the push service delivers them, to the receiver of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent deliver(String action, Serializable message) {
		// setPackage limits the broadcast to this app, so only its own receiver gets it.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		// Broadcast receivers run on the main looper, so nothing is handled until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the message started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent push(int passThrough, String key, String value) {
		MiPushMessage m = new MiPushMessage();
		m.setPassThrough(passThrough);
		m.setExtra(Collections.singletonMap(key, value));
		return deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, m);
	}

	@Test
	public void registersAndOpensPushedOrdersAndDoorCodes() throws Exception {
		HotelServer s = TestSupport.server();
		MiPushCommandMessage register = new MiPushCommandMessage();
		register.setCommand("register");
		register.setCommandArguments(Collections.singletonList("reg-42"));
		// Registration starts no screen; the command's first argument is stored under all three
		// preference keys.
		assertNull(deliver(PushMessageReceiver.ACTION_COMMAND_RESULT, register));
		SharedPreferences prefs = app.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
		assertEquals("reg-42 reg-42 reg-42", prefs.getString("pushuserId", "") + " " + prefs.getString("pushappid", "") + " " + prefs.getString("channelId", ""));

		// a clicked notification of a new order (type 1) or a check-in (4) opens the order
		Intent order = push(0, "key", "{\"type\":4,\"dataId\":2}");
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2 push", order.getIntExtra("pushID", 0) + " " + order.getStringExtra("pushtype"));
		// An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK, so
		// the flag must be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, order.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// Other order types and other extra keys start nothing.
		assertNull(push(0, "key", "{\"type\":2,\"dataId\":2}"));
		assertNull(push(0, "other", "{}"));

		// a pass-through cleaning request or check-in opens the room's door code
		JsonObject qingsao = new JsonObject();
		// The pushed data is the server's own unlock row 3, so the screen parses a real record.
		qingsao.add("data", s.find("unlocks", "id", "3"));
		Intent code = push(1, "qingsao", qingsao.toString());
		assertEquals(ERCODEActivity.class.getName(), code.getComponent().getClassName());
		assertEquals("qingsao", code.getStringExtra("pushtype"));
		assertEquals("201", ((RoomUnlockingResponse) code.getSerializableExtra("data")).data.roomNo);
		JsonObject ruzhu = new JsonObject();
		ruzhu.add("data", s.find("orders", "id", "1"));
		// lockFloor sits next to data, not inside it, yet the parsed order's room carries it.
		ruzhu.addProperty("lockFloor", "1");
		code = push(1, "ruzhu", ruzhu.toString());
		assertEquals("ruzhu", code.getStringExtra("pushtype"));
		OrderResponse checkIn = (OrderResponse) code.getSerializableExtra("data");
		assertEquals("102 1", checkIn.data.roomNo + " " + checkIn.data.roomEntity.lockFloor);
	}
}
