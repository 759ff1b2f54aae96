/*
 * Robolectric tests of the order-management screen, driving it against a HotelServer loaded by
 * TestSupport. open() logs in a role, builds OrderFragmentActivity and waits for the first tab's
 * rows. tab() selects other tabs, and the static helpers in Orders tap row buttons and read the
 * rows back. Each test checks what the screen shows and the order and room records left in the
 * server. Because the helpers work on the rows currently laid out, each test reopens the screen
 * and waits for its rows before tapping.
 */
package com.lemon.house.manager.orders;

import static com.lemon.house.manager.TestSupport.confirm;
import static com.lemon.house.manager.TestSupport.pull;
import static com.lemon.house.manager.orders.Orders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.OrderFragmentActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** 订单管理: the five tabs, their rows' actions and the broadcasts of the refund and room-change screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrderTabsTest {

	/**
	 * Set up afresh before every test by setUp, so one test's server edits never reach the next
	 * test.
	 */
	private HotelServer s;
	/**
	 * Assigned by open() or by a test that builds the activity itself, and read by tab() and
	 * next(); a test must set it before using either.
	 */
	private OrderFragmentActivity a;
	/**
	 * Written into the login preferences as roomSize by open(), so a test must change it before
	 * calling open().
	 */
	private int rooms = 1;

	@Before
	public void setUp() {
		// ShadowToast keeps its record across tests, so it is cleared here because several tests
		// count the toasts shown.
		s = TestSupport.server();
		ShadowToast.reset();
	}

	private ListView open(String user, int rows) throws Exception {
		// The value is committed before the activity is built, so it is already stored when the
		// screen starts.
		TestSupport.login(s, user, true).edit().putInt("roomSize", rooms).commit();
		a = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
		// rows is the row count the first tab must reach before its list is returned. A wrong
		// count makes the wait in tab() fail rather than return early.
		return tab(0, rows);
	}

	/** Selects a tab and waits for its rows. */
	private ListView tab(int position, int rows) throws Exception {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
		// The 600 ms lets the delayed first load of a tab that has just been created run, since
		// that load waits 500 ms.
		idle(600);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds the page that the click selected.
		ListView list = list(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView());
		// The fragment's view exists before its data arrives, so the list is only handed back once
		// the adapter shows the expected number of rows.
		TestSupport.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private Intent next(String screen) {
		// Pops the activity that the screen most recently asked to start; it is null if nothing
		// was started, and the next line would then throw.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen, i.getComponent().getShortClassName());
		return i;
	}

	@Test
	public void tabsListTheirStates() throws Exception {
		ListView all = open("qiantai", 7);
		// The first tab lists all seven orders in the server, highest id first.
		assertEquals(Arrays.asList(7, 6, 5, 4, 3, 2, 1), ids(all));
		// a front-desk order shows no price; a guest's completed order shows its income
		assertEquals("前台开房||收益:|￥135.0", text(row(all, 1), R.id.price_txt, R.id.price) + "|" + text(row(all, 5), R.id.price_txt, R.id.price));
		// Tabs 1, 2 and 4 each show exactly one order, and tab 3 shows order 6 with its state
		// text.
		assertEquals(Arrays.asList(1), ids(tab(1, 1)));
		assertEquals(Arrays.asList(2), ids(tab(2, 1)));
		assertEquals("已退单", state(tab(3, 1), 6));
		assertEquals(Arrays.asList(5), ids(tab(4, 1)));
	}

	@Test
	public void pullsPageAndReload() throws Exception {
		// Orders 8 to 12 are copies of order 7, which gives twelve orders, and only ten of them
		// come in the first load.
		for (int id = 8; id <= 12; id++) {
			copy(s, 7, id);
		}
		ListView list = open("qiantai", 10);
		// a page that fails is asked for again on the next pull
		JsonArray orders = s.list("orders");
		// Taking the orders array out makes the next page request fail. The pull should then show
		// a toast and leave the ten rows as they are.
		s.data.remove("orders");
		pull(list, -300);
		TestSupport.awaitToast();
		ShadowToast.reset();
		s.data.add("orders", orders);
		// With the data back, the same pull fetches the failed page and brings the list to twelve
		// rows; a negative distance pulls the list up.
		pull(list, -300);
		TestSupport.await(() -> list.getAdapter().getCount() == 12);
		// A third upward pull finds no further page and only shows a toast.
		pull(list, -300);
		assertEquals("已到尾页！", TestSupport.awaitToast());

		copy(s, 7, 13);
		// A positive distance pulls down and reloads from the start. The new order 13 comes first,
		// and the list shrinks back to one page of ten.
		pull(list, 300);
		TestSupport.await(() -> ids(list).get(0) == 13);
		assertEquals(10, list.getAdapter().getCount());

		// Swapping in an empty orders array makes the reload return nothing, so the list empties
		// and shows its empty view.
		s.data.add("orders", new JsonArray());
		pull(list, 300);
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		// The empty view only becomes visible after a layout pass, which idle gives it the chance
		// to run.
		idle(50);
		assertTrue(list.getEmptyView().isShown());
	}

	@Test
	public void iconsAndStartTab() throws Exception {
		open("qiantai", 7);
		a.findViewById(R.id.yuebao).performClick();
		next(".view.SearchOrderActivity");
		a.findViewById(R.id.bangzhu).performClick();
		assertEquals(1, next(".view.HelpActivity").getIntExtra("type", 0));
		// The extra key "postion" is spelled as the activity reads it. Starting the activity with
		// 2 opens the pager on its third tab.
		a = Robolectric.buildActivity(OrderFragmentActivity.class, new Intent().putExtra("postion", 2)).setup().get();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aReturnKeepsOneReceiver() throws Exception {
		TestSupport.login(s, "qiantai", true);
		ActivityController<OrderFragmentActivity> c = Robolectric.buildActivity(OrderFragmentActivity.class).setup();
		// A full pause-to-resume cycle runs before the check, so registering the receiver again on
		// a return must not add a second one.
		c.pause().stop().restart().start().resume();
		a = c.get();
		tab(0, 7);
		// Exactly one receiver must be registered for resultAction; two would apply each refund or
		// room-change broadcast twice.
		assertEquals(1, shadowOf(a.getApplication()).getReceiversForIntent(new Intent(OrderFragmentActivity.resultAction)).size());
	}

	@Test
	public void unreadableRepliesShowAFailure() throws Exception {
		ListView list = open("qiantai", 7);
		// From here on, the server replies with something the app cannot parse. Each of the four
		// actions below should then end in exactly one toast.
		s.unreadable = true;
		click(list, 3, R.id.quxiao);
		TestSupport.await(() -> ShadowToast.shownToastCount() == 1);
		click(list, 4, R.id.shenhe_btn);
		confirm();
		TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
		click(list, 3, R.id.zhifu);
		confirm();
		TestSupport.await(() -> ShadowToast.shownToastCount() == 3);
		more(list, 1, "tuifang_btn");
		confirm();
		TestSupport.await(() -> ShadowToast.shownToastCount() == 4);
		// After the failed checkout, order 1 must still show its earlier state, because an
		// unreadable reply changes nothing.
		assertEquals("网络连接失败，请检查网络！|入住中", ShadowToast.getTextOfLatestToast() + "|" + state(list, 1));
	}

	@Test
	public void rowActionsChangeTheOrderAndItsRoom() throws Exception {
		ListView list = open("qiantai", 7);
		click(list, 3, R.id.quxiao);
		TestSupport.await(() -> state(list, 3).equals("已取消"));
		// Each action is checked both in the row text and in the orderState the server stored. A
		// row that changes without a matching server change would still fail.
		assertEquals(3, orderState(s, 3));

		click(list, 2, R.id.lijiruzhu1);
		assertEquals("确定此订单修改为立即入住？", confirm());
		assertEquals("已修改！", TestSupport.awaitToast());
		// Checking in order 2 also changes the state of room 1 in the server.
		assertEquals("入住中|7|2", state(list, 2) + "|" + orderState(s, 2) + "|" + roomState(s, 1));

		click(list, 4, R.id.shenhe_btn);
		assertEquals("客人信息已上传至公安网？", confirm());
		TestSupport.await(() -> state(list, 4).equals("待入住"));
		assertEquals(2, orderState(s, 4));

		more(list, 1, "tuifang_btn");
		assertEquals("确认退房？", confirm());
		TestSupport.await(() -> state(list, 1).equals("已完成"));
		// Checkout changes order 1 and also room 2 in the server.
		assertEquals("6|3", orderState(s, 1) + "|" + roomState(s, 2));
	}

	@Test
	public void rowActionsOpenTheirScreens() throws Exception {
		rooms = 5; // with more rooms than one, a room can be changed
		ListView list = open("qiantai", 7);
		click(list, 1, R.id.xuzhu_btn);
		Intent extend = next(".view.OrderActivity");
		assertEquals("true|198.0", extend.getBooleanExtra("xuzhu", false) + "|" + extend.getDoubleExtra("price", 0));
		more(list, 1, "huanfang_btn");
		// The room-change screen receives the whole OrderEntity of order 1 under the key "data".
		assertEquals(1, ((OrderEntity) next(".view.HuanfangActivity").getSerializableExtra("data")).id);
		// A tap on the row itself, rather than on one of its buttons, opens the detail screen with
		// both the room and the order.
		list.performItemClick(row(list, 5), ids(list).indexOf(5), 0);
		Intent detail = next(".view.OrderDetailActivity");
		assertEquals("大床房|5", ((RoomEntity) detail.getSerializableExtra("room")).title + "|" + ((OrderEntity) detail.getSerializableExtra("order")).id);
	}

	@Test
	public void roleGateAndRefusals() throws Exception {
		ListView list = open("yuangong", 7);
		click(list, 3, R.id.quxiao);
		click(list, 1, R.id.more_btn);
		// The yuangong role gets one refusal toast for each of the two taps, and order 3 keeps
		// orderState 1 in the server.
		assertEquals("无操作权限|2|1", ShadowToast.getTextOfLatestToast() + "|" + ShadowToast.shownToastCount() + "|" + orderState(s, 3));
		// checking in is open to every role, but not into a room that has a guest
		order(s, 2).addProperty("roomId", 2);
		click(list, 2, R.id.lijiruzhu1);
		confirm();
		TestSupport.await(() -> ShadowToast.shownToastCount() == 3);
		// The refusal is the third toast, and it leaves order 2 unchanged both on the server and
		// in its row.
		assertEquals("房间已有客人入住|2|待入住", ShadowToast.getTextOfLatestToast() + "|" + orderState(s, 2) + "|" + state(list, 2));
	}

	@Test
	public void refundAndRoomChangeUpdateTheRows() throws Exception {
		// refunds through the order screen: a guest let in just now, a booking for a later day
		order(s, 1).addProperty("lockTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// A year far ahead keeps order 2 a booking for a later day whenever the test runs.
		order(s, 2).addProperty("inTime", "2099-03-12 14:00:00");
		ListView all = open("qiantai", 7);
		ListView inHouse = tab(1, 1);
		ListView pending = tab(2, 1);
		// Each refund is carried out in a detail screen built from the intent the row's button
		// started. The test waits until that screen finishes, because finishing is when it
		// broadcasts the result to the list.
		for (int id : new int[] {1, 2}) {
			click(all, id, R.id.tuikuan_btn);
			OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next(".view.OrderDetailActivity")).setup().get();
			TestSupport.await(() -> text(detail.getWindow().getDecorView(), R.id.ok).equals("退款退房"));
			detail.findViewById(R.id.ok).performClick();
			confirm();
			TestSupport.await(() -> detail.isFinishing());
		}
		idle(50);
		// One broadcast updates every tab that holds the order, so the pending tab's row for order
		// 2 changes along with the all-orders tab.
		assertEquals("已退单|已退单|已退单", state(all, 1) + "|" + state(all, 2) + "|" + state(pending, 2));
		// The server records the order state, a refund amount and the freed room for each refunded
		// order.
		assertEquals("10|396.0|3|10|168.0|1", orderState(s, 1) + "|" + order(s, 1).get("tuiPrice").getAsString() + "|" + roomState(s, 2)
				+ "|" + orderState(s, 2) + "|" + order(s, 2).get("tuiPrice").getAsString() + "|" + roomState(s, 1));

		// The room-change result arrives through the same resultAction broadcast, told apart by
		// resultCodeRoomChange and carrying the new room's id, number and title.
		a.sendBroadcast(new Intent(OrderFragmentActivity.resultAction).putExtra("resultCode", OrderFragmentActivity.resultCodeRoomChange)
				.putExtra("orderId", 1).putExtra("title", "家庭房").putExtra("roomId", 4).putExtra("roomNameNo", "202"));
		idle(50);
		// Both the all-orders tab and the in-house tab must show the new title for order 1.
		assertEquals("家庭房|家庭房", text(row(all, 1), R.id.title) + "|" + text(row(inHouse, 1), R.id.title));
	}
}
