package com.lemon.house.manager.shift;

import static com.lemon.house.manager.shift.Rows.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.adapter.CardBaoBeiAdapter;
import com.lemon.house.manager.entity.CardBaoBeiEntity;
import com.lemon.house.manager.util.DateUtil;
import com.lemon.house.manager.view.BaoBeiListActivity;
import com.lemon.house.manager.view.Hotel_BaoBiao_Activity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void reportByWeekAndMonthAndDownloadTheBill() throws Exception {
		// the screen opens on the current week, or on last week on a Monday
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? -14 : -7;
		JsonObject app = order(21, 6, 1, 0, 168, "2025-03-10 14:00:00");
		app.addProperty("oldPrice", 200);
		Rows.orders(s, app, order(22, 7, 0, 5, 198, "2025-03-11 14:00:00"), order(23, 3, 0, 5, 300, "2025-03-12 14:00:00"),
				order(24, 2, 0, 5, 120, DateUtil.getWeekBeginDate(week) + " 14:00:00"));
		Hotel_BaoBiao_Activity a = Robolectric.buildActivity(Hotel_BaoBiao_Activity.class).setup().get();
		TestSupport.await(() -> text(a, R.id.mknum).equals("0"));
		assertEquals(View.GONE, a.findViewById(R.id.title_login_btn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.app_no).getVisibility());

		a.findViewById(R.id.left).performClick();
		TestSupport.await(() -> text(a, R.id.mknum).equals("1"));
		assertEquals(DateUtil.formatWeekRange(week), text(a, R.id.date));
		assertEquals("合计：￥120.00", text(a, R.id.manager_total));
		assertEquals(View.VISIBLE, a.findViewById(R.id.right).getVisibility());

		a.findViewById(R.id.btn_right).performClick();
		assertEquals("下一月", text(a, R.id.right));
		a.findViewById(R.id.date_lay).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((NumberPicker) months.findViewById(R.id.year_picker)).setValue(2025);
		((NumberPicker) months.findViewById(R.id.month_picker)).setValue(3);
		months.findViewById(R.id.dialog_confirm).performClick();
		TestSupport.await(() -> text(a, R.id.af).equals("￥200.00"));
		assertEquals("2025年03月", text(a, R.id.date));
		assertEquals(Arrays.asList("1", "1", "￥20.00", "￥180.00", "￥198.00", "￥0.00", "￥198.00", "50.00%", "50.00%"),
				Arrays.asList(text(a, R.id.aknum), text(a, R.id.mknum), text(a, R.id.ap), text(a, R.id.aj), text(a, R.id.mf),
						text(a, R.id.mp), text(a, R.id.mj), text(a, R.id.alv), text(a, R.id.mlv)));
		assertEquals(Arrays.asList("星期一|03-10|1间|￥200.00"),
				Rows.of((ListView) a.findViewById(R.id.app_list), R.id.week, R.id.yueri, R.id.no_order, R.id.no_order1));
		assertEquals(Arrays.asList("星期二|03-11|1间|￥198.00"),
				Rows.of((ListView) a.findViewById(R.id.manager_list), R.id.week, R.id.yueri, R.id.no_order, R.id.no_order1));

		a.findViewById(R.id.title_login_btn).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		String url = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
		assertTrue(url, url.endsWith("/files/bill_2025-03-01_2025-03-31.csv"));
		String bill = Rows.get(new URL(url).openStream());
		assertTrue(bill, bill.contains("NO21,2025-03-10,大床房,平台,168.00") && bill.contains("NO22") && !bill.contains("NO23"));
	}

	@Test
	public void registrationsAreReportedAndOpenTheirOrder() throws Exception {
		BaoBeiListActivity a = Robolectric.buildActivity(BaoBeiListActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("大床房 101|李四\t\t330102199202022345\n王五\t\t330102199303033456", Rows.of(list, R.id.title, R.id.card).get(0));
		View pending = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, pending.findViewById(R.id.btn).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn).getVisibility());

		pending.findViewById(R.id.btn).performClick();
		CardBaoBeiAdapter adapter = (CardBaoBeiAdapter) list.getAdapter();
		TestSupport.await(() -> ((CardBaoBeiEntity) adapter.getItem(0)).state == 2);
		assertEquals(2, s.find("registrations", "id", "2").get("state").getAsInt());
		assertEquals(0, a.hotelPrefs.getInt("baobeiNum", -1));
		assertEquals(0, s.data.getAsJsonObject("hotel").get("baobeiNum").getAsInt());

		pull.setCurrentMode(2);
		a.onRefresh();
		assertEquals("已到尾页！", TestSupport.awaitToast());

		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("pushID", 0));
	}
}
