/*
 * Covers the housekeeping cleaning-request list and the front desk's message list in Robolectric,
 * against a test server s rebuilt before each test. The first test follows a request from the home
 * badge through the unlock screen's result, back to the row icon and the badge. The second pages
 * the front desk messages, recovers from a failed page and marks a message read. The third checks
 * both empty states; rows are read through this package's Screens, which builds each row view
 * fresh.
 */
package com.lemon.house.manager.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.DetailUnLookingActivity;
import com.lemon.house.manager.view.HomeKeFangActivity;
import com.lemon.house.manager.view.MessageActivity;
import com.lemon.house.manager.view.MessageKeFangActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The cleaning requests of housekeeping and the front desk's messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		ShadowToast.reset();
	}

	/**
	 * Builds the row afresh and returns the drawable resource id its state image was created from,
	 * so icons compare as plain ints.
	 */
	private static int icon(ListView list, int row) {
		ImageView state = list.getAdapter().getView(row, null, list).findViewById(R.id.state);
		return shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cleansARequestedRoomAndCountsItDown() throws Exception {
		TestSupport.login(s, "kefang", false);
		// The home gets its pending-cleaning count from the server's hotel record, as a login
		// would pass it.
		ActivityController<HomeKeFangActivity> home = Robolectric.buildActivity(HomeKeFangActivity.class,
				new Intent().putExtra("qingsao", s.data.getAsJsonObject("hotel").get("qingsao").getAsInt())).setup();
		View messages = home.get().findViewById(R.id.yuebao);
		// The badge is found by position, as the second child of the messages button's parent.
		TextView badge = (TextView) ((ViewGroup) messages.getParent()).getChildAt(1);
		assertEquals("1 " + View.VISIBLE, badge.getText() + " " + badge.getVisibility());
		messages.performClick();
		// Robolectric only records started activities, so the next screen is built here from the
		// recorded intent.
		MessageKeFangActivity a = Robolectric.buildActivity(MessageKeFangActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		ListView list = Screens.list(a);
		// the requests of the login's rooms (msgType 1), newest first
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("大床房 201", "大床房 101"), Screens.rows(list, R.id.des));
		// Row 0 and row 1 carry different state icons, compared by resource id.
		assertEquals(R.drawable.daichulai, icon(list, 0));
		assertEquals(R.drawable.yiwancheng, icon(list, 1));

		shadowOf(list).performItemClick(0);
		assertEquals("大床房 201，是否立即清扫？", TestSupport.confirm());
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DetailUnLookingActivity.class.getName(), open.intent.getComponent().getClassName());
		// One string compares the request code, the type extra and the row position at once, so a
		// mismatch shows all three.
		assertEquals("300 300 0", open.requestCode + " " + open.intent.getIntExtra("type", 0) + " " + open.intent.getIntExtra("position", -1));
		OrderEntity order = (OrderEntity) open.intent.getSerializableExtra("data");
		assertEquals("3 201 2", order.roomId + " " + order.roomNo + " " + order.roomEntity.lockFloor);
		// The static count on the home is already zero once the cleaning is confirmed, before any
		// result returns.
		assertEquals(0, HomeKeFangActivity.qingSao);

		// the door code made: the row is being cleaned now, a tap offers to unlock again
		shadowOf(a).receiveResult(open.intent, DetailUnLookingActivity.RESULT_CODE, new Intent().putExtra("position", 0));
		// The position extra of the result picks the row whose icon changes.
		assertEquals(R.drawable.qingsaozhong, icon(list, 0));
		shadowOf(list).performItemClick(0);
		assertEquals("是否确定再次开锁清扫？", TestSupport.confirm());
		assertEquals(300, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// Unlocking the same request again leaves the count at zero instead of lowering it
		// further.
		assertEquals(0, HomeKeFangActivity.qingSao);
		// Clears the queue so the null check below sees only what the tap on row 1 starts.
		shadowOf(a).clearNextStartedActivities();
		shadowOf(list).performItemClick(1);
		assertEquals("此请求已处理完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Only after a pause and resume does the home show the zero count by hiding the badge.
		home.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void readsTheMessagesTenAPage() throws Exception {
		TestSupport.login(s, "qiantai", true);
		for (int i = 1; i <= 9; i++) {
			// Nine copies of message 1 with new des texts are appended, so the messages span two
			// pages of ten and the last copy lands at index 10.
			JsonObject m = s.list("messages").get(1).getAsJsonObject().deepCopy();
			m.addProperty("des", "消息" + i);
			s.list("messages").add(m);
		}
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = Screens.list(a);
		TestSupport.await(() -> list.getAdapter().getCount() == 10);
		assertEquals("新订单：李四预订大床房101，2025-03-12入住|2025-03-10 18:20:00", Screens.rows(list, R.id.des, R.id.time).get(0));
		// The state view shows on row 0 until that message is opened, as the checks after the
		// click below show.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.state).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.state).getVisibility());
		// a failed next page is asked for again
		s.down(AppConstants.MESSAGE_PAGE_URL);
		// This pull fails, as the toast shows; the pull after s.down(null) must then ask for the
		// same page and bring the 11th row.
		Screens.pull(a, 2);
		assertEquals("网络连接失败，请检查网络！", TestSupport.awaitToast());
		s.down(null);
		Screens.pull(a, 2);
		TestSupport.await(() -> list.getAdapter().getCount() == 11);
		assertEquals("消息9", Screens.rows(list, R.id.des).get(10));

		shadowOf(list).performItemClick(0);
		// Opening a message starts the order it refers to, with order id 2 passed as pushID.
		assertEquals(2, Screens.started(a, OrderDetailActivity.class).getIntExtra("pushID", 0));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.state).getVisibility());
		// The stored unread count falls to zero; -1 as the default makes a missing key fail too.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE).getInt("msgNum", -1));
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		TestSupport.login(s, "qiantai", true);
		TestSupport.login(s, "kefang", false);
		// JsonObject.add under an existing name replaces that member, so both lists come back
		// empty.
		s.data.add("messages", new JsonArray());
		s.data.add("unlocks", new JsonArray());
		for (Activity a : new Activity[] {Robolectric.buildActivity(MessageActivity.class).setup().get(),
				Robolectric.buildActivity(MessageKeFangActivity.class).setup().get()}) {
			View empty = Screens.list(a).getEmptyView();
			// The empty view shows only after the load ends, hence the wait.
			TestSupport.await(() -> empty.isShown());
			assertEquals("暂无数据", ((TextView) ((ViewGroup) empty).getChildAt(0)).getText());
		}
	}
}
