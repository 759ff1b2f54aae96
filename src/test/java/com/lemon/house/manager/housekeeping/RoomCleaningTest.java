/*
 * Exercises the housekeeping home screen as the kefang login in Robolectric, with a fresh test
 * server for each test. The tests list the rooms with their state texts and paging, and walk a
 * room through states by its action sheet, checking each change on the server. They also open each
 * kind of door-code screen and check its intent, and assign a cleaner to a room. Screens.home
 * waits for the first load, so every test starts from the five listed rooms.
 */
package com.lemon.house.manager.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.view.DetaiActivityUnLockNewWeblView1;
import com.lemon.house.manager.view.DetailUnLookingActivity;
import com.lemon.house.manager.view.HomeKeFangActivity;
import com.lemon.house.manager.view.StaffManagerListActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The housekeeping home: the rooms by state, their action sheet and the cleaner of a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomCleaningTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		TestSupport.login(s, "kefang", false);
		ShadowToast.reset();
	}

	@Test
	public void listsTheRoomsByStateAndPages() throws Exception {
		HomeKeFangActivity home = Screens.home(0);
		ListView list = Screens.list(home);
		// Rows read as title, state text and cleaner; the occupied state text keeps its trailing
		// space.
		assertEquals(Arrays.asList("大床房|空房|清扫人:李客房", "双床房|已入住 |清扫人:李客房", "大床房|清扫中|清扫人:李客房",
				"家庭房|维修中|清扫人:李客房", "单人房|已下架|清扫人:李客房"), Screens.rows(list, R.id.title, R.id.state_txt, R.id.qingsao));
		assertEquals(Arrays.asList("床型信息:大床", "床型信息:双床"), Screens.rows(list, R.id.chuangxing).subList(0, 2));
		assertEquals("欢迎您：示例酒店", ((TextView) home.findViewById(R.id.title_txt)).getText());
		// a vacant room shows its picture from the server
		TestSupport.await(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);

		// A pull up past the last page leaves the five rows as they were.
		Screens.pull(home, 2);
		assertEquals("已到尾页！", TestSupport.awaitToast());
		assertEquals(5, list.getAdapter().getCount());

		// a room cleaned meanwhile shows on pulling down; none left: 暂无数据！
		s.find("rooms", "id", "2").addProperty("state", 3);
		// A pull down reloads from the first page, so the server's new state shows on row 1.
		Screens.pull(home, 1);
		TestSupport.await(() -> Screens.rows(list, R.id.state_txt).get(1).equals("清扫中"));
		s.data.add("rooms", new JsonArray());
		ShadowToast.reset();
		// With no rooms left the reload empties the list and raises a toast.
		Screens.pull(home, 1);
		assertEquals("暂无数据！", TestSupport.awaitToast());
		assertEquals(0, list.getAdapter().getCount());

		// back twice within 2 s closes the app
		home.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second press follows at once, inside the window that the first press opens.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void changesARoomsStateByItsActionSheet() throws Exception {
		HomeKeFangActivity home = Screens.home(0);
		ListView list = Screens.list(home);
		// A delisted room and an occupied room refuse the action sheet with a toast.
		shadowOf(list).performItemClick(4);
		assertEquals("房间已下架，不可操作！", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(1);
		assertEquals("客人入住中不允许操作！", ShadowToast.getTextOfLatestToast());

		// vacant → to clean → repair → vacant, each sent to the server
		String[][] steps = {{"转清扫房", "清扫中", "3"}, {"转为维修房", "维修中", "4"}, {"转空房", "空房", "1"}};
		// Each step resets toasts, taps vacant row 0 again, and checks both the row text and the
		// state number now stored for room 1.
		for (String[] step : steps) {
			ShadowToast.reset();
			shadowOf(list).performItemClick(0);
			Screens.choose(step[0]);
			assertEquals("房间状态更新成功", TestSupport.awaitToast());
			assertEquals(step[1], Screens.rows(list, R.id.state_txt).get(0));
			assertEquals(step[2], s.find("rooms", "id", "1").get("state").getAsString());
		}
		// a refused change keeps the row
		s.list("rooms").remove(s.find("rooms", "id", "4"));
		ShadowToast.reset();
		// Row 3 is room 4's maintenance row; with room 4 gone from the server the change is
		// refused and the row keeps its text.
		shadowOf(list).performItemClick(3);
		Screens.choose("转空房");
		assertEquals("房间不存在", TestSupport.awaitToast());
		assertEquals("维修中", Screens.rows(list, R.id.state_txt).get(3));
	}

	@Test
	public void opensTheDoorCodeOfEachKind() throws Exception {
		HomeKeFangActivity home = Screens.home(0);
		ListView list = Screens.list(home);
		shadowOf(list).performItemClick(0);
		Screens.choose("开锁查房");
		door(home, DetailUnLookingActivity.class, 6, "101");
		shadowOf(list).performItemClick(2);
		Screens.choose("清扫二维码");
		// The cleaning code asks first, so nothing starts until it is confirmed.
		assertNull(shadowOf(home).peekNextStartedActivity());
		assertEquals("确认发送清扫锁码？锁码有效时间30分钟，30分钟后将自动转为空房", TestSupport.confirm());
		door(home, DetailUnLookingActivity.class, 1, "201");
		shadowOf(list).performItemClick(3);
		Screens.choose("管理员二维码");
		// The type extra differs by action: 6 for checking or showing a room, 1 for cleaning, 20
		// for the manager code.
		door(home, DetailUnLookingActivity.class, 20, "202");

		// a "new_switch" lock opens its web page
		s.find("rooms", "id", "2").addProperty("state", 1);
		Screens.pull(home, 1);
		// Reloaded so that row 1 is vacant and offers the viewing action.
		TestSupport.await(() -> Screens.rows(list, R.id.state_txt).get(1).equals("空房"));
		shadowOf(list).performItemClick(1);
		Screens.choose("开锁看房");
		// Room 102's lock opens the web screen instead of the detail screen, with the same type 6.
		door(home, DetaiActivityUnLockNewWeblView1.class, 6, "102");
	}

	private static void door(HomeKeFangActivity home, Class<?> screen, int type, String roomNo) {
		// Takes the next started screen off the queue and checks its class.
		Intent intent = Screens.started(home, screen);
		assertEquals(type, intent.getIntExtra("type", 0));
		OrderEntity order = (OrderEntity) intent.getSerializableExtra("data");
		// The room number must agree on the order and on the room inside it.
		assertEquals(roomNo + " " + roomNo, order.roomNo + " " + order.roomEntity.roomNo);
		// Door codes last 30 minutes: 30 * 60 * 1000 = 1,800,000 ms between the order's in and out
		// times.
		assertEquals(30 * 60 * 1000, AppUtils.parseDateTimeToMillis(order.outTime) - AppUtils.parseDateTimeToMillis(order.inTime));
	}

	@Test
	public void assignsACleanerToARoom() throws Exception {
		HomeKeFangActivity home = Screens.home(0);
		ListView list = Screens.list(home);
		// The back button on this screen opens the staff list with type 2 and flag 0, with no room
		// attached.
		home.findViewById(R.id.back_lay).performClick();
		Intent staff = Screens.started(home, StaffManagerListActivity.class);
		assertEquals("2 0", staff.getIntExtra("type", 0) + " " + staff.getIntExtra("flag", 0));

		// A freshly built row still gets its click handler from the adapter, so tapping its
		// cleaner field works without laying it out.
		list.getAdapter().getView(2, null, list).findViewById(R.id.qingsao).performClick();
		staff = Screens.started(home, StaffManagerListActivity.class);
		assertEquals("2 1 3 2", staff.getIntExtra("type", 0) + " " + staff.getIntExtra("flag", 0) + " "
				+ staff.getIntExtra("roomId", 0) + " " + staff.getIntExtra("index", 0));
		HotelManagerEntity chosen = new HotelManagerEntity();
		chosen.reserveName = "赵员工";
		// The returned index 2 tells the home which row to relabel.
		shadowOf(home).receiveResult(staff, StaffManagerListActivity.resultCode,
				new Intent().putExtra("data", chosen).putExtra("index", 2));
		assertEquals("清扫人:赵员工", Screens.rows(list, R.id.qingsao).get(2));

		// a plain cleaner (isdefault 4) sees no staff button and cannot assign
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTING_ACTION, Context.MODE_PRIVATE)
				.edit().putInt("isdefault", 4).commit();
		// A new home is built so it reads the changed isdefault setting.
		HomeKeFangActivity plain = Screens.home(0);
		assertEquals(View.GONE, plain.findViewById(R.id.back_lay).getVisibility());
		ListView plainList = Screens.list(plain);
		plainList.getAdapter().getView(2, null, plainList).findViewById(R.id.qingsao).performClick();
		assertNull(shadowOf(plain).getNextStartedActivity());
	}
}
