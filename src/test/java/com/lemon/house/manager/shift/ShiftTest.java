/*
 * Robolectric tests of the shift handover, the handover history, the weekly and monthly report
 * with its bill download, and the registration list. Each test fills a fresh HotelServer with
 * orders built by Rows.order, logs in a role, builds the screen and reads its lists and labels
 * back. The month picker and the upward pull are driven through the helpers here, so that every
 * screen pages and changes month in the same way.
 */
package com.lemon.house.manager.shift;

import static com.lemon.house.manager.shift.Rows.order;
import static com.lemon.house.manager.shift.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.CardBaoBeiEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.DateUtil;
import com.lemon.house.manager.view.BaoBeiListActivity;
import com.lemon.house.manager.view.Hotel_BaoBiao_Activity;
import com.lemon.house.manager.view.JiaoBanHistoryActivity;
import com.lemon.house.manager.view.JiaoBanListActivity;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.PullToRefreshBase;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

	/**
	 * JUnit makes a new instance for every test method, so each test gets its own server.
	 */
	private final HotelServer s = TestSupport.server();

	private static ListView rows(Activity a, int id, int count) throws Exception {
		ListView list = a.findViewById(id);
		// The adapter may be set after the screen is built, so the wait checks for null before
		// counting.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static void pickMonth(Activity a) {
		a.findViewById(R.id.date_lay).performClick();
		// The dialog opened by the date_lay tap is the latest one shown, and the pickers in it are
		// set to March 2025.
		Dialog months = ShadowDialog.getLatestDialog();
		((NumberPicker) months.findViewById(R.id.year_picker)).setValue(2025);
		((NumberPicker) months.findViewById(R.id.month_picker)).setValue(3);
		// Confirming applies the chosen month, and the screen then reloads for it.
		months.findViewById(R.id.dialog_confirm).performClick();
	}

	/** Pulls the screen's list up as the widget reports it. */
	private static void pullUp(Activity a) {
		((PullToRefreshListView) a.findViewById(R.id.list)).setCurrentMode(2);
		((PullToRefreshBase.OnRefreshListener) a).onRefresh();
	}

	/**
	 * Orders 11 and 13 count as openings and order 12 as a booking. On the platform rows they make
	 * 168 + 198 + 100.5 = 466.5, which is shown with two decimals.
	 */
	@Test
	public void handOverTheShift() throws Exception {
		TestSupport.login(s, "qiantai", true);
		// order 1 was handed over in an earlier shift
		Rows.orders(s, order(11, 7, 0, 0, 168, "2025-03-11 14:00:00"), order(12, 2, 1, 0, 198, "2025-03-12 14:00:00"),
				order(13, 6, 2, 3, 100.5, "2025-03-11 10:00:00"), order(1, 7, 0, 0, 50, "2025-03-10 14:00:00"));
		JiaoBanListActivity a = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		assertEquals(new HashSet<>(Arrays.asList("平台|1单\n￥168.0", "美团|1单\n￥198.0", "携程|1单\n￥100.5")),
				new HashSet<>(Rows.of(rows(a, R.id.huizong_list, 3), R.id.name, R.id.shu)));
		assertEquals(Arrays.asList("开房数|2次", "退房数|1次", "预定数|1次"), Rows.of(rows(a, R.id.yingye_list, 3), R.id.name, R.id.shu));
		assertEquals("￥466.50 交班人：王前台", text(a, R.id.total) + " " + text(a, R.id.jiaobanren));

		// The handover must be confirmed in the dialog that opens before it is sent.
		a.findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertEquals("交班成功", TestSupport.awaitToast());
		assertTrue(a.isFinishing());
		// The new handover record is read at index 2 of the server's handovers list.
		JsonObject h = s.list("handovers").get(2).getAsJsonObject();
		// appMoney 366.0 is 168 + 198 from the orders with managerId 0, and managerMoney 100.5 is
		// order 13, which has managerId 3.
		assertEquals("王前台 11,13 12 366.0 100.5", h.get("name").getAsString() + " " + h.get("kaiIds").getAsString() + " "
				+ h.get("dingIds").getAsString() + " " + h.get("appMoney") + " " + h.get("managerMoney"));

		// the next shift starts empty
		JiaoBanListActivity next = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		assertEquals("开房数|0次", Rows.of(rows(next, R.id.yingye_list, 3), R.id.name, R.id.shu).get(0));
		assertEquals(0, ((ListView) next.findViewById(R.id.huizong_list)).getAdapter().getCount());
	}

	@Test
	public void withoutTheStoredThirdPartiesThePlatformsOrdersStillCount() throws Exception {
		// Removing thirddeals from the login preferences leaves the screen with no third-party
		// names. The platform's order must still appear as a row and count in the total.
		TestSupport.login(s, "qiantai", true).edit().remove("thirddeals").commit();
		Rows.orders(s, order(11, 7, 0, 0, 168, "2025-03-11 14:00:00"));
		JiaoBanListActivity a = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		assertEquals(Arrays.asList("平台|1单\n￥168.0"), Rows.of(rows(a, R.id.huizong_list, 1), R.id.name, R.id.shu));
		assertEquals("￥168.00", text(a, R.id.total));
	}

	@Test
	public void staffRoleMayNotHandOverNorSeeHistory() throws Exception {
		TestSupport.login(s, "yuangong", true);
		JiaoBanListActivity a = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		a.findViewById(R.id.ok).performClick();
		assertEquals("无操作权限", ShadowToast.getTextOfLatestToast());
		// A refusal must not open the confirmation dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		a.findViewById(R.id.yuebao).performClick();
		// For this role the history icon starts no activity at all.
		assertNull(shadowOf(a).getNextStartedActivity());

		TestSupport.login(s, "qiantai", true);
		JiaoBanListActivity b = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		b.findViewById(R.id.yuebao).performClick();
		assertEquals(JiaoBanHistoryActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// both screens' loads end here, not in the next test's setup
		rows(a, R.id.yingye_list, 3);
		rows(b, R.id.yingye_list, 3);
	}

	@Test
	public void historyByMonthPagesAndReplaysAShift() throws Exception {
		// The hotel's roomTime is set to "2" before login, so the login picks it up.
		s.data.getAsJsonObject("hotel").addProperty("roomTime", "2");
		TestSupport.login(s, "qiantai", true);
		JsonObject frontDesk = order(1, 5, 0, 3, 999, "2025-03-10 03:00:00");
		frontDesk.addProperty("yuanPrice", 100);
		frontDesk.addProperty("outTime", "2025-03-12 12:00:00");
		Rows.orders(s, frontDesk, order(2, 2, 1, 0, 198, "2025-03-12 14:00:00"));

		JiaoBanHistoryActivity a = Robolectric.buildActivity(JiaoBanHistoryActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		// The history screen's delayed first load runs, and the list starts on the current month,
		// which has no handovers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// this month has no handover yet
		TestSupport.await(() -> list.getEmptyView() != null);
		assertTrue(list.getEmptyView().isShown());

		pickMonth(a);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("2025年03月", text(a, R.id.date));
		// The second row is a handover already in the server, shown with its worker, amount, time
		// span and cash total.
		assertEquals("王前台|金额：￥0.0|03-10 08:00至03-10 20:00|现金总额:￥564.0",
				Rows.of(list, R.id.name, R.id.totalPrice, R.id.workTime, R.id.xianjin).get(1));
		// Setting mode 2 and calling onRefresh on the activity stands in for the widget's pull-up.
		// Both pages then fit in one load, so the pull only shows the last-page toast.
		pull.setCurrentMode(2);
		a.onRefresh();
		assertEquals("已到尾页！", TestSupport.awaitToast());

		shadowOf(list).performItemClick(1);
		// The intent started by the item tap is replayed into a new JiaoBanListActivity, which
		// shows that past shift with its orders.
		JiaoBanListActivity shift = Robolectric.buildActivity(JiaoBanListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// front-desk order: 2 nights, in at 03:00, after the login's roomTime (2): 2 × 100
		assertEquals(new HashSet<>(Arrays.asList("平台|1单\n￥200.0", "美团|1单\n￥198.0")),
				new HashSet<>(Rows.of(rows(shift, R.id.huizong_list, 2), R.id.name, R.id.shu)));
		// The total is 200 + 198 = 398, and the ok button is hidden because a past shift cannot be
		// handed over again.
		assertEquals("￥398.0 交班时间：2025-03-10 20:00:00", text(shift, R.id.total) + " " + text(shift, R.id.time));
		assertFalse(shift.findViewById(R.id.ok).isShown());
	}

	@Test
	public void reportByWeekAndMonthAndDownloadTheBill() throws Exception {
		TestSupport.login(s, "qiantai", true);
		// the screen opens on the current week (last week on a Monday); one step back
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? -14 : -7;
		JsonObject app = order(21, 6, 1, 0, 168, "2025-03-10 14:00:00");
		app.addProperty("oldPrice", 200);
		Rows.orders(s, app, order(22, 7, 0, 5, 198, "2025-03-11 14:00:00"), order(23, 3, 0, 5, 300, "2025-03-12 14:00:00"),
				order(24, 2, 0, 5, 120, DateUtil.getWeekBeginDate(week) + " 14:00:00"));
		Hotel_BaoBiao_Activity a = Robolectric.buildActivity(Hotel_BaoBiao_Activity.class).setup().get();
		// The opening week has no orders from managers, so the count is 0. The download button is
		// hidden in this view.
		TestSupport.await(() -> text(a, R.id.mknum).equals("0"));
		assertEquals(View.GONE, a.findViewById(R.id.title_login_btn).getVisibility());

		a.findViewById(R.id.left).performClick();
		TestSupport.await(() -> text(a, R.id.mknum).equals("1"));
		// After one step back, order 24's 120 is the week's whole manager total.
		assertEquals(DateUtil.formatWeekRange(week) + " 合计：￥120.00", text(a, R.id.date) + " " + text(a, R.id.manager_total));

		// btn_right switches the report to months, and March 2025 is picked in the same dialog as
		// on the history screen.
		a.findViewById(R.id.btn_right).performClick();
		pickMonth(a);
		// Order 21's oldPrice of 200 is shown as ￥200.00 once the month has loaded, and the test
		// waits for that before reading the other labels.
		TestSupport.await(() -> text(a, R.id.af).equals("￥200.00"));
		String totals = "";
		for (int id : new int[] {R.id.date, R.id.aknum, R.id.mknum, R.id.ap, R.id.aj, R.id.mf, R.id.mp, R.id.alv}) {
			totals += text(a, id) + " ";
		}
		// Order 23 with orderState 3 does not appear in the month's manager count or totals, which
		// hold only order 22's 198.
		assertEquals("2025年03月 1 1 ￥20.00 ￥180.00 ￥198.00 ￥0.00 50.00% ", totals);
		int[] cells = {R.id.week, R.id.yueri, R.id.no_order, R.id.no_order1};
		// Each list has one row per day: order 21 on Monday 03-10 in the app list, and order 22 on
		// Tuesday 03-11 in the manager list.
		assertEquals("[星期一|03-10|1间|￥200.00][星期二|03-11|1间|￥198.00]",
				Rows.of(rows(a, R.id.app_list, 1), cells) + "" + Rows.of(rows(a, R.id.manager_list, 1), cells));

		a.findViewById(R.id.title_login_btn).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// The download is read back from the first request queued on DownloadManager's shadow. The
		// file name carries the month's first and last day.
		String url = shadowOf(shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0)).getUri().toString();
		assertTrue(url, url.endsWith("/files/bill_2025-03-01_2025-03-31.csv"));
		String bill = Rows.get(new URL(url).openStream());
		// The bill file is fetched from the test server. It must hold order 21's line and no line
		// for order 23.
		assertTrue(bill, bill.contains("NO21,2025-03-10,大床房,平台,168.00") && !bill.contains("NO23"));
	}

	@Test
	public void aPullUpThatFailedLoadsItsPageOnTheNextPull() throws Exception {
		TestSupport.login(s, "qiantai", true);
		for (String name : new String[] {"registrations", "handovers"}) {
			// Both lists are padded to twelve records with copies of their first record, with ids
			// from 100 upward. That gives a first page of ten and one more page of two.
			for (int id = 100; s.list(name).size() < 12; id++) {
				JsonObject copy = s.list(name).get(0).getAsJsonObject().deepCopy();
				copy.addProperty("id", id);
				s.list(name).add(copy);
			}
		}
		JiaoBanHistoryActivity h = Robolectric.buildActivity(JiaoBanHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The history screen is moved to March 2025 before the registration screen is built, and
		// both are then paged the same way.
		pickMonth(h);
		Activity b = Robolectric.buildActivity(BaoBeiListActivity.class).setup().get();
		Object[][] screens = {{b, AppConstants.CARD_QUERY_URL}, {h, AppConstants.HANDOVER_LIST_URL}};
		for (Object[] screen : screens) {
			Activity a = (Activity) screen[0];
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
			TestSupport.await(() -> list.getAdapter().getCount() == 10);
			// The screen's own list URL is passed to s.down, so the first upward pull must end in
			// a toast. s.down(null) before the second pull then lets the page load.
			s.down((String) screen[1]);
			ShadowToast.reset();
			pullUp(a);
			TestSupport.awaitToast();
			s.down(null);
			pullUp(a);
			// The second pull must ask for the page that failed again, which brings the list to
			// twelve rows.
			TestSupport.await(() -> list.getAdapter().getCount() == 12);
		}
	}

	@Test
	public void theMonthPickedOnTheThirtyFirstStepsFromItself() throws Exception {
		TestSupport.login(s, "qiantai", true);
		JsonObject app = order(21, 6, 1, 0, 168, "2025-03-10 14:00:00");
		app.addProperty("oldPrice", 200);
		Rows.orders(s, app);
		Hotel_BaoBiao_Activity a = Robolectric.buildActivity(Hotel_BaoBiao_Activity.class).setup().get();
		// as if opened on 31 January
		Field opened = Hotel_BaoBiao_Activity.class.getDeclaredField("calendar");
		opened.setAccessible(true);
		((Calendar) opened.get(a)).set(2025, Calendar.JANUARY, 31);
		a.findViewById(R.id.btn_right).performClick();
		a.findViewById(R.id.date_lay).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((NumberPicker) months.findViewById(R.id.year_picker)).setValue(2025);
		((NumberPicker) months.findViewById(R.id.month_picker)).setValue(2);
		// February is picked and the right arrow then steps once. The label and the reloaded data
		// must both be March.
		months.findViewById(R.id.dialog_confirm).performClick();
		a.findViewById(R.id.right).performClick();
		assertEquals("2025年03月", text(a, R.id.date));
		TestSupport.await(() -> text(a, R.id.af).equals("￥200.00"));
	}

	@Test
	public void registrationsAreReportedAndOpenTheirOrder() throws Exception {
		TestSupport.login(s, "qiantai", true);
		BaoBeiListActivity a = Robolectric.buildActivity(BaoBeiListActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		// A registration with two people shows each name and number on its own line in the card
		// text.
		assertEquals("大床房 101|李四\t\t330102199202022345\n王五\t\t330102199303033456", Rows.of(list, R.id.title, R.id.card).get(0));

		// The row's button changes registration 2, both in the adapter item and in the server. It
		// also leaves baobeiNum at 0 in the hotel preferences.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn).performClick();
		TestSupport.await(() -> ((CardBaoBeiEntity) list.getAdapter().getItem(0)).state == 2);
		assertEquals(2, s.find("registrations", "id", "2").get("state").getAsInt());
		assertEquals(0, a.hotelPrefs.getInt("baobeiNum", -1));
		pull.setCurrentMode(2);
		a.onRefresh();
		assertEquals("已到尾页！", TestSupport.awaitToast());

		shadowOf(list).performItemClick(0);
		// Tapping the row passes the registration's id to the screen it starts, under pushID.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("pushID", 0));
	}

	@Test
	public void noRegistrationsShowTheEmptyView() throws Exception {
		TestSupport.login(s, "qiantai", true);
		// An empty registrations array makes the first load return nothing, so only the empty view
		// is shown.
		s.data.add("registrations", new JsonArray());
		BaoBeiListActivity a = Robolectric.buildActivity(BaoBeiListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		TestSupport.await(() -> list.getEmptyView().isShown());
	}
}
