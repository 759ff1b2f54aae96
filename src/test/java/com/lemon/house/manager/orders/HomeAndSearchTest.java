package com.lemon.house.manager.orders;

import static com.lemon.house.manager.orders.Orders.click;
import static com.lemon.house.manager.orders.Orders.confirm;
import static com.lemon.house.manager.orders.Orders.ids;
import static com.lemon.house.manager.orders.Orders.orderState;
import static com.lemon.house.manager.orders.Orders.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.OrderListHome;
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

/** 当前订单 from the home screen's counts, and the order search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class HomeAndSearchTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		TestSupport.login(s, "qiantai", true);
		ShadowToast.reset();
	}

	private OrderListHome home(int type, int rows) throws Exception {
		OrderListHome a = Robolectric.buildActivity(OrderListHome.class, new Intent().putExtra("type", type)).setup().get();
		Orders.idle(600);
		TestSupport.await(() -> Orders.list(a).getAdapter().getCount() == rows);
		return a;
	}

	@Test
	public void homeListsInHouseAndBooked() throws Exception {
		OrderListHome in = home(1, 1);
		ListView list = Orders.list(in);
		assertEquals(Arrays.asList(1), ids(list));
		assertEquals("当前订单", ((TextView) in.findViewById(R.id.title_txt)).getText().toString());
		Orders.more(list, 1, "tuifang_btn");
		assertEquals("确认退房？", confirm());
		TestSupport.await(() -> state(list, 1).equals("已完成"));
		assertEquals(6, orderState(s, 1));

		// a booking for a later day can still be refunded; the detail screen reports back the row
		Orders.order(s, 2).addProperty("inTime", "2099-03-12 14:00:00");
		OrderListHome booked = home(2, 1);
		ListView rows = Orders.list(booked);
		click(rows, 2, R.id.tuikuan_btn);
		Intent refund = shadowOf(booked).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals(0, refund.getIntExtra("index", -1));
		shadowOf(booked).receiveResult(refund, OrderDetailActivity.resultCode, new Intent().putExtra("index", 0));
		assertEquals("已退单", state(rows, 2));
	}

	@Test
	public void checkInFromHome() throws Exception {
		ListView rows = Orders.list(home(2, 1));
		click(rows, 2, R.id.lijiruzhu1);
		assertEquals("确定此订单修改为立即入住？", confirm());
		assertEquals("已修改！", TestSupport.awaitToast());
		assertEquals(7, orderState(s, 2));
		assertEquals("入住中", state(rows, 2));
	}

	@Test
	public void searchByPhone() throws Exception {
		SearchOrderActivity a = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
		ListView list = Orders.list(a);
		EditText phone = a.findViewById(R.id.edit_search);
		a.findViewById(R.id.title_search_btn).performClick();
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());

		phone.setText(" 13900000001 ");
		a.findViewById(R.id.title_search_btn).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(6, 1), ids(list));

		phone.setText("13900000003");
		a.findViewById(R.id.title_search_btn).performClick();
		TestSupport.await(() -> ids(list).equals(Arrays.asList(3)));
		ShadowToast.reset();
		click(list, 3, R.id.zhifu);
		assertEquals("订单创建成功，确认开房？", confirm());
		assertEquals("短信开锁码已发送！", TestSupport.awaitToast());
		assertEquals(2, orderState(s, 3));
		assertEquals("待入住", state(list, 3));

		phone.setText("13700000000");
		a.findViewById(R.id.title_search_btn).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		a.findViewById(R.id.back_lay).performClick();
		assertTrue(a.isFinishing());
	}
}
