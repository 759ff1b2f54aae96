/*
 * Runs the booking, room-change and order-detail screens against a fresh HotelServer per test,
 * logged in as the qiantai desk user, and checks both what the screens show and the JSON rows the
 * server is left with. order and room return the server's live rows, so a test can change a row
 * before opening a screen. A row read early, like order 8 in the submit test, also shows later
 * changes. row builds the intent an order row passes on, and broadcast gives the last intent the
 * app broadcast.
 */
package com.lemon.house.manager.booking;

import static com.lemon.house.manager.booking.Booking.answer;
import static com.lemon.house.manager.booking.Booking.book;
import static com.lemon.house.manager.booking.Booking.date;
import static com.lemon.house.manager.booking.Booking.dates;
import static com.lemon.house.manager.booking.Booking.ok;
import static com.lemon.house.manager.booking.Booking.open;
import static com.lemon.house.manager.booking.Booking.seed;
import static com.lemon.house.manager.booking.Booking.settle;
import static com.lemon.house.manager.booking.Booking.tap;
import static com.lemon.house.manager.booking.Booking.text;
import static com.lemon.house.manager.booking.Booking.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.view.HuanfangActivity;
import com.lemon.house.manager.view.OrderActivity;
import com.lemon.house.manager.view.OrderDateChooseActivity;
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
import java.util.Calendar;
import java.util.List;

/** 订单信息 (a room's dates, guests, channel, price; the date screen; submitting; renewal), 房间调换 and 订单详情. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		// Clears toasts left by an earlier test so getTextOfLatestToast reads only this test's.
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	private JsonObject order(int id) {
		return s.find("orders", "id", "" + id);
	}

	private JsonObject room(int id) {
		return s.find("rooms", "id", "" + id);
	}

	/** The extras an order row gives the detail and room-change screens. */
	private Intent row(int id) {
		// The same OrderEntity goes under both the data and order keys, and the room is looked up
		// by the order's roomId.
		OrderEntity o = new Gson().fromJson(order(id).toString(), OrderEntity.class);
		return new Intent().putExtra("data", o).putExtra("order", o).putExtra("room", new Gson().fromJson(room(o.roomId).toString(), RoomEntity.class));
	}

	private static Intent broadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the newest broadcast; with none sent, get(-1) throws.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void aVacantRoomIsOfferedFromNow() throws Exception {
		// Order 8 holds room 1 only from day 2 to day 5, so tonight stays free and inTimes lists
		// that one stay.
		seed(s, 8, 1, 2, 2, 5);
		OrderActivity a = book(s, 1);
		assertEquals(1, a.inTimes.size());
		// With no dates chosen the stay runs from now, minutes normalised, to 12:00 tomorrow: one
		// night at room 1's 168.
		assertEquals("入住时间：" + AppUtils.normalizeDateTimeMinutes(a.nowTime) + "\n退房时间：" + date(1) + " 12:00", text(a, R.id.time_desc_c));
		assertEquals("总价：￥168.00", text(a, R.id.total));
		a.findViewById(R.id.jia).performClick();
		assertEquals("2人", text(a, R.id.renshu_txt));
		assertEquals(View.VISIBLE, a.findViewById(R.id.name_lay1).getVisibility());
		// Two guests is the cap; the third tap leaves the count unchanged and raises the toast.
		assertEquals("入住人数不能超过2人", tap(a, R.id.jia));
		a.findViewById(R.id.jian).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.name_lay1).getVisibility());

		// a guest stays in room 5 tonight
		seed(s, 9, 5, 7, -1, 2);
		// Order 9 covers yesterday to day 2, so tonight's default stay has no room and the submit
		// button shows that text, disabled.
		OrderActivity taken = book(s, 5);
		assertEquals("所选日期内无房", text(taken, R.id.ok));
		assertFalse(taken.findViewById(R.id.ok).isEnabled());
	}

	@Test
	public void aMidnightRoomFollowsChannelAndTonightOnly() throws Exception {
		room(5).addProperty("midnightDay", 1);
		// One hour past now keeps the current time before the midnight hour, and the screen then
		// opens with the 入住天数选择 dialog.
		room(5).addProperty("midnightHour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		OrderActivity a = book(s, 5);
		assertEquals("入住天数选择", text(ShadowDialog.getLatestDialog(), R.id.choice_title));
		answer(R.id.choice_second);
		// before the midnight hour the night now running counts too: 2 × 98 × 携程's 0.85
		((Spinner) a.findViewById(R.id.sp_laiyuan)).setSelection(1);
		// Polled rather than read at once, as the total changes only after the spinner's selection
		// reaches the screen.
		TestSupport.await(() -> text(a, R.id.total).equals("总价：￥166.60"));
		a.findViewById(R.id.switch1).performClick();
		// switch1 limits the stay to tonight: one night, 98 × 0.85 = 83.30, with the end-time
		// field hidden and checkout at 12:00 today.
		assertEquals("总价：￥83.30", text(a, R.id.total));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.endTime).getVisibility());
		assertTrue(text(a, R.id.time_desc_c).endsWith("退房时间：" + date(0) + " 12:00"));
	}

	@Test
	public void theDateScreenSkipsBookedNights() throws Exception {
		seed(s, 8, 1, 2, 2, 5);
		OrderActivity a = book(s, 1);
		OrderDateChooseActivity d = dates(a, 3);
		// Day 3 is inside the seeded stay, so its cell is not selectable and is labelled 已订.
		assertFalse(Booking.cell(d, 3).isSelectable());
		assertTrue(Booking.cell(d, 3).getDayOfMonthTextView().getText().toString().endsWith("已订"));
		// Day 5 is the other guest's check-out day and is free to start on.
		Booking.cell(d, 5).performClick();
		assertEquals("请选择离店时间", tap(d, R.id.ok));
		Booking.cell(d, 7).performClick();
		ok(a, d);
		// Day 5 to day 7 is two nights at 168 = 336; arrival shows 12:30 and departure 12:00.
		assertEquals("总价：￥336.00", text(a, R.id.total));
		assertEquals("入住时间：" + date(5) + " 12:30\n退房时间：" + date(7) + " 12:00", text(a, R.id.time_desc_c));

		// the day the other guest arrives can't start a stay
		ok(a, dates(a, 2, 5));
		assertEquals("所选日期内无房", text(a, R.id.ok));
	}

	@Test
	public void submittingChecksTheGuestThenOpensTheRoom() throws Exception {
		// Opened first and left alone, this screen still offers the same night when used at the
		// end of the test.
		OrderActivity other = book(s, 1);
		OrderActivity a = book(s, 1);
		assertEquals("请输入姓名", tap(a, R.id.ok));
		type(a, R.id.name_ed, "李雷");
		assertEquals("请输入联系电话", tap(a, R.id.ok));
		type(a, R.id.phone_ed, "1391234567");
		// Ten digits fail the phone check; eleven are typed next.
		assertEquals("请输入正确的手机号！", tap(a, R.id.ok));
		type(a, R.id.phone_ed, "13912345678");
		a.findViewById(R.id.jia).performClick();
		// A second guest brings a second name field, checked the same way.
		assertEquals("请输入姓名", tap(a, R.id.ok));
		type(a, R.id.name_ed1, "韩梅梅");
		a.findViewById(R.id.ok).performClick();
		settle(a);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(text(a, R.id.time_desc_c), "入住时间：" + text(confirm, R.id.order_in_time) + "\n退房时间：" + text(confirm, R.id.order_out_time));
		assertEquals("李雷\n韩梅梅", text(confirm, R.id.order_names));
		// The order already exists and room 1's state is 5 before the guest confirms; o is the
		// live row, so it also shows the later change.
		JsonObject o = order(8);
		assertEquals(1, o.get("orderState").getAsInt());
		assertEquals(168.0, o.get("price").getAsDouble(), 0);
		assertEquals(5, room(1).get("state").getAsInt());

		answer(R.id.dialog_confirm);
		assertEquals("短信开锁码已发送！", TestSupport.awaitToast());
		// Confirming moves the same order from state 1 to 2 and raises the unlock-code toast.
		assertEquals(2, o.get("orderState").getAsInt());
		assertEquals("开房成功，前往查看订单？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		answer(R.id.dialog_confirm);
		// The second confirm opens the order list and finishes the booking screen.
		assertEquals(OrderFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// a desk that opened the room before: the server refuses the same night
		type(other, R.id.name_ed, "王五");
		type(other, R.id.phone_ed, "13912345679");
		// The server answers the stale screen's submit with the same no-room text, shown as a
		// toast.
		assertEquals("所选日期内无房", tap(other, R.id.ok));
	}

	@Test
	public void withNoStoredChannelsTheOrderGoesToThePlatform() throws Exception {
		// login hands back the stored preferences; with thirddeals removed there is no channel
		// list, and the new order's thirdId is 0.
		TestSupport.login(s, "qiantai", true).edit().remove("thirddeals").commit();
		OrderActivity a = book(s, 1);
		type(a, R.id.name_ed, "李雷");
		type(a, R.id.phone_ed, "13912345678");
		a.findViewById(R.id.ok).performClick();
		settle(a);
		assertEquals(0, order(8).get("thirdId").getAsInt());
	}

	@Test
	public void cancellingInTheDialogCancelsTheOrder() throws Exception {
		OrderActivity a = book(s, 1);
		type(a, R.id.name_ed, "李雷");
		type(a, R.id.phone_ed, "13912345678");
		a.findViewById(R.id.ok).performClick();
		settle(a);
		// Submitting without confirming has already booked the night into room 1's
		// roomInTimeEntities.
		assertEquals(1, room(1).getAsJsonArray("roomInTimeEntities").size());
		answer(R.id.dialog_cancel);
		assertEquals("订单已取消", TestSupport.awaitToast());
		// Cancelling sets the order to 3, returns the room to state 1 and frees the night, so a
		// new booking screen finds no taken stays.
		assertEquals(3, order(8).get("orderState").getAsInt());
		assertEquals(1, room(1).get("state").getAsInt());
		assertEquals(0, room(1).getAsJsonArray("roomInTimeEntities").size());
		assertEquals(0, book(s, 1).inTimes.size());
	}

	@Test
	public void aRenewalStartsAtTheOldCheckOut() throws Exception {
		JsonObject old = order(1);
		// The old stay checks out at 12:00 tomorrow; the renewal screen starts from that date.
		old.addProperty("inTime", date(-1) + " 14:00:00");
		old.addProperty("outTime", date(1) + " 12:00:00");
		OrderEntity entity = new Gson().fromJson(old.toString(), OrderEntity.class);
		OrderActivity a = open(OrderActivity.class, new Intent().putExtra("orderUpdate", entity).putExtra("price", entity.roomPrice).putExtra("xuzhu", true));
		assertEquals(date(1), text(a, R.id.startTime));
		// Opened with orderUpdate and xuzhu, the screen prices one night at the old roomPrice,
		// 198.
		assertEquals("总价：￥198.00", text(a, R.id.total));
		ok(a, dates(a, 2, 3));
		// Starting on day 2 leaves a gap after the day-1 check-out, so the dates are refused in a
		// dialog.
		assertEquals("续住起始时间必须为退房时间,不能有间隔！", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		ok(a, dates(a, 1, 3));
		// Day 1 to day 3 is two nights at 198 = 396.
		assertEquals("总价：￥396.00", text(a, R.id.total));

		a.findViewById(R.id.ok).performClick();
		settle(a);
		answer(R.id.dialog_confirm);
		assertEquals("短信开锁码已发送！", TestSupport.awaitToast());
		// The renewal is a new order linked to order 1 by xuzhuId, starting exactly at the old
		// 12:00 check-out, while the old row gets isxuzhu 1.
		JsonObject renewal = s.find("orders", "xuzhuId", "1");
		assertEquals(date(1) + " 12:00:00", renewal.get("inTime").getAsString());
		assertEquals(date(3) + " 12:00:00", renewal.get("outTime").getAsString());
		assertEquals(1, old.get("isxuzhu").getAsInt());
	}

	@Test
	public void aGuestMovesToAVacantRoomAndTheOldOneToRepair() throws Exception {
		HuanfangActivity a = open(HuanfangActivity.class, row(1));
		Spinner rooms = (Spinner) a.findViewById(R.id.huansp);
		// Order 1's room change offers two entries in the room spinner; position 1 is chosen
		// below.
		assertEquals(2, rooms.getCount());
		// no_login is the submit button here; an empty change reason is refused first.
		assertEquals("请写明调换原因！", tap(a, R.id.no_login));
		type(a, R.id.yuanyined, "空调坏了");
		// Turning on weixiusw also requires a repair reason for the old room.
		a.findViewById(R.id.weixiusw).performClick();
		assertEquals("请写明维修原因！", tap(a, R.id.no_login));
		type(a, R.id.weixiuyuanyin, "空调漏水");
		rooms.setSelection(1);
		// Idling lets the spinner's selection listener run before the submit tap.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("换房成功！", tap(a, R.id.no_login));
		Intent sent = broadcast();
		// The broadcast carries the order id, the new room id 5 and that room's number.
		assertEquals(OrderFragmentActivity.resultCodeRoomChange, sent.getIntExtra("resultCode", 0));
		assertEquals(1, sent.getIntExtra("orderId", 0));
		assertEquals(5, sent.getIntExtra("roomId", 0));
		assertEquals("301", sent.getStringExtra("roomNameNo"));
		assertTrue(a.isFinishing());
		assertEquals(5, order(1).get("roomId").getAsInt());
		// Order 1 now names room 5; the old room 2 ends in state 4 and room 5 in state 2.
		assertEquals(4, room(2).get("state").getAsInt());
		assertEquals(2, room(5).get("state").getAsInt());
	}

	@Test
	public void withNoVacantRoomNothingCanBeChosen() throws Exception {
		// With room 1 at state 3 and room 5 at state 4 nothing is offered; the toast comes while
		// the screen opens, so it is read directly rather than through tap.
		room(1).addProperty("state", 3);
		room(5).addProperty("state", 4);
		HuanfangActivity a = open(HuanfangActivity.class, row(1));
		assertEquals("暂无可换房间", ShadowToast.getTextOfLatestToast());
		assertEquals("无可换房间", ((Spinner) a.findViewById(R.id.huansp)).getSelectedItem());
		type(a, R.id.yuanyined, "空调坏了");
		// A reason alone isn't enough while the spinner holds only its placeholder.
		assertEquals("请选择要调换的房间！", tap(a, R.id.no_login));
	}

	@Test
	public void theDetailShowsTheOrderAndTextsTheUnlockCode() throws Exception {
		// Fields added to the live row before opening reach the screen through row(2).
		order(2).addProperty("couponPrice", 10.0);
		order(2).addProperty("invoiceName", "示例公司");
		order(2).addProperty("invoiceNo", "91330100MA0001");
		OrderDetailActivity a = open(OrderDetailActivity.class, row(2));
		assertEquals("待入住", text(a, R.id.state));
		assertEquals("￥168.0", text(a, R.id.total));
		assertEquals("(优惠券抵扣￥10.0)", text(a, R.id.youhui));
		assertEquals("名称：示例酒店", text(a, R.id.hotelName));
		assertEquals("发票抬头：示例公司", text(a, R.id.invoiceName));
		ClipboardManager clip = a.getSystemService(ClipboardManager.class);
		// Tapping the order number copies it to the clipboard; the invoice copy button then
		// replaces the clip.
		assertEquals("已复制到粘贴板", tap(a, R.id.orderNo));
		assertEquals("KY2025031000002", clip.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.invoiceNo_fuzhi).performClick();
		assertEquals("91330100MA0001", clip.getPrimaryClip().getItemAt(0).getText().toString());

		type(a, R.id.edit_phone, "13911112222");
		assertEquals("发送成功", tap(a, R.id.ok));
		// Sending stores the typed phone on the order as lockMobile.
		assertEquals("13911112222", order(2).get("lockMobile").getAsString());
		// One second on the main looper clock moves the countdown to 59 seconds, with the button
		// disabled while it runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送59s", text(a, R.id.ok));
		assertFalse(a.findViewById(R.id.ok).isEnabled());
	}

	@Test
	public void aRefundChecksOutAndReportsBack() throws Exception {
		TestSupport.login(s, "yuangong", true);
		// The yuangong user may not refund: the tap only toasts.
		assertEquals("无操作权限", tap(open(OrderDetailActivity.class, row(2).putExtra("type", "tuikuan")), R.id.ok));
		TestSupport.login(s, "qiantai", true);
		OrderDetailActivity a = open(OrderDetailActivity.class, row(2).putExtra("type", "tuikuan"));
		// The refund amount shown is the order's full 168.0.
		assertEquals("￥168.0", text(a, R.id.tuikuanjine));
		a.findViewById(R.id.ok).performClick();
		assertEquals("确认退款退房？退款退房后订单将自动取消", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		answer(R.id.dialog_confirm);
		assertEquals("退款退房成功！", TestSupport.awaitToast());
		// Confirming sets the order to 10, broadcasts resultCodeRefund with the amount as text
		// under tui, and sets the screen's own result code.
		assertEquals(10, order(2).get("orderState").getAsInt());
		assertEquals(OrderFragmentActivity.resultCodeRefund, broadcast().getIntExtra("resultCode", 0));
		assertEquals("168.0", broadcast().getStringExtra("tui"));
		assertEquals(OrderDetailActivity.resultCode, shadowOf(a).getResultCode());
	}
}
