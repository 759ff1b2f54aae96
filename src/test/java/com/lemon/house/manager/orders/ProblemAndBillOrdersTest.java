package com.lemon.house.manager.orders;

import static com.lemon.house.manager.orders.Orders.ids;
import static com.lemon.house.manager.orders.Orders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.view.CaiWuOrderActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.ProblemBackActivity;
import com.lemon.house.manager.view.ProblemOrderListFragment;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 订单处理 (the orders with their problem reports, and a new report) and the orders of a bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ProblemAndBillOrdersTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		TestSupport.login(s, "qiantai", true);
		ShadowToast.reset();
	}

	private static String text(View row, int id) {
		TextView v = row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static void tick(ListView list, int orderId) {
		row(list, orderId).findViewById(R.id.check).performClick();
	}

	@Test
	public void reportProblemOrders() throws Exception {
		Orders.copy(s, 2, 12);
		ProblemOrderListFragment a = Robolectric.buildActivity(ProblemOrderListFragment.class).setup().get();
		ListView list = Orders.list(a);
		TestSupport.await(() -> list.getAdapter().getCount() == 8);
		View done = row(list, 5);
		assertEquals("美团|处理状态：已处理|处理问题：客人反映空调噪音大|处理结果：已安排维修并向客人致歉",
				text(done, R.id.thirddeals) + "|" + text(done, R.id.handleTypeName) + "|" + text(done, R.id.handleContent) + "|" + text(done, R.id.reportContent));
		assertEquals("携程|", text(row(list, 4), R.id.thirddeals) + "|" + text(row(list, 4), R.id.handleTypeName));
		assertFalse(a.progressDialog.isShowing());

		// unticking order 2 leaves order 12 ticked
		tick(list, 12);
		tick(list, 2);
		tick(list, 2);
		a.findViewById(R.id.ok).performClick();
		Intent picked = shadowOf(a).getNextStartedActivity();
		assertEquals("12,", picked.getStringExtra("checkStr"));
		assertEquals("KY12,", picked.getStringExtra("checkOrderStr"));

		tick(list, 3);
		a.findViewById(R.id.ok).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		ProblemBackActivity b = Robolectric.buildActivity(ProblemBackActivity.class, report).setup().get();
		assertEquals("您要处理的订单：KY12,KY2025031100003,", ((TextView) b.findViewById(R.id.orderS)).getText().toString());
		EditText content = b.findViewById(R.id.content);
		EditText phone = b.findViewById(R.id.phone);
		String[][] steps = {{"", "", "请输入原因"}, {"客人未到店", "123", "请输入正确的手机号！"}, {"客人未到店", "", "请输入您的手机号！"}};
		for (String[] step : steps) {
			content.setText(step[0]);
			phone.setText(step[1]);
			b.findViewById(R.id.ok_btn).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, s.list("orderHandles").size());
		phone.setText("13800000001");
		((EditText) b.findViewById(R.id.name)).setText("王前台");
		b.findViewById(R.id.ok_btn).performClick();
		TestSupport.await(() -> b.isFinishing());
		assertEquals("我们将在一个工作日内为您处理！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		JsonArray handles = s.list("orderHandles");
		assertEquals(3, handles.size());
		JsonObject h = handles.get(2).getAsJsonObject();
		assertEquals("KY2025031100003|客人未到店|13800000001|王前台|1", h.get("orderId").getAsString() + "|" + h.get("reportContent").getAsString()
				+ "|" + h.get("reportPhone").getAsString() + "|" + h.get("reportName").getAsString() + "|" + h.get("managerId").getAsString());
	}

	private Activity bill(String type) throws Exception {
		CheckBillEntity bill = new CheckBillEntity();
		bill.inOrder = "1,5";
		bill.inMoney = 564.0;
		bill.outOrder = "6";
		bill.outMoney = 258.0;
		return Robolectric.buildActivity(CaiWuOrderActivity.class,
				new Intent().putExtra("data", bill).putExtra("type", type)).setup().get();
	}

	private static String texts(Activity a) {
		return ((TextView) a.findViewById(R.id.title_txt)).getText() + "|" + ((TextView) a.findViewById(R.id.desc)).getText()
				+ "|" + ((TextView) a.findViewById(R.id.price)).getText() + "|" + ((TextView) a.findViewById(R.id.dingdanshu)).getText();
	}

	@Test
	public void ordersOfABill() throws Exception {
		Activity a = bill("inOrder");
		ListView list = Orders.list(a);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(1, 5), ids(list));
		assertEquals("应付金额|应付金额|￥564.0|订单数:2", texts(a));
		list.performItemClick(row(list, 5), 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, ((OrderEntity) detail.getSerializableExtra("order")).id);
		// a row's button opens the order too
		Orders.click(list, 1, R.id.btn);
		assertEquals(1, ((OrderEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra("order")).id);

		Activity refunds = bill("outOrder");
		TestSupport.await(() -> Orders.list(refunds).getAdapter().getCount() == 1);
		assertEquals("退款金额|退款金额|￥258.0|订单数:1", texts(refunds));
	}
}
