/*
 * Checks the finance screens against a fresh HotelServer per test: the bill list, a bill's detail
 * and its confirm, the payee and order screens linked from them, the balance screen's menu, the
 * ledger, and a withdrawal. bills logs in as the given user and keeps the opened bill list in a
 * field for bill and the tests. started holds a start intent peeked before Fin.next takes it off
 * the queue, so that a finished child's result can later be delivered back with receiveResult.
 */
package com.lemon.house.manager.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.entity.MerchantEntity;
import com.lemon.house.manager.view.AccoutActivity;
import com.lemon.house.manager.view.AccoutDetailActivity;
import com.lemon.house.manager.view.CaiWuActivity;
import com.lemon.house.manager.view.CaiWuDetailActivity;
import com.lemon.house.manager.view.CaiWuDuiZhangXinxiActivity;
import com.lemon.house.manager.view.TiXianActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The bills (财务), the balance (余额) and its menu, the ledger, a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

	/**
	 * The ledger row of the seeded withdrawal, expected both in the full list and under the 提现
	 * filter.
	 */
	private static final String WITHDRAWN = "提现|2025-03-09|-100.0|提现到工商银行（尾号2233）";
	private HotelServer s;
	private CaiWuActivity bills;
	private Intent started;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	private void bills(String user) throws Exception {
		TestSupport.login(s, user, true);
		bills = Robolectric.buildActivity(CaiWuActivity.class).setup().get();
		// Five rows: two year headings and three bills.
		Fin.awaitRows(Fin.list(bills), 5);
	}

	/** Taps a bill's row (0 is the header) and opens the detail that it starts. */
	private CaiWuDetailActivity bill(int position) {
		// List positions count the header as 0, so position 2 is the first bill under the first
		// year heading and 3 is the second bill.
		Fin.list(bills).performItemClick(null, position, 0);
		// Peeked before Fin.next removes it, so the detail's result can later be matched to this
		// intent.
		started = shadowOf(bills).peekNextStartedActivity();
		return Fin.next(bills, CaiWuDetailActivity.class);
	}

	private static <T extends android.app.Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static AccoutActivity balance() throws Exception {
		AccoutActivity a = open(AccoutActivity.class);
		// 464.0 is the balance the server's data gives; seeing it means the balance call has been
		// answered.
		TestSupport.await(() -> Fin.texts(a, R.id.totalPrice).equals("464.0"));
		return a;
	}

	@Test
	public void billsUnderTheirYearsAndConfirmOne() throws Exception {
		bills("qiantai");
		// The header shows the bill name, the bill number and the next reconciliation day as a
		// two-digit month and day.
		assertTrue(Fin.texts(bills, R.id.billName, R.id.billNo, R.id.xiaciduizhang).matches("示例酒店\\|ZD202503100003\\|\\d\\d月\\d\\d日"));
		assertEquals(Arrays.asList("2025年", "2025-03-03至2025-03-09|未确认|￥564.0", "2025-02-24至2025-03-02|已确认|￥258.0",
				"2024年", "2024-12-23至2024-12-29|付款成功|￥168.0"), Fin.rows(Fin.list(bills)));
		CaiWuDetailActivity d = bill(2);
		assertEquals("￥564.0|对账周期：2025-03-03至2025-03-09", Fin.texts(d, R.id.inMoney, R.id.duizhang_str));
		// opening marks the bill read: the unread count drops in the app and on the server
		TestSupport.await(() -> d.hotelPrefs.getInt("billNum", -1) == 0);
		assertEquals(0, s.data.getAsJsonObject("hotel").get("billNum").getAsInt());

		// The confirm button finishes the detail once the server has moved bill 3 from state 2 to
		// 3.
		d.findViewById(R.id.btn).performClick();
		TestSupport.await(d::isFinishing);
		assertEquals(3, s.find("bills", "id", "3").get("billState").getAsInt());
		// Handing the detail's result back refreshes the row, which now reads 已确认.
		shadowOf(bills).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("2025-03-03至2025-03-09|已确认|￥564.0", Fin.rows(Fin.list(bills)).get(1));
	}

	@Test
	public void payeeOrdersAndBalanceAreLinked() throws Exception {
		bills("qiantai");
		// Both entries open the payee screen with the card number masked; each Fin.next takes its
		// own start off the queue.
		for (int id : new int[] {R.id.duizhang_lay, R.id.shoukuan_lay}) {
			bills.findViewById(id).performClick();
			CaiWuDuiZhangXinxiActivity p = Fin.next(bills, CaiWuDuiZhangXinxiActivity.class);
			assertEquals("王经理|工商银行|6222************2233", Fin.texts(p, R.id.kaihuming, R.id.kaihuhang, R.id.kaihuzhanghao));
		}
		bills.findViewById(R.id.title_login_btn).performClick();
		assertEquals("AccoutActivity", Fin.started(bills));
		CaiWuDetailActivity d = bill(2);
		d.findViewById(R.id.yingfu_lay).performClick();
		Intent orders = shadowOf(d).peekNextStartedActivity();
		// The order link passes type inOrder and the bill entity, whose inOrder lists orders 1 and
		// 2.
		assertEquals("inOrder|1,2", orders.getStringExtra("type") + "|" + ((CheckBillEntity) orders.getSerializableExtra("data")).inOrder);
		assertEquals("CaiWuOrderActivity", Fin.started(d));
	}

	@Test
	public void onlyPermittedStaffConfirmOnlyUnconfirmedBills() throws Exception {
		bills("yuangong");
		CaiWuDetailActivity d = bill(2);
		d.findViewById(R.id.btn).performClick();
		// A refused confirm only toasts: the detail stays open and bill 3 keeps state 2.
		assertEquals("无操作权限", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		assertEquals(2, s.find("bills", "id", "3").get("billState").getAsInt());
		// a bill already confirmed can't be submitted again
		assertFalse(bill(3).findViewById(R.id.btn).isEnabled());
	}

	@Test
	public void balanceAndItsMenu() throws Exception {
		AccoutActivity a = balance();
		// Four taps queue four starts, and the pops below come newest first: mingxi, xiaoxi,
		// dingdan, then tixian.
		for (int id : new int[] {R.id.tixian, R.id.dingdan, R.id.xiaoxi, R.id.mingxi}) {
			a.findViewById(id).performClick();
		}
		assertEquals("AccoutDetailActivity|MessageActivity", Fin.started(a) + "|" + Fin.started(a));
		Intent orders = shadowOf(a).getNextStartedActivity();
		assertTrue(orders.getComponent().getClassName().endsWith(".CaiWuOrderActivity") && orders.hasExtra("data") && orders.hasExtra("type"));
		Intent withdraw = shadowOf(a).getNextStartedActivity();
		// The withdrawal screen gets the 464.0 balance as jine and the unmasked card number.
		assertEquals("464.0|6222020200112233", withdraw.getDoubleExtra("jine", 0) + "|" + ((MerchantEntity) withdraw.getSerializableExtra("data")).cardNo);
	}

	@Test
	public void ledgerWithTotalsAndFilters() throws Exception {
		AccoutDetailActivity a = open(AccoutDetailActivity.class);
		Fin.awaitRows(Fin.list(a), 5);
		assertEquals(Arrays.asList("收益|2025-03-10|+396.0|客人单 KY2025031000001", WITHDRAWN, "退款|2025-03-08|-258.0|退款 KY2025030800006",
				"收益|2025-03-07|+258.0|客人单 KY2025030800006", "收益|2025-03-07|+168.0|前台单 KY2025030700007"), Fin.rows(Fin.list(a)));
		// Totals: from guests 396 + 258 = 654, from the desk 168, refunds 258, withdrawals 100.
		assertEquals("来自客人：￥654.0|来自前台：￥168.0|退款：￥258.0|提现：￥100.0", Fin.texts(a, R.id.app, R.id.manager, R.id.zhichu, R.id.tixian));
		String[][] filters = {{"提现", WITHDRAWN, "总金额：￥100.0"}, {"退款单", "退款|2025-03-08|-258.0|退款 KY2025030800006", "总金额：￥258.0"},
				{"前台单", "收益|2025-03-07|+168.0|前台单 KY2025030700007", "总金额：￥168.0"}};
		for (String[] f : filters) {
			a.findViewById(R.id.guolv).performClick();
			// Each pick reloads the list, so the single matching row is awaited; the app field
			// then shows that filter's total.
			Fin.pick(f[0]);
			TestSupport.await(() -> Fin.rows(Fin.list(a)).equals(Arrays.asList(f[1])));
			assertEquals(f[2], Fin.texts(a, R.id.app));
		}
	}

	@Test
	public void ledgerPagesAndShowsItsEmptyView() throws Exception {
		// Eight copies of ledger row 1 on top of the five seeded rows make 13.
		TestSupport.copyRows(s, "profits", "1", 8);
		AccoutDetailActivity a = open(AccoutDetailActivity.class);
		// The first page is awaited at 10 rows; the other 3 are awaited below, after
		// setCurrentMode(2) and TestSupport.failOnce on profits.
		Fin.awaitRows(Fin.list(a), 10);
		((PullToRefreshListView) a.findViewById(R.id.list)).setCurrentMode(2);
		TestSupport.failOnce(s, a, "profits");
		Fin.awaitRows(Fin.list(a), 13);
		// getCount includes header views, so 13 here, with at least 13 data rows awaited, means
		// the list holds no headers.
		assertEquals(13, Fin.list(a).getCount());

		// An empty profits array empties the ledger for the next screen; the withdrawal total
		// reading 0.0 shows its load has finished.
		s.data.add("profits", new JsonArray());
		AccoutDetailActivity empty = open(AccoutDetailActivity.class);
		TestSupport.await(() -> Fin.texts(empty, R.id.tixian).equals("提现：￥0.0"));
		assertTrue(Fin.list(empty).getEmptyView().isShown());
	}

	@Test
	public void withdrawalIsRecordedAndLowersTheBalance() throws Exception {
		AccoutActivity a = balance();
		a.findViewById(R.id.tixian).performClick();
		started = shadowOf(a).peekNextStartedActivity();
		TiXianActivity t = Fin.next(a, TiXianActivity.class);
		assertEquals("王经理|工商银行|6222020200112233", Fin.texts(t, R.id.kaihuming, R.id.kaihuhang, R.id.kaihuzhanghao));
		((EditText) t.findViewById(R.id.edit_name)).setText("64");
		t.findViewById(R.id.login).performClick();
		TestSupport.await(t::isFinishing);
		assertEquals("提现成功，3-5个工作日会转入您的账户", ShadowToast.getTextOfLatestToast());
		JsonObject row = s.find("profits", "id", "6");
		// The new ledger row, id 6 after the five seeded, has type 2, state 3 and profit 64.0.
		assertEquals("2|3|64.0", row.get("type") + "|" + row.get("state") + "|" + row.get("profit"));
		shadowOf(a).receiveResult(started, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		// Returning the result reloads the balance: 464 − 64 = 400.0.
		assertEquals("400.0", Fin.texts(a, R.id.totalPrice));
	}

	@Test
	public void withdrawalNeedsAnAmountWithinTheBalance() throws Exception {
		AccoutActivity a = balance();
		a.findViewById(R.id.tixian).performClick();
		TiXianActivity t = Fin.next(a, TiXianActivity.class);
		t.findViewById(R.id.login).performClick();
		// setUp has already cleared the toasts, so this reads the empty-amount toast.
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// a lone decimal point is no amount either
		ShadowToast.reset();
		((EditText) t.findViewById(R.id.edit_name)).setText(".");
		t.findViewById(R.id.login).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.edit_name)).setText("464.5");
		t.findViewById(R.id.login).performClick();
		// 464.5 is over the 464.0 balance, so it is refused with the maximum in the toast, and the
		// ledger keeps its five rows.
		assertEquals("最大提现金额为464.0", ShadowToast.getTextOfLatestToast());
		assertEquals(5, s.list("profits").size());
	}
}
