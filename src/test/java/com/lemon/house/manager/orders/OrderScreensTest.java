/*
 * Covers the order screens as the qiantai login in Robolectric, against a fresh test server. These
 * are the home order lists, the search by phone, the problem-order report and the orders of a
 * bill. open builds a screen, idles and waits for an exact row count, so each check reads a fully
 * loaded first page; next reads what the list's activity started. The row helpers come from the
 * static import of Orders, and where they pick a row they take an order id, as ordersOfABill
 * shows.
 */
package com.lemon.house.manager.orders;

import static com.lemon.house.manager.TestSupport.confirm;
import static com.lemon.house.manager.TestSupport.pull;
import static com.lemon.house.manager.orders.Orders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.view.CaiWuOrderActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.OrderListHome;
import com.lemon.house.manager.view.ProblemBackActivity;
import com.lemon.house.manager.view.ProblemOrderListFragment;
import com.lemon.house.manager.view.SearchOrderActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 当前订单 from the home screen, the search, 订单处理 with its report, and the orders of a bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrderScreensTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		TestSupport.login(s, "qiantai", true);
		ShadowToast.reset();
	}

	private static ListView open(Class<? extends Activity> screen, Intent intent, int rows) throws Exception {
		ListView list = list(Robolectric.buildActivity(screen, intent).setup().get());
		idle(600);
		// An exact count, so a page with too many rows fails by timeout.
		TestSupport.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static Intent next(ListView list) {
		// The list's context is its activity on these screens, hence the cast.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void homeListsInHouseAndBooked() throws Exception {
		// Type 1 lists the orders in the house.
		ListView in = open(OrderListHome.class, new Intent().putExtra("type", 1), 1);
		assertEquals("当前订单|1", text(in.getRootView(), R.id.title_txt) + "|" + ids(in).get(0));
		more(in, 1, "tuifang_btn");
		assertEquals("确认退房？", confirm());
		TestSupport.await(() -> state(in, 1).equals("已完成"));
		// The server stores the checkout as state 6.
		assertEquals(6, orderState(s, 1));

		// a booking for a later day can still be refunded; the detail screen reports back the row
		order(s, 2).addProperty("inTime", "2099-03-12 14:00:00");
		// A booking dated far in the future is listed under type 2 and still offers a refund.
		ListView booked = open(OrderListHome.class, new Intent().putExtra("type", 2), 1);
		click(booked, 2, R.id.tuikuan_btn);
		Intent refund = next(booked);
		// The refund screen gets the row position so that it can report it back.
		assertEquals("tuikuan|0", refund.getStringExtra("type") + "|" + refund.getIntExtra("index", -1));
		// Returning index 0 makes the home mark that row refunded.
		shadowOf((Activity) booked.getContext()).receiveResult(refund, OrderDetailActivity.resultCode, new Intent().putExtra("index", 0));
		assertEquals("已退单", state(booked, 2));
	}

	@Test
	public void homeAsksForAFailedPageAgain() throws Exception {
		// Ten copies of order 1, as ids 8 to 17, make eleven in-house orders, one more than a
		// page.
		for (int id = 8; id <= 17; id++) {
			copy(s, 1, id);
		}
		ListView list = open(OrderListHome.class, new Intent().putExtra("type", 1), 10);
		JsonArray orders = s.list("orders");
		// With the orders removed the next page request fails; its toast is awaited before they
		// are restored.
		s.data.remove("orders");
		pull(list, -300);
		TestSupport.awaitToast();
		s.data.add("orders", orders);
		// The same page asked for again must bring the eleventh row.
		pull(list, -300);
		TestSupport.await(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void aNewSearchStartsAtItsFirstPage() throws Exception {
		// The copies share order 1's phone, so that number matches twelve orders, two pages.
		for (int id = 8; id <= 17; id++) {
			copy(s, 1, id);
		}
		SearchOrderActivity a = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
		ListView list = list(a);
		((EditText) a.findViewById(R.id.edit_search)).setText("13900000001");
		a.findViewById(R.id.title_search_btn).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 10);
		pull(list, -300);
		TestSupport.await(() -> list.getAdapter().getCount() == 12);
		((EditText) a.findViewById(R.id.edit_search)).setText("13900000003");
		a.findViewById(R.id.title_search_btn).performClick();
		// The new search shows order 3 alone, so it starts from its first page and the earlier
		// rows are dropped.
		TestSupport.await(() -> ids(list).equals(Arrays.asList(3)));
	}

	@Test
	public void searchByPhone() throws Exception {
		SearchOrderActivity a = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
		ListView list = list(a);
		EditText phone = a.findViewById(R.id.edit_search);
		a.findViewById(R.id.title_search_btn).performClick();
		// An empty field is refused with a toast.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		// Surrounding spaces are trimmed before searching, as the results below show.
		phone.setText(" 13900000001 ");
		a.findViewById(R.id.title_search_btn).performClick();
		// Order 6 comes before order 1 in the results.
		TestSupport.await(() -> ids(list).equals(Arrays.asList(6, 1)));

		phone.setText("13900000003");
		a.findViewById(R.id.title_search_btn).performClick();
		TestSupport.await(() -> ids(list).equals(Arrays.asList(3)));
		click(list, 3, R.id.zhifu);
		assertEquals("订单创建成功，确认开房？", confirm());
		TestSupport.await(() -> state(list, 3).equals("待入住"));
		// Paying sends the SMS unlock code, and the server stores state 2.
		assertEquals("短信开锁码已发送！|2", ShadowToast.getTextOfLatestToast() + "|" + orderState(s, 3));
	}

	@Test
	public void reportProblemOrders() throws Exception {
		// A copy of order 2 as order 12 adds an eighth problem order.
		copy(s, 2, 12);
		ListView list = open(ProblemOrderListFragment.class, null, 8);
		ProblemOrderListFragment a = (ProblemOrderListFragment) list.getContext();
		// Order 5's row shows its channel and the handling already done.
		assertEquals("美团|处理状态：已处理|处理问题：客人反映空调噪音大|处理结果：已安排维修并向客人致歉",
				text(row(list, 5), R.id.thirddeals, R.id.handleTypeName, R.id.handleContent, R.id.reportContent));
		assertEquals("携程|", text(row(list, 4), R.id.thirddeals, R.id.handleTypeName));
		// The loading dialog is closed once the list is loaded.
		assertFalse(a.progressDialog.isShowing());

		// unticking order 2 leaves order 12 ticked
		for (int id : new int[] {12, 2, 2, 3}) {
			// Ticking 2 twice unticks it, so 12 and 3 remain, in the order they were ticked.
			click(list, id, R.id.check);
		}
		a.findViewById(R.id.ok).performClick();
		Intent picked = next(list);
		// Each picked id is followed by a comma, the last one too.
		assertEquals("12,3,", picked.getStringExtra("checkStr"));

		ProblemBackActivity b = Robolectric.buildActivity(ProblemBackActivity.class, picked).setup().get();
		assertEquals("您要处理的订单：KY12,KY2025031100003,", text(b.getWindow().getDecorView(), R.id.orderS));
		// Each step fills in the reason and phone, then waits for its toast: missing reason,
		// malformed phone, missing phone, then a valid report.
		String[][] steps = {{"", "", "请输入原因"}, {"未到店", "123", "请输入正确的手机号！"}, {"未到店", "", "请输入您的手机号！"},
				{"未到店", "13800000001", "我们将在一个工作日内为您处理！"}};
		for (String[] step : steps) {
			((EditText) b.findViewById(R.id.content)).setText(step[0]);
			((EditText) b.findViewById(R.id.phone)).setText(step[1]);
			b.findViewById(R.id.ok_btn).performClick();
			TestSupport.await(() -> step[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// A sent report closes both the report screen and the picker.
		assertTrue(b.isFinishing() && a.isFinishing());
		JsonObject h = s.list("orderHandles").get(2).getAsJsonObject();
		// The report is stored as the third handle, with order 3's number, the reason and the
		// phone.
		assertEquals("3|KY2025031100003|未到店|13800000001", s.list("orderHandles").size() + "|" + h.get("orderId").getAsString()
				+ "|" + h.get("reportContent").getAsString() + "|" + h.get("reportPhone").getAsString());
	}

	@Test
	public void problemOrdersWithoutChannelsOrOrders() throws Exception {
		// Without the stored channel names, rows show 平台 or an empty label.
		TestSupport.login(s, "qiantai", true).edit().remove("thirddeals").commit();
		ListView list = open(ProblemOrderListFragment.class, null, 7);
		assertEquals("平台|", text(row(list, 1), R.id.thirddeals) + "|" + text(row(list, 4), R.id.thirddeals));
		// Without the orders the load fails; the toast is awaited, and the progress dialog must
		// still be closed.
		s.data.remove("orders");
		ProblemOrderListFragment a = Robolectric.buildActivity(ProblemOrderListFragment.class).setup().get();
		TestSupport.awaitToast();
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void ordersOfABill() throws Exception {
		CheckBillEntity bill = new CheckBillEntity();
		bill.inOrder = "1,5";
		bill.inMoney = 564.0;
		bill.outOrder = "6";
		bill.outMoney = 258.0;
		// The bill's inOrder ids fill the list, and inMoney gives the shown total.
		ListView list = open(CaiWuOrderActivity.class, new Intent().putExtra("data", bill).putExtra("type", "inOrder"), 2);
		assertEquals("应付金额|应付金额|￥564.0|订单数:2", text(list.getRootView(), R.id.title_txt, R.id.desc, R.id.price, R.id.dingdanshu));
		assertEquals(Arrays.asList(1, 5), ids(list));
		// Position 1 is order 5's row; the click starts its detail with the order under the
		// "order" extra.
		list.performItemClick(row(list, 5), 1, 0);
		assertEquals(5, ((OrderEntity) next(list).getSerializableExtra("order")).id);
		// a row's button opens the order too
		click(list, 1, R.id.btn);
		assertEquals(1, ((OrderEntity) next(list).getSerializableExtra("order")).id);

		// The outOrder side shows the refund total and its single order.
		ListView refunds = open(CaiWuOrderActivity.class, new Intent().putExtra("data", bill).putExtra("type", "outOrder"), 1);
		assertEquals("退款金额|退款金额|￥258.0|订单数:1", text(refunds.getRootView(), R.id.title_txt, R.id.desc, R.id.price, R.id.dingdanshu));
	}
}
