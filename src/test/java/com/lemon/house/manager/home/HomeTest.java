/*
 * Checks HomeActivity against an in-process HotelServer. It covers the counts and badges the
 * screen fills from the server and preferences, where each tile leads, what a restricted role is
 * refused, and the trial and fee dialogs. A test first edits the hotel or order data, then logs in
 * with TestSupport.login, which returns the preferences the screen reads. Only then does start
 * build the activity, so the screen's first load sees the arranged state. The controller is kept
 * so a test can pause and resume the same activity.
 */
package com.lemon.house.manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.*;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The front desk's home: counts, badges, tiles, the trial and fee notices, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class HomeTest {

	private HotelServer s;
	private JsonObject hotel;
	private SharedPreferences prefs;
	/**
	 * Kept beside a so that pause and resume can be driven on the activity already shown.
	 */
	private ActivityController<HomeActivity> c;
	private HomeActivity a;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		hotel = s.data.getAsJsonObject("hotel");
		ShadowToast.reset();
		// Dialogs are reset too, because several tests assert the full list of showing dialogs.
		ShadowDialog.reset();
	}

	private void open(String user) throws Exception {
		// prefs is stored here because countsFromTheServerAndBadges reads values back from it.
		prefs = TestSupport.login(s, user, true);
		start();
	}

	private void start() {
		c = Robolectric.buildActivity(HomeActivity.class).setup();
		a = c.get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private TextView badge(int tile) {
		// The badge must be the second child of the tile's parent; moving either view in the
		// layout breaks this lookup.
		return (TextView) ((ViewGroup) a.findViewById(tile).getParent()).getChildAt(1);
	}

	private Intent tap(int id) {
		a.findViewById(id).performClick();
		// Takes the next started intent, or null when the click started nothing;
		// restrictedRoleAndEmptyCounts relies on that null.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void countsFromTheServerAndBadges() throws Exception {
		hotel.addProperty("inOrderNum", 1);
		prefs = TestSupport.login(s, "qiantai", true);
		// a guest checked in after the login: the server's count replaces the saved one
		s.find("orders", "id", "3").addProperty("orderState", 7);
		start();
		// Waits on both conditions together, so neither value is read before the load that writes
		// it.
		TestSupport.await(() -> text(R.id.ruzhuCount).equals("2") && prefs.getInt("roomSize", 0) == 5);
		assertEquals("1", text(R.id.yudingCount));
		assertEquals(View.VISIBLE, badge(R.id.caiwu).getVisibility());
		assertEquals("1", badge(R.id.caiwu).getText().toString());
		assertEquals(View.VISIBLE, badge(R.id.dingdan).getVisibility());

		// the bill read and the new orders seen: both badges go on the next return
		prefs.edit().putInt("billNum", 0).putInt("inOrderNum", 0).commit();
		// Pause then resume makes the screen read the badges again; the zeros written above now
		// hide both.
		c.pause().resume();
		assertEquals(View.GONE, badge(R.id.caiwu).getVisibility());
		assertEquals(View.GONE, badge(R.id.dingdan).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreensAndBackTwiceLeaves() throws Exception {
		open("qiantai");
		TestSupport.await(() -> text(R.id.yudingCount).equals("1"));
		// Each row holds a tile id, the expected screen class and optionally the int "type" extra.
		// Rows without a third value expect the default 0.
		Object[][] table = {{R.id.fangtai, FangTaiActivity.class}, {R.id.dingdan, OrderFragmentActivity.class},
				{R.id.caiwu, CaiWuActivity.class}, {R.id.mingxi, AccoutDetailActivity.class},
				{R.id.chaxun, OrderDateChooseActivity1.class}, {R.id.fankui, Hotel_BaoBiao_Activity.class},
				{R.id.xiaoxi, ProblemOrderListFragment.class}, {R.id.jiaoban, JiaoBanListActivity.class},
				{R.id.kaifangtongji, OrderDateChooseActivity1.class}, {R.id.yuangongguanli, StaffManagerListActivity.class, 1},
				{R.id.ruzhuCount, OrderListHome.class, 1}, {R.id.yudingCount, OrderListHome.class, 2}};
		for (Object[] row : table) {
			Intent next = tap((Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// The ternary yields a boxed Integer either way, so the comparison with the boxed int
			// extra is between like types.
			assertEquals(row.length > 2 ? row[2] : 0, next.getIntExtra("type", 0));
		}
		// This tile dials a number instead of starting a screen.
		Intent dial = tap(R.id.fuwu);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// The first press only warns. The second, in the same virtual instant, finishes the
		// activity.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void restrictedRoleAndEmptyCounts() throws Exception {
		// An empty orders table gives zero counts, and the count tiles then start nothing.
		s.data.add("orders", new JsonArray());
		open("yuangong");
		assertEquals(View.GONE, a.findViewById(R.id.yuangong_lay).getVisibility());
		// A refused tile starts no screen and shows the no-permission toast.
		assertNull(tap(R.id.xiaoxi));
		assertEquals("无操作权限", ShadowToast.getTextOfLatestToast());
		assertNull(tap(R.id.ruzhuCount));
		assertNull(tap(R.id.yudingCount));
	}

	@Test
	public void trialDaysLeftAndGoingLiveRefused() throws Exception {
		open("qiantai");
		// The trial notice appears by itself at startup and is dismissed before shangxian is used.
		assertEquals("[剩余4天测试时间，如需正式上线，请点击正式上线！|确定]", Screens.dialogs().toString());
		Screens.tap("确定");
		a.findViewById(R.id.shangxian).performClick();
		assertEquals("[温馨提示|确认正式上线？|取消|确认]", Screens.dialogs().toString());
		Screens.tap("确认");
		refused();

		// the trial used up: confirming the notice asks to go live, which is refused as well
		hotel.addProperty("runDay", 7);
		open("qiantai");
		assertEquals("[测试天数已用完，将正式上线！|确定]", Screens.dialogs().toString());
		Screens.tap("确定");
		refused();
	}

	/** Once the request is answered (its progress dialog gone), the hotel is still in its trial. */
	private void refused() throws Exception {
		TestSupport.await(() -> Screens.dialogs().isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.shangxian).getVisibility());
		// The server's row is checked as well, not only the screen.
		assertEquals(0, hotel.get("official").getAsInt());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feeReminderOnMondays() throws Exception {
		// the screen takes the weekday from new Date(), which a test cannot set: the reminder
		// must show exactly when the tests run on a Monday
		boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
		hotel.addProperty("receivables", 3);
		// official 1 skips the trial flow and hides shangxian. The 84 in the expected text is 3
		// orders × 28.
		hotel.addProperty("official", 1);
		open("qiantai");
		assertEquals(monday ? "[您有3个订单的平台服务费未交，共84元|关闭]" : "[]", Screens.dialogs().toString());
		assertEquals(View.GONE, a.findViewById(R.id.shangxian).getVisibility());
	}
}
