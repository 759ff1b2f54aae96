/*
 * Drives the room-opening statistics screen and its two room lists in Robolectric, against the
 * TestSupport server and logged in as qiantai. One test steps the month calendar and reads the
 * chart and the day cells. Another opens a day's room list and a room's unlock log, and the last
 * checks that the log gets past a failed next page. Lookups poll with TestSupport.await because
 * the lists, chart and calendar fill in after their requests return; the field a holds the
 * statistics screen only for the test that builds it.
 */
package com.lemon.house.manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.OrderDateChooseActivity1;
import com.lemon.house.manager.view.RoomUnLookActivity;
import com.lemon.house.manager.view.TongJiRoomListActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** 开房统计 and the two room lists: the rooms opened on a day, a room's unlock log (started by the host). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class StatsTest {

	private OrderDateChooseActivity1 a;

	@Before
	public void setUp() throws Exception {
		TestSupport.login(TestSupport.server(), "qiantai", true);
		// Cleared so that the latest toast and dialog read later can only come from this test.
		ShadowToast.reset();
		ShadowDialog.reset();
	}

	private String month() {
		return ((TextView) a.findViewById(R.id.date)).getText().toString();
	}

	/** The chart's daily counts, once drawn. */
	private String counts() {
		View chart = a.findViewById(R.id.chart2);
		if (chart == null) {
			// Null before the chart exists, so a polled equals check is simply false instead of
			// throwing.
			return null;
		}
		ILineDataSet set = ((LineChart) chart).getData().getDataSets().get(0);
		String counts = "";
		for (int i = 0; i < set.getEntryCount(); i++) {
			// Counts are joined with no separator: two entries of 1 give "11".
			counts += (int) set.getEntryForIndex(i).getY();
		}
		return counts;
	}

	/** The calendar's cell of a day ("yyyy-MM-dd") of the month shown, or null. */
	private CalendarCellView cell(View v, String day) throws Exception {
		if (v instanceof CalendarCellView && v.getTag() != null) {
			Method date = v.getTag().getClass().getMethod("getDate"), mine = v.getTag().getClass().getMethod("isCurrentMonth");
			// setAccessible lets invoke reach these public methods even when the tag's own class
			// is not public.
			date.setAccessible(true);
			mine.setAccessible(true);
			// Cells that pad the grid from the neighbouring months fail isCurrentMonth, so a day
			// matches only inside the month shown.
			boolean found = (Boolean) mine.invoke(v.getTag()) && new SimpleDateFormat("yyyy-MM-dd").format(date.invoke(v.getTag())).equals(day);
			return found ? (CalendarCellView) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CalendarCellView c = cell(((ViewGroup) v).getChildAt(i), day);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** The cell once the calendar of the month is drawn. */
	private CalendarCellView await(String day) throws Exception {
		TestSupport.await(() -> cell(a.findViewById(R.id.calendar_view), day) != null);
		// Searched again because await keeps only whether the condition held, not the cell it
		// found.
		return cell(a.findViewById(R.id.calendar_view), day);
	}

	@Test
	public void monthsCountsAndTheRoomsOfADay() throws Exception {
		a = Robolectric.buildActivity(OrderDateChooseActivity1.class).setup().get();
		assertEquals("开房统计", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
		// the arrows step one month whatever today's day (the 29th to 31st included); the calendar
		// shows that month from its first day; no later month than the current one
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月"), first = new SimpleDateFormat("yyyy-MM-dd");
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.DATE, 1);
		assertEquals(f.format(expected.getTime()), month());
		// At the current month the forward arrow is hidden, so the steps go back three months
		// before coming forward three.
		assertEquals(View.GONE, a.findViewById(R.id.right).getVisibility());
		for (int step : new int[] {-1, -1, -1, 1, 1, 1}) {
			a.findViewById(step < 0 ? R.id.left : R.id.right).performClick();
			expected.add(Calendar.MONTH, step);
			assertEquals(f.format(expected.getTime()), month());
			// Waiting for the new month's first cell keeps the next click from landing before the
			// calendar redraws.
			await(first.format(expected.getTime()));
		}
		assertEquals(View.GONE, a.findViewById(R.id.right).getVisibility());

		a.findViewById(R.id.date_lay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.year_picker)).setValue(2025);
		((NumberPicker) d.findViewById(R.id.month_picker)).setValue(3);
		// The month picker value 3 reads back as 03, so the picker holds the month number and not
		// a zero-based index.
		d.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("2025年03月", month());
		// the month's last day is in range, not greyed out
		assertTrue(await("2025-03-31").isSelectable());
		// checked in on the 9th (completed) and the 10th (in the house); cancelled and refunded orders don't count
		TestSupport.await(() -> "11".equals(counts()));
		// A day cell's text holds the day number, a line break and that day's count.
		assertEquals("10\n1", await("2025-03-10").getDayOfMonthTextView().getText().toString());
		await("2025-03-10").performClick();
		Intent day = shadowOf(a).getNextStartedActivity();
		assertEquals(TongJiRoomListActivity.class.getName(), day.getComponent().getClassName());
		// idss carries the ids of that day's rooms; the list test below passes several joined by
		// commas.
		assertEquals("2", day.getStringExtra("idss"));
		await("2025-03-11").performClick();
		assertEquals("无开房记录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void roomsOfADayAndAnUnlockLog() throws Exception {
		TongJiRoomListActivity t = Robolectric.buildActivity(TongJiRoomListActivity.class, new Intent().putExtra("idss", "2,3")).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) t.findViewById(R.id.list);
		TestSupport.await(() -> pull.getRefreshableView().getAdapter().getCount() == 2);
		// The single-argument Screens.rows of this package joins each row's texts, here the room
		// name and the bed line.
		assertEquals(Arrays.asList("双床房|床型信息:双床", "大床房|床型信息:大床"), Screens.rows(pull.getRefreshableView()));
		// pulled up: the next page is empty, the rooms are not listed twice
		TestSupport.pull(pull.getRefreshableView(), -300);
		assertEquals("已到尾页！", TestSupport.awaitToast());
		assertEquals(2, pull.getRefreshableView().getAdapter().getCount());

		RoomUnLookActivity u = Robolectric.buildActivity(RoomUnLookActivity.class, new Intent().putExtra("roomId", 2)).setup().get();
		ListView log = ((PullToRefreshListView) u.findViewById(R.id.list)).getRefreshableView();
		TestSupport.await(() -> log.getAdapter().getCount() > 0);
		// The unlock time is formatted in the JVM's time zone, so the expected text matches the
		// screen wherever the test runs.
		String opened = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1741615320000L));
		assertEquals(Arrays.asList("双床房 102|入住|锁码有效时间：03-10 14:00到03-12 12:00|开锁时间：" + opened), Screens.rows(log));

		// room 3 has only a cleaning request that no code has opened yet: no unlock to list
		ShadowToast.reset();
		// The reset just before means the awaited toast can only be one raised after it, by room
		// 3's screen.
		Robolectric.buildActivity(RoomUnLookActivity.class, new Intent().putExtra("roomId", 3)).setup();
		assertEquals("暂无数据！", TestSupport.awaitToast());
	}

	@Test
	public void unlockLogAsksAFailedPageAgain() throws Exception {
		HotelServer s = TestSupport.server();
		// Extra rows for the log, so the first load stops at 10 and an eleventh row must come from
		// a further page.
		TestSupport.copyRows(s, "unlocks", "2", 10);
		RoomUnLookActivity u = Robolectric.buildActivity(RoomUnLookActivity.class, new Intent().putExtra("roomId", 2)).setup().get();
		ListView log = ((PullToRefreshListView) u.findViewById(R.id.list)).getRefreshableView();
		TestSupport.await(() -> log.getAdapter().getCount() == 10);
		((PullToRefreshListView) u.findViewById(R.id.list)).setCurrentMode(2);
		// After mode 2 marks the coming refresh as a pull up, failOnce is applied; only a repeated
		// page request can then bring the count to 11, as the test name states.
		TestSupport.failOnce(s, u, "unlocks");
		TestSupport.await(() -> log.getAdapter().getCount() == 11);
	}
}
