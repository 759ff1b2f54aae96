package com.lemon.house.manager.orders;

import static com.lemon.house.manager.orders.Orders.click;
import static com.lemon.house.manager.orders.Orders.confirm;
import static com.lemon.house.manager.orders.Orders.ids;
import static com.lemon.house.manager.orders.Orders.more;
import static com.lemon.house.manager.orders.Orders.orderState;
import static com.lemon.house.manager.orders.Orders.roomState;
import static com.lemon.house.manager.orders.Orders.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.view.HelpActivity;
import com.lemon.house.manager.view.HuanfangActivity;
import com.lemon.house.manager.view.OrderActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.OrderFragmentActivity;
import com.lemon.house.manager.view.SearchOrderActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** 订单管理: the five tabs, their rows' actions and the broadcasts of the detail and room-change screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrderTabsTest {

	private HotelServer s;
	private OrderFragmentActivity a;
	private int rooms = 1;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
	}

	private ListView open(String user) throws Exception {
		return open(user, 7);
	}

	private ListView open(String user, int rows) throws Exception {
		TestSupport.login(s, user, true).edit().putInt("roomSize", rooms).commit();
		a = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
		return tab(0, rows);
	}

	/** Selects a tab and waits for its rows. */
	private ListView tab(int position, int rows) throws Exception {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
		Orders.idle(600);
		ListView list = Orders.pull(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()).getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void tabsListTheirStates() throws Exception {
		assertEquals(Arrays.asList(7, 6, 5, 4, 3, 2, 1), ids(open("qiantai")));
		assertEquals(Arrays.asList(1), ids(tab(1, 1)));
		assertEquals(Arrays.asList(2), ids(tab(2, 1)));
		assertEquals(Arrays.asList(6), ids(tab(3, 1)));
		assertEquals(Arrays.asList(5), ids(tab(4, 1)));
		assertEquals("已退单", state(tab(3, 1), 6));
		assertEquals("订单管理", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void pullsPageAndReload() throws Exception {
		for (int id = 8; id <= 12; id++) {
			Orders.copy(s, 7, id);
		}
		ListView list = open("qiantai", 10);
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		Orders.pull(pull, -300);
		TestSupport.await(() -> list.getAdapter().getCount() == 12);
		assertEquals(1, ids(list).get(11).intValue());
		Orders.pull(pull, -300);
		assertEquals("已到尾页！", TestSupport.awaitToast());

		// pulled down: page 1 again, as the server now holds it
		Orders.copy(s, 7, 13);
		Orders.pull(pull, 300);
		TestSupport.await(() -> ids(list).get(0) == 13);
		assertEquals(10, list.getAdapter().getCount());

		s.data.add("orders", new JsonArray());
		Orders.pull(pull, 300);
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		Orders.idle(50);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertTrue(list.getEmptyView().isShown());
	}

	@Test
	public void iconsAndStartTab() throws Exception {
		open("qiantai");
		a.findViewById(R.id.yuebao).performClick();
		assertEquals(SearchOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.bangzhu).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("type", 0));

		OrderFragmentActivity b = Robolectric.buildActivity(OrderFragmentActivity.class,
				new Intent().putExtra("postion", 2)).setup().get();
		assertEquals(2, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void rowActionsChangeTheOrderAndItsRoom() throws Exception {
		ListView list = open("qiantai");
		click(list, 3, R.id.quxiao);
		TestSupport.await(() -> orderState(s, 3) == 3);
		TestSupport.await(() -> state(list, 3).equals("已取消"));

		click(list, 2, R.id.lijiruzhu1);
		assertEquals("确定此订单修改为立即入住？", confirm());
		assertEquals("已修改！", TestSupport.awaitToast());
		assertEquals(7, orderState(s, 2));
		assertEquals(2, roomState(s, 1));
		assertEquals("入住中", state(list, 2));

		click(list, 4, R.id.shenhe_btn);
		assertEquals("客人信息已上传至公安网？", confirm());
		TestSupport.await(() -> state(list, 4).equals("待入住"));
		assertEquals(2, orderState(s, 4));

		more(list, 1, "tuifang_btn");
		assertEquals("确认退房？", confirm());
		TestSupport.await(() -> state(list, 1).equals("已完成"));
		assertEquals(6, orderState(s, 1));
		assertEquals(3, roomState(s, 2));
	}

	@Test
	public void rowActionsOpenTheirScreens() throws Exception {
		// a guest let in just now may still get the 30-minute refund; with more rooms, a room change
		Orders.order(s, 1).addProperty("lockTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		rooms = 5;
		ListView list = open("qiantai");
		click(list, 1, R.id.tuikuan_btn);
		Intent refund = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals("tuikuan", refund.getStringExtra("type"));
		assertEquals(1, refund.getIntExtra("formFlag", 0));
		assertEquals(1, ((OrderEntity) refund.getSerializableExtra("order")).id);

		click(list, 1, R.id.btn);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("双床房", ((RoomEntity) detail.getSerializableExtra("room")).title);

		more(list, 1, "xuzhu_btn");
		Intent extend = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), extend.getComponent().getClassName());
		assertTrue(extend.getBooleanExtra("xuzhu", false));
		assertEquals(198.0, extend.getDoubleExtra("price", 0), 0.001);

		more(list, 1, "huanfang_btn");
		Intent change = shadowOf(a).getNextStartedActivity();
		assertEquals(HuanfangActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(1, ((OrderEntity) change.getSerializableExtra("data")).id);

		View row = Orders.row(list, 5);
		list.performItemClick(row, ids(list).indexOf(5), 0);
		assertEquals(5, ((OrderEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra("order")).id);
	}

	@Test
	public void roleGateAndRefusals() throws Exception {
		ListView list = open("yuangong");
		click(list, 3, R.id.quxiao);
		assertEquals("无操作权限", TestSupport.awaitToast());
		click(list, 1, R.id.more_btn);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, orderState(s, 3));
		// checking in is open to every role, but not into a room that has a guest
		Orders.order(s, 2).addProperty("roomId", 2);
		ShadowToast.reset();
		click(list, 2, R.id.lijiruzhu1);
		confirm();
		assertEquals("房间已有客人入住", TestSupport.awaitToast());
		assertEquals(2, orderState(s, 2));
		assertEquals("待入住", state(list, 2));
	}

	@Test
	public void broadcastsUpdateTheRows() throws Exception {
		ListView all = open("qiantai");
		ListView pending = tab(2, 1);
		a.sendBroadcast(new Intent(OrderFragmentActivity.resultAction).putExtra("resultCode", OrderFragmentActivity.resultCodeRefund)
				.putExtra("orderId", 2).putExtra("tui", "168.0"));
		Orders.idle(50);
		assertEquals("已退单", state(all, 2));
		assertEquals("已退单", state(pending, 2));
		assertEquals("168.0", ((OrderEntity) all.getAdapter().getItem(ids(all).indexOf(2))).tuiPrice);

		a.sendBroadcast(new Intent(OrderFragmentActivity.resultAction).putExtra("resultCode", OrderFragmentActivity.resultCodeRoomChange)
				.putExtra("orderId", 1).putExtra("title", "家庭房").putExtra("roomId", 4).putExtra("roomNameNo", "202"));
		Orders.idle(50);
		assertEquals("家庭房", ((TextView) Orders.row(all, 1).findViewById(R.id.title)).getText().toString());
		assertEquals(4, ((OrderEntity) all.getAdapter().getItem(ids(all).indexOf(1))).roomId);
	}
}
