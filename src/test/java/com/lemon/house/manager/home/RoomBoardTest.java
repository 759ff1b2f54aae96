package com.lemon.house.manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.DetaiActivityUnLockNewWeblView1;
import com.lemon.house.manager.view.DetailUnLookingActivity;
import com.lemon.house.manager.view.FangTaiActivity;
import com.lemon.house.manager.view.HelpActivity;
import com.lemon.house.manager.view.OrderActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** 房态管理: the rooms' rows, pulls, the role gate and each room action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RoomBoardTest {

	private HotelServer s;
	private SharedPreferences prefs;
	private FangTaiActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
		ShadowDialog.reset();
	}

	private void open(String user) throws Exception {
		prefs = TestSupport.login(s, user, true);
		a = Robolectric.buildActivity(FangTaiActivity.class).setup().get();
		list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() == 5);
	}

	private JsonObject room(int id) {
		return s.find("rooms", "id", "" + id);
	}

	/** Taps the room's row and then the action of the sheet; the screen started, if any. */
	private Intent act(int position, String action) {
		Screens.click(list, position);
		Screens.tap(action);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void rowsShowStateBedAndPicture() throws Exception {
		open("qiantai");
		assertEquals(Arrays.asList("大床房|床型信息:大床|空房", "双床房|床型信息:双床|已入住 ", "大床房|床型信息:大床|清扫中",
				"家庭房|床型信息:大床+单床|维修中", "单人房|床型信息:单床|已下架"), Screens.rows(list));
		assertEquals(5, prefs.getInt("roomSize", 0));
		assertEquals("房态管理", ((android.widget.TextView) a.findViewById(R.id.title_txt)).getText().toString());
		// the row's picture is served by the server
		HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.OSS_BASE_URL + room(1).get("defaultImage").getAsString()).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			byte[] head = new byte[4];
			in.read(head);
			assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		}

		// pulled down: the rooms as the server now holds them; pulled up: no more pages
		room(1).addProperty("state", 2);
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		Screens.pull(pull, 300);
		TestSupport.await(() -> Screens.rows(list).get(0).endsWith("已入住 "));
		Screens.pull(pull, -300);
		assertEquals("已到尾页！", TestSupport.awaitToast());
		assertEquals(5, list.getAdapter().getCount());

		a.findViewById(R.id.bangzhu).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(2, help.getIntExtra("type", 0));
	}

	@Test
	public void roleGateAndDelistedRoom() throws Exception {
		open("yuangong");
		Screens.click(list, 0);
		assertEquals("无操作权限！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		open("qiantai");
		Screens.click(list, 4);
		assertEquals("房间已下架，不可操作！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void vacantAndTakenRoomsOpenTheBooking() throws Exception {
		open("qiantai");
		Intent open = act(0, "开房");
		assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("roomId", 0));
		assertEquals(1, open.getIntExtra("hotelId", 0));
		assertEquals(168.0, open.getDoubleExtra("price", 0), 0.001);
		assertEquals("101", ((RoomEntity) open.getSerializableExtra("roomData")).roomNo);
		assertEquals(2, act(1, "预定房").getIntExtra("roomId", 0));
		assertNull(act(1, "取消"));
	}

	@Test
	public void cleaningRoomToRepairAndBackToVacant() throws Exception {
		open("qiantai");
		Screens.click(list, 2);
		Screens.tap("转为维修房");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_content)).setText("门锁故障");
		Screens.tap("确认");
		assertEquals("房间状态更新成功", TestSupport.awaitToast());
		assertEquals(4, room(3).get("state").getAsInt());
		assertTrue(Screens.rows(list).get(2).endsWith("维修中"));

		ShadowToast.reset();
		act(2, "转空房");
		assertEquals("房间状态更新成功", TestSupport.awaitToast());
		assertEquals(1, room(3).get("state").getAsInt());
		assertTrue(Screens.rows(list).get(2).endsWith("空房"));
	}

	@Test
	public void doorCodesOpenTheScreenOfTheLockKind() throws Exception {
		open("qiantai");
		long before = System.currentTimeMillis() / 1000 * 1000;
		Screens.click(list, 2);
		Screens.tap("清扫二维码");
		assertEquals("温馨提示|确认清扫房间？锁码有效时间30分钟，30分钟后将自动转为空房|取消|确认", Screens.dialogs().get(0));
		Screens.tap("确认");
		Intent clean = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailUnLookingActivity.class.getName(), clean.getComponent().getClassName());
		assertEquals(1, clean.getIntExtra("type", 0));
		OrderEntity order = (OrderEntity) clean.getSerializableExtra("data");
		assertEquals("201", order.roomNo);
		assertEquals(3, order.roomId);
		assertEquals("lock201", order.roomEntity.deviceLockAccount);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start = f.parse(order.inTime).getTime();
		assertTrue(start >= before && start <= System.currentTimeMillis());
		assertEquals(30 * 60 * 1000, f.parse(order.outTime).getTime() - start);

		Intent admin = act(3, "管理员二维码");
		assertEquals(DetailUnLookingActivity.class.getName(), admin.getComponent().getClassName());
		assertEquals(6, admin.getIntExtra("type", 0));
		assertEquals("202", ((OrderEntity) admin.getSerializableExtra("data")).roomNo);

		// a "new_switch" lock opens the lock's web page instead
		room(4).addProperty("deviceLockAccount", "new_switch");
		Screens.pull((PullToRefreshListView) list.getParent(), 300);
		TestSupport.await(() -> ((RoomEntity) list.getAdapter().getItem(3)).deviceLockAccount.equals("new_switch"));
		Intent web = act(3, "管理员二维码");
		assertEquals(DetaiActivityUnLockNewWeblView1.class.getName(), web.getComponent().getClassName());
		assertEquals(4, ((OrderEntity) web.getSerializableExtra("data")).roomEntity.id);
	}
}
