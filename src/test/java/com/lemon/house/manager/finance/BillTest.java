package com.lemon.house.manager.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.view.AccoutActivity;
import com.lemon.house.manager.view.CaiWuActivity;
import com.lemon.house.manager.view.CaiWuDetailActivity;
import com.lemon.house.manager.view.CaiWuDuiZhangXinxiActivity;
import com.lemon.house.manager.view.CaiWuOrderActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 1 of issue 9: the bills (财务), a bill's detail and its confirmation, the payee and the links. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		ShadowToast.reset();
	}

	private static CaiWuActivity bills() throws Exception {
		CaiWuActivity a = Robolectric.buildActivity(CaiWuActivity.class).setup().get();
		Fin.awaitRows(Fin.list(a), 5);
		return a;
	}

	private Intent started;

	/** Taps the list row (0 is the header) and opens the bill detail that it starts. */
	private CaiWuDetailActivity open(CaiWuActivity a, int position) {
		ListView list = Fin.list(a);
		list.performItemClick(null, position, 0);
		ShadowActivity.IntentForResult forResult = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(CaiWuDetailActivity.RESULT_CODE, forResult.requestCode);
		started = forResult.intent;
		return Fin.next(a, CaiWuDetailActivity.class);
	}

	@Test
	public void billsUnderTheirYearsAndConfirmOne() throws Exception {
		TestSupport.login(s, "qiantai", true);
		CaiWuActivity a = bills();
		assertEquals("示例酒店", Fin.text(a, R.id.billName));
		assertEquals("ZD202503100003", Fin.text(a, R.id.billNo));
		assertTrue(Fin.text(a, R.id.xiaciduizhang).matches("\\d\\d月\\d\\d日"));
		assertEquals(Arrays.asList("2025年", "2025-03-03至2025-03-09|未确认|￥564.0", "2025-02-24至2025-03-02|已确认|￥258.0",
				"2024年", "2024-12-23至2024-12-29|付款成功|￥168.0"), Fin.rows(Fin.list(a)));

		CaiWuDetailActivity d = open(a, 2);
		assertEquals("￥564.0", Fin.text(d, R.id.inMoney));
		assertEquals("对账周期：2025-03-03至2025-03-09", Fin.text(d, R.id.duizhang_str));
		// opening marks the bill read: the unread count drops here and on the server
		TestSupport.await(() -> d.hotelPrefs.getInt("billNum", -1) == 0);
		assertEquals(0, s.data.getAsJsonObject("hotel").get("billNum").getAsInt());

		d.findViewById(R.id.btn).performClick();
		TestSupport.await(d::isFinishing);
		assertEquals(3, s.find("bills", "id", "3").get("billState").getAsInt());
		shadowOf(a).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("2025-03-03至2025-03-09|已确认|￥564.0", Fin.rows(Fin.list(a)).get(1));
	}

	@Test
	public void payeeOrdersAndBalanceAreLinked() throws Exception {
		TestSupport.login(s, "qiantai", true);
		CaiWuActivity a = bills();
		for (int id : new int[] {R.id.duizhang_lay, R.id.shoukuan_lay}) {
			a.findViewById(id).performClick();
			CaiWuDuiZhangXinxiActivity p = Fin.next(a, CaiWuDuiZhangXinxiActivity.class);
			assertEquals("王经理|工商银行|6222************2233", Fin.text(p, R.id.kaihuming) + "|"
					+ Fin.text(p, R.id.kaihuhang) + "|" + Fin.text(p, R.id.kaihuzhanghao));
		}
		a.findViewById(R.id.title_login_btn).performClick();
		assertEquals(AccoutActivity.class.getName(), Fin.nextIntent(a).getComponent().getClassName());

		CaiWuDetailActivity d = open(a, 2);
		d.findViewById(R.id.yingfu_lay).performClick();
		Intent orders = Fin.nextIntent(d);
		assertEquals(CaiWuOrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("inOrder", orders.getStringExtra("type"));
		assertEquals("1,2", ((CheckBillEntity) orders.getSerializableExtra("data")).inOrder);
	}

	@Test
	public void onlyPermittedStaffConfirmOnlyUnconfirmedBills() throws Exception {
		TestSupport.login(s, "yuangong", true);
		CaiWuActivity a = bills();
		CaiWuDetailActivity d = open(a, 2);
		d.findViewById(R.id.btn).performClick();
		assertEquals("无操作权限", TestSupport.awaitToast());
		assertFalse(d.isFinishing());
		assertEquals(2, s.find("bills", "id", "3").get("billState").getAsInt());

		TestSupport.login(s, "qiantai", true);
		assertFalse(open(a, 3).findViewById(R.id.btn).isEnabled());
	}
}
