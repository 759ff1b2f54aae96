/*
 * Drives the merchant screens under Robolectric against an in-process HotelServer whose JSON
 * tables a test edits before opening a screen and reads back afterwards. Each test builds a
 * merchant screen for a merchant user, clicks through to the next screen, and uses Fin.next to
 * turn the intent the previous screen started into a live activity, so one screen's output is the
 * next one's input. Loads that finish later are polled for with TestSupport.await or Fin.awaitRows
 * rather than assumed. Figures are compared as pipe-joined strings, so one assertion covers a
 * whole layout.
 */
package com.lemon.house.manager.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.view.MerchantAccoutActivity;
import com.lemon.house.manager.view.MerchantAccoutDetailActivity;
import com.lemon.house.manager.view.MerchantCommodityDetailActivity;
import com.lemon.house.manager.view.ShangHuMonthActivity;
import com.lemon.house.manager.view.ShangHuRoomActivity;
import com.lemon.house.manager.view.ShangJiaHomeActivity;
import com.lemon.house.manager.view.TiXianActivity;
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** The merchant screens, started by the host (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

	/**
	 * Assigned anew in setUp before each test; tests arrange a case by editing its data directly
	 * through s.data, s.list and s.find.
	 */
	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		// Cleared so that toast assertions see only toasts raised by this test.
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	/**
	 * Opens the home the way the host does, with Fin.merchant's result for the user as the "data"
	 * extra; setup() runs create, start and resume, so the views are laid out by the time this
	 * returns.
	 */
	private static ShangJiaHomeActivity home(String userName) throws Exception {
		Intent intent = new Intent().putExtra("data", Fin.merchant(userName));
		return Robolectric.buildActivity(ShangJiaHomeActivity.class, intent).setup().get();
	}

	@Test
	public void homeShowsTheMerchantsFiguresAndChecksTheVersion() throws Exception {
		// Sets up the case that the final ConfirmDialog assertion checks.
		s.data.getAsJsonObject("version").addProperty("version", 13);
		ShangJiaHomeActivity a = home("shangjia");
		// today's return of its by-day goods (3.0) is credited on the day's first request
		assertEquals("欢迎您：鲜果坊|鲜果坊|账户余额：23.0|已提现：10.0|收益：3.0|提现：0.0|已反11天|剩余19天", Fin.texts(a, R.id.title_txt,
				R.id.name, R.id.totalPrice, R.id.tixianTotal, R.id.dayMoney, R.id.tixianMoney, R.id.outRoom, R.id.noRoom));
		// The room button stays hidden for shangjia; for shangjia2 it is shown and clicked in
		// roomsWithTheMerchantsGoods.
		assertEquals(View.GONE, a.findViewById(R.id.chakan).getVisibility());
		// Worked figures: 2 items at 1.5 a day over 30 days give 2 × 1.5 × 30 = 90 expected, and
		// 11 days returned give 2 × 1.5 × 11 = 33 earned. Today's 3.0 on the home is 2 × 1.5.
		assertEquals(Arrays.asList("果盘|数量：2|已收益：33.0|预计收益：90.0|按天返，共30天，已反还11天，单件每天固定收益1.5元"),
				Fin.rows((ListView) a.findViewById(R.id.shangpin_list)));
		// Advances the main looper by two seconds of virtual time so that posted delayed work can
		// run, then waits until a ConfirmDialog is both the latest dialog and showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void monthReportWithItsMonthsAndLine() throws Exception {
		ShangJiaHomeActivity a = home("shangjia");
		a.findViewById(R.id.yuebao).performClick();
		// The month screen's intent appears only after a later step, so it is polled for instead
		// of being read at once.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		ShangHuMonthActivity m = Fin.next(a, ShangHuMonthActivity.class);
		// The expected month comes from the app's own AppUtils.formatYearMonth, so it matches
		// whatever month the test runs in.
		assertEquals(AppUtils.formatYearMonth(System.currentTimeMillis()) + "|收益:￥3.0|提现:￥0.0", Fin.texts(m, R.id.time, R.id.shouyi, R.id.tixian));
		assertEquals(3, ((LineChart) m.findViewById(R.id.chart2)).getData().getEntryCount());
		// one month: a chart widens the axis to -1..1 around its point; only the point is labelled
		ShangJiaHomeActivity b = home("shangjia2");
		b.findViewById(R.id.yuebao).performClick();
		TestSupport.await(() -> shadowOf(b).peekNextStartedActivity() != null);
		XAxis x = ((LineChart) Fin.next(b, ShangHuMonthActivity.class).findViewById(R.id.chart2)).getXAxis();
		// Formats x = -1, 0 and 1 and joins them. Only 0 yields a label; the two padding values
		// give empty strings, so the expected text starts and ends with a bare separator.
		assertEquals("|03月|", x.getValueFormatter().getFormattedValue(-1, x) + "|" + x.getValueFormatter().getFormattedValue(0, x)
				+ "|" + x.getValueFormatter().getFormattedValue(1, x));
		m.findViewById(R.id.rili).performClick();
		// Fin.pick chooses the month by its label. All three figures then switch to that month.
		Fin.pick("2025年03月");
		assertEquals("2025年03月|收益:￥15.0|提现:￥10.0", Fin.texts(m, R.id.time, R.id.shouyi, R.id.tixian));
		// the line's first point is the oldest month
		m.onValueSelected(new Entry(0, 15f), null);
		assertEquals("2025年02月|收益:￥15.0|提现:￥0.0", Fin.texts(m, R.id.time, R.id.shouyi, R.id.tixian));
	}

	@Test
	public void todaysDetailPagesWithoutRepeatingRows() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < 10; i++) {
			// deepCopy leaves row 1 unchanged. Adding one shared object ten times would give ten
			// references to a single row carrying the last id and time.
			JsonObject r = s.find("merchantProfits", "id", "1").deepCopy();
			r.addProperty("id", 20 + i);
			// Ids 20 to 29 with times 08:00 through 08:09 today. The "08:0" prefix only builds
			// valid times while i stays below 10.
			r.addProperty("time", today + " 08:0" + i + ":00");
			s.list("merchantProfits").add(r);
		}
		ShangJiaHomeActivity a = home("shangjia");
		a.findViewById(R.id.jinri_lay).performClick();
		MerchantAccoutDetailActivity d = Fin.next(a, MerchantAccoutDetailActivity.class);
		Fin.awaitRows(Fin.list(d), 10);
		((PullToRefreshListView) d.findViewById(R.id.list)).setCurrentMode(2);
		TestSupport.failOnce(s, d, "merchantProfits");
		Fin.awaitRows(Fin.list(d), 11);
		assertEquals(11, Fin.list(d).getCount());
		// Row 0 is a +15.0 five-day profit and row 10 is the +3.0 day-11 return, so the ten
		// inserted copies sit between them.
		assertEquals("收益|" + today + "|+15.0|果盘5天收益", Fin.rows(Fin.list(d)).get(0));
		assertEquals("收益|" + today + "|+3.0|果盘第11天收益", Fin.rows(Fin.list(d)).get(10));
	}

	@Test
	public void goodsPageOnAfterAFailedLoad() throws Exception {
		// With nine extra copies of goods row 2, the first page is expected to fill with ten rows.
		TestSupport.copyRows(s, "merchantGoods", "2", 9);
		// Called only for its effect. The commodity screen is built without an intent, so the
		// merchant it shows cannot come from an extra.
		Fin.merchant("shangjia2");
		MerchantCommodityDetailActivity g = Robolectric.buildActivity(MerchantCommodityDetailActivity.class).setup().get();
		Fin.awaitRows(Fin.list(g), 10);
		((PullToRefreshListView) g.findViewById(R.id.list)).setCurrentMode(2);
		TestSupport.failOnce(s, g, "merchantGoods");
		Fin.awaitRows(Fin.list(g), 11);
		assertEquals(11, Fin.list(g).getCount());
	}

	@Test
	public void roomsWithTheMerchantsGoods() throws Exception {
		ShangJiaHomeActivity a = home("shangjia2");
		assertEquals("开出房间1|剩余房间1", Fin.texts(a, R.id.outRoom, R.id.noRoom));
		// Row 1 returns per order: 20 orders at 2.0 each give the 40.0 already earned.
		assertEquals("香烟|数量：5|已收益：40.0|订单数：20|按订单返，单件每单固定收益2.0元", Fin.rows((ListView) a.findViewById(R.id.shangpin_list)).get(1));
		a.findViewById(R.id.chakan).performClick();
		ShangHuRoomActivity r = Fin.next(a, ShangHuRoomActivity.class);
		// The room list loads later; each row joins the room type, the goods stocked in it and
		// whether it is sold.
		Fin.awaitRows(Fin.list(r), 2);
		assertEquals(Arrays.asList("双床房|矿泉水2个|已售", "大床房|矿泉水2个,香烟1个|待售中"), Fin.rows(Fin.list(r)));
	}

	@Test
	public void merchantWithdrawalLowersTheHomeBalance() throws Exception {
		ShangJiaHomeActivity a = home("shangjia");
		a.findViewById(R.id.tixian_btn).performClick();
		// Peeked, not taken, so that this same intent can be passed to receiveResult below to
		// route the withdrawal's result back to a.
		Intent started = shadowOf(a).peekNextStartedActivity();
		TiXianActivity t = Fin.next(a, TiXianActivity.class);
		assertEquals("陈老板|农业银行|6228480011223344", Fin.texts(t, R.id.kaihuming, R.id.kaihuhang, R.id.kaihuzhanghao));
		((EditText) t.findViewById(R.id.edit_name)).setText("5");
		t.findViewById(R.id.login).performClick();
		TestSupport.await(t::isFinishing);
		JsonObject row = s.find("merchantProfits", "id", "7");
		assertEquals("1|2|1|5.0", row.get("merchantId") + "|" + row.get("type") + "|" + row.get("state") + "|" + row.get("profit"));
		// The home's figures in the next assertion are read only after this result is delivered.
		shadowOf(a).receiveResult(started, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		// 23.0 − 5.0 = 18.0, and the 5.0 shows as pending.
		assertEquals("账户余额：18.0|提现处理中：￥5.0", Fin.texts(a, R.id.totalPrice, R.id.tixianIng));
		// A freshly opened home reports 10.0 + 5.0 = 15.0 withdrawn, so the pending request
		// already counts toward the withdrawn total there.
		assertEquals("账户余额：18.0|已提现：15.0", Fin.texts(home("shangjia"), R.id.totalPrice, R.id.tixianTotal));
	}

	@Test
	public void accountMenuAndGoodsWithTheirReturnTerms() throws Exception {
		Fin.merchant("shangjia2");
		// Built without an intent, like the goods screen, so it relies on the earlier Fin.merchant
		// call.
		MerchantAccoutActivity a = Robolectric.buildActivity(MerchantAccoutActivity.class).setup().get();
		assertEquals("43.0", Fin.texts(a, R.id.totalPrice));
		// All three entries are clicked before any intent is read. The starts are then taken in
		// click order: detail, withdrawal, goods.
		for (int id : new int[] {R.id.shangpin, R.id.tixian, R.id.mingxi}) {
			a.findViewById(id).performClick();
		}
		assertEquals("MerchantAccoutDetailActivity", Fin.started(a));
		Intent withdraw = shadowOf(a).getNextStartedActivity();
		// The withdrawal screen receives the whole 43.0 balance as "jine", along with ismer = 1.
		assertTrue(withdraw.getDoubleExtra("jine", 0) == 43.0 && withdraw.getIntExtra("ismer", 0) == 1);
		MerchantCommodityDetailActivity g = Fin.next(a, MerchantCommodityDetailActivity.class);
		Fin.awaitRows(Fin.list(g), 2);
		assertEquals(Arrays.asList("矿泉水|数量：10|按订单返，共10.0元，已返3.0元，每单固定收益0.5元",
				"香烟|数量：5|按总金额返，共100.0元，已返40.0元，每天固定收益2.0元"), Fin.rows(Fin.list(g)));
	}
}
