package com.lemon.house.manager.shift;

import static com.lemon.house.manager.shift.Rows.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.JiaoBanHistoryActivity;
import com.lemon.house.manager.view.JiaoBanListActivity;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HandoverTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		ShadowToast.reset();
	}

	@Test
	public void handOverTheShift() throws Exception {
		TestSupport.login(s, "qiantai", true);
		Rows.orders(s, order(11, 7, 0, 0, 168, "2025-03-11 14:00:00"), order(12, 2, 1, 0, 198, "2025-03-12 14:00:00"),
				order(13, 6, 2, 3, 100.5, "2025-03-11 10:00:00"), order(1, 7, 0, 0, 50, "2025-03-10 14:00:00"));
		JiaoBanListActivity a = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		ListView counts = a.findViewById(R.id.yingye_list);
		ListView channels = a.findViewById(R.id.huizong_list);
		TestSupport.await(() -> channels.getAdapter().getCount() == 3);
		// order 1 was handed over in an earlier shift
		assertEquals(Arrays.asList("开房数|2次", "退房数|1次", "预定数|1次"), Rows.of(counts, R.id.name, R.id.shu));
		assertEquals(new HashSet<>(Arrays.asList("平台|1单\n￥168.0", "美团|1单\n￥198.0", "携程|1单\n￥100.5")),
				new HashSet<>(Rows.of(channels, R.id.name, R.id.shu)));
		assertEquals("￥466.50", ((TextView) a.findViewById(R.id.total)).getText().toString());
		assertEquals("交班人：王前台", ((TextView) a.findViewById(R.id.jiaobanren)).getText().toString());

		a.findViewById(R.id.ok).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("交班成功", TestSupport.awaitToast());
		assertTrue(a.isFinishing());
		JsonObject h = s.list("handovers").get(2).getAsJsonObject();
		assertEquals("王前台", h.get("name").getAsString());
		assertEquals("11,13", h.get("kaiIds").getAsString());
		assertEquals("12", h.get("dingIds").getAsString());
		assertEquals(366.0, h.get("appMoney").getAsDouble(), 0.001);
		assertEquals(100.5, h.get("managerMoney").getAsDouble(), 0.001);

		// the next shift starts empty
		JiaoBanListActivity next = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		ListView nextCounts = next.findViewById(R.id.yingye_list);
		TestSupport.await(() -> nextCounts.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("开房数|0次", "退房数|0次", "预定数|0次"), Rows.of(nextCounts, R.id.name, R.id.shu));
		assertEquals(0, ((ListView) next.findViewById(R.id.huizong_list)).getAdapter().getCount());
	}

	@Test
	public void staffRoleMayNotHandOverNorSeeHistory() throws Exception {
		TestSupport.login(s, "yuangong", true);
		JiaoBanListActivity a = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		a.findViewById(R.id.ok).performClick();
		assertEquals("无操作权限", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		a.findViewById(R.id.yuebao).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(2, s.list("handovers").size());

		TestSupport.login(s, "qiantai", true);
		JiaoBanListActivity b = Robolectric.buildActivity(JiaoBanListActivity.class).setup().get();
		b.findViewById(R.id.yuebao).performClick();
		assertEquals(JiaoBanHistoryActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyByMonthPagesAndReplaysAShift() throws Exception {
		s.data.getAsJsonObject("hotel").addProperty("roomTime", "2");
		TestSupport.login(s, "qiantai", true);
		JsonObject frontDesk = order(1, 5, 0, 3, 999, "2025-03-10 03:00:00");
		frontDesk.addProperty("yuanPrice", 100);
		frontDesk.addProperty("outTime", "2025-03-12 12:00:00");
		Rows.orders(s, frontDesk, order(2, 2, 1, 0, 198, "2025-03-12 14:00:00"));

		JiaoBanHistoryActivity a = Robolectric.buildActivity(JiaoBanHistoryActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// this month has no handover yet
		TestSupport.await(() -> list.getEmptyView() != null);
		assertEquals(0, list.getAdapter().getCount());

		a.findViewById(R.id.date_lay).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((NumberPicker) months.findViewById(R.id.year_picker)).setValue(2025);
		((NumberPicker) months.findViewById(R.id.month_picker)).setValue(3);
		months.findViewById(R.id.dialog_confirm).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("2025年03月", ((TextView) a.findViewById(R.id.date)).getText().toString());
		assertEquals("王前台|金额：￥0.0|03-10 08:00至03-10 20:00|现金总额:￥564.0",
				Rows.of(list, R.id.name, R.id.totalPrice, R.id.workTime, R.id.xianjin).get(1));

		pull.setCurrentMode(2);
		a.onRefresh();
		assertEquals("已到尾页！", TestSupport.awaitToast());
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		Intent replay = shadowOf(a).getNextStartedActivity();
		assertEquals(1, replay.getIntExtra("type", 0));
		JiaoBanListActivity shift = Robolectric.buildActivity(JiaoBanListActivity.class, replay).setup().get();
		ListView channels = shift.findViewById(R.id.huizong_list);
		TestSupport.await(() -> channels.getAdapter().getCount() == 2);
		// front-desk order: 2 nights, checked in at 03:00, after the login's roomTime (2): 2 × 100
		assertEquals(new HashSet<>(Arrays.asList("平台|1单\n￥200.0", "美团|1单\n￥198.0")),
				new HashSet<>(Rows.of(channels, R.id.name, R.id.shu)));
		assertEquals("￥398.0", ((TextView) shift.findViewById(R.id.total)).getText().toString());
		assertEquals("交班时间：2025-03-10 20:00:00", ((TextView) shift.findViewById(R.id.time)).getText().toString());
		assertEquals(View.GONE, shift.findViewById(R.id.ok).getVisibility());
		assertFalse(shift.isFinishing());
	}
}
