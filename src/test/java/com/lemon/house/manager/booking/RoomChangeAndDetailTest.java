package com.lemon.house.manager.booking;

import static com.lemon.house.manager.booking.Booking.answer;
import static com.lemon.house.manager.booking.Booking.open;
import static com.lemon.house.manager.booking.Booking.tap;
import static com.lemon.house.manager.booking.Booking.text;
import static com.lemon.house.manager.booking.Booking.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.view.HuanfangActivity;
import com.lemon.house.manager.view.OrderDetailActivity;
import com.lemon.house.manager.view.OrderFragmentActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** 房间调换 and 订单详情, as an order row opens them. */
@RunWith(RobolectricTestRunner.class)
public class RoomChangeAndDetailTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	private JsonObject order(int id) {
		return s.find("orders", "id", "" + id);
	}

	private JsonObject room(int id) {
		return s.find("rooms", "id", "" + id);
	}

	private Intent row(int id) {
		OrderEntity o = new Gson().fromJson(order(id).toString(), OrderEntity.class);
		return new Intent().putExtra("data", o).putExtra("order", o).putExtra("room", new Gson().fromJson(room(o.roomId).toString(), RoomEntity.class));
	}

	private static Intent broadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void aGuestMovesToAVacantRoomAndTheOldOneToRepair() throws Exception {
		HuanfangActivity a = open(HuanfangActivity.class, row(1));
		Spinner rooms = (Spinner) a.findViewById(R.id.huansp);
		assertEquals(2, rooms.getCount());
		assertEquals("请写明调换原因！", tap(a, R.id.no_login));
		type(a, R.id.yuanyined, "空调坏了");
		a.findViewById(R.id.weixiusw).performClick();
		assertEquals("请写明维修原因！", tap(a, R.id.no_login));
		type(a, R.id.weixiuyuanyin, "空调漏水");
		rooms.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("换房成功！", tap(a, R.id.no_login));
		Intent sent = broadcast();
		assertEquals(OrderFragmentActivity.resultCodeRoomChange, sent.getIntExtra("resultCode", 0));
		assertEquals(1, sent.getIntExtra("orderId", 0));
		assertEquals(5, sent.getIntExtra("roomId", 0));
		assertEquals("单人房", sent.getStringExtra("title"));
		assertEquals("301", sent.getStringExtra("roomNameNo"));
		assertTrue(a.isFinishing());
		assertEquals(5, order(1).get("roomId").getAsInt());
		assertEquals(4, room(2).get("state").getAsInt());
		assertEquals(2, room(5).get("state").getAsInt());
	}

	@Test
	public void withNoVacantRoomNothingCanBeChosen() throws Exception {
		room(1).addProperty("state", 3);
		room(5).addProperty("state", 4);
		HuanfangActivity a = open(HuanfangActivity.class, row(1));
		assertEquals("暂无可换房间", ShadowToast.getTextOfLatestToast());
		assertEquals("无可换房间", ((Spinner) a.findViewById(R.id.huansp)).getSelectedItem());
		type(a, R.id.yuanyined, "空调坏了");
		assertEquals("请选择要调换的房间！", tap(a, R.id.no_login));
	}

	@Test
	public void theDetailShowsTheOrderAndTextsTheUnlockCode() throws Exception {
		order(2).addProperty("couponPrice", 10.0);
		order(2).addProperty("invoiceName", "示例公司");
		order(2).addProperty("invoiceNo", "91330100MA0001");
		OrderDetailActivity a = open(OrderDetailActivity.class, row(2));
		assertEquals("待入住", text(a, R.id.state));
		assertEquals("入住：2025-03-12 14:00", text(a, R.id.startTime));
		assertEquals("￥168.0", text(a, R.id.total));
		assertEquals("(优惠券抵扣￥10.0)", text(a, R.id.youhui));
		assertEquals("名称：示例酒店", text(a, R.id.hotelName));
		assertEquals("发票抬头：示例公司", text(a, R.id.invoiceName));
		ClipboardManager clip = a.getSystemService(ClipboardManager.class);
		assertEquals("已复制到粘贴板", tap(a, R.id.orderNo));
		assertEquals("KY2025031000002", clip.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.invoiceNo_fuzhi).performClick();
		assertEquals("91330100MA0001", clip.getPrimaryClip().getItemAt(0).getText().toString());

		type(a, R.id.edit_phone, "1391111222");
		assertEquals("请输入正确的手机号！", tap(a, R.id.ok));
		type(a, R.id.edit_phone, "13911112222");
		assertEquals("发送成功", tap(a, R.id.ok));
		assertEquals("13911112222", order(2).get("lockMobile").getAsString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送59s", text(a, R.id.ok));
		assertFalse(a.findViewById(R.id.ok).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
	}

	@Test
	public void aRefundChecksOutAndReportsBack() throws Exception {
		TestSupport.login(s, "yuangong", true);
		assertEquals("无操作权限", tap(open(OrderDetailActivity.class, row(2).putExtra("type", "tuikuan")), R.id.ok));
		TestSupport.login(s, "qiantai", true);
		OrderDetailActivity a = open(OrderDetailActivity.class, row(2).putExtra("type", "tuikuan").putExtra("index", 3));
		assertEquals("￥168.0", text(a, R.id.tuikuanjine));
		a.findViewById(R.id.ok).performClick();
		assertEquals("确认退款退房？退款退房后订单将自动取消", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		answer(R.id.dialog_confirm);
		assertEquals("退款退房成功！", TestSupport.awaitToast());
		assertEquals(10, order(2).get("orderState").getAsInt());
		assertEquals(OrderFragmentActivity.resultCodeRefund, broadcast().getIntExtra("resultCode", 0));
		assertEquals("168.0", broadcast().getStringExtra("tui"));
		assertEquals(OrderDetailActivity.resultCode, shadowOf(a).getResultCode());
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("index", 0));
	}
}
