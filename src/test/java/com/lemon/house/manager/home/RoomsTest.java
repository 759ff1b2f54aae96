/*
 * Exercises FangTaiActivity's room list and the door-code screens it starts, against an in-process
 * HotelServer and a DoorServer registered in setUp. open logs in a role, builds the list screen
 * and waits for all five rooms. act then taps a row and the sheet's choices, returning whatever
 * screen was started. Door screens are built from those intents, sometimes after a test edits an
 * extra, and code reads back the QR image they draw, so each assertion checks what the lock would
 * receive.
 */
package com.lemon.house.manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltabex.doorserver.DoorServer;
import com.google.gson.JsonObject;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.*;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.lemon.house.manager.util.ConfiguredWebView;
import com.lemon.house.manager.view.*;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

/** 房态管理 (rows, pulls, the role gate, each room action) and the door codes it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomsTest {

	/**
	 * Registered with the DoorServer and handed to the door screens, both as system properties and
	 * as DetailUnLookingActivity fields.
	 */
	static final String APP = "5c1e0a9b7d3f42e6a8b0c4d2e6f81357", ACCOUNT = "13800000000",
			SECRET = "e3b021cf675f0899c37facfd21ee4521f41936ef885fcc8988be15649731e707";
	private HotelServer s;
	private FangTaiActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// sets up the native runtime's buffer classes here, before the picture loader's threads race to do it
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		s = TestSupport.server();
		ShadowToast.reset();
		ShadowDialog.reset();
		// The server's URL and public key are published as system properties under the names the
		// door code path reads.
		DoorServer door = DoorServer.running();
		door.addApp(APP, SECRET);
		System.setProperty("beltabex.sdk.server", door.getUrl());
		System.setProperty("beltabex.sdk.publicKey", door.getPublicKey());
		// the door screen's settings (read once, so set on the class as well)
		System.setProperty("beltabex.sdk.appId", DetailUnLookingActivity.APP_ID = APP);
		System.setProperty("beltabex.sdk.appSecret", DetailUnLookingActivity.APP_SECRET = SECRET);
		System.setProperty("beltabex.sdk.account", DetailUnLookingActivity.LOCK_ACCOUNT = ACCOUNT);
	}

	private void open(String user) throws Exception {
		TestSupport.login(s, user, true);
		a = Robolectric.buildActivity(FangTaiActivity.class).setup().get();
		list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		// Callers index rows 0 to 4 only after this wait.
		TestSupport.await(() -> list.getAdapter().getCount() == 5);
	}

	private JsonObject room(int id) {
		return s.find("rooms", "id", "" + id);
	}

	/** Taps the room's row, then the sheet's actions; the screen started, if any. */
	private Intent act(int position, String... actions) {
		// The view is null, and the position doubles as the id.
		list.performItemClick(null, position, position);
		for (String action : actions) {
			Screens.tap(action);
		}
		// Takes the next started intent; it is null when the choice starts nothing, as with 取消.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int... ids) {
		String t = "";
		for (int id : ids) {
			t += (t.isEmpty() ? "" : "|") + ((TextView) a.findViewById(id)).getText();
		}
		return t;
	}

	/** Waits for the drawn door code and reads it back. */
	private static String code(Activity a) throws Exception {
		ImageView image = (ImageView) a.findViewById(R.id.code_img);
		// The code is drawn later, so the image is polled until it has a drawable.
		TestSupport.await(() -> image.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// PURE_BARCODE tells ZXing the image holds only the code, so it skips locating it in a
		// scene. A failed decode throws and fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	public void rowsPullsAndPictures() throws Exception {
		open("qiantai");
		// The occupied row's label ends with a space, and both assertions keep it.
		assertEquals(Arrays.asList("大床房|床型信息:大床|空房", "双床房|床型信息:双床|已入住 ", "大床房|床型信息:大床|清扫中",
				"家庭房|床型信息:大床+单床|维修中", "单人房|床型信息:单床|已下架"), Screens.rows(list));
		// the row's picture, loaded from the server (the loader fades it in over a placeholder)
		ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.img);
		TestSupport.await(() -> picture.getDrawable() instanceof TransitionDrawable);
		// Layer 1 of the fade is the loaded bitmap; its size and a pixel colour identify the
		// server's image.
		Bitmap b = ((BitmapDrawable) ((TransitionDrawable) picture.getDrawable()).getDrawable(1)).getBitmap();
		assertEquals("64x48 ff4a90d9", b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(1, 1)));
		// pulled down: the rooms as the server now holds them; pulled up: no more pages
		room(1).addProperty("state", 2);
		// A positive distance refreshes from the top and a negative one asks for the next page, of
		// which there is none.
		TestSupport.pull(list, 300);
		TestSupport.await(() -> Screens.rows(list).get(0).endsWith("已入住 "));
		TestSupport.pull(list, -300);
		assertEquals("已到尾页！", TestSupport.awaitToast());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void roleGateDelistedRoomAndBooking() throws Exception {
		open("yuangong");
		list.performItemClick(null, 0, 0);
		assertEquals("无操作权限！", ShadowToast.getTextOfLatestToast());
		open("qiantai");
		list.performItemClick(null, 4, 4);
		assertEquals("房间已下架，不可操作！", ShadowToast.getTextOfLatestToast());
		// The delisted room is refused before any dialog is created.
		assertNull(ShadowDialog.getLatestDialog());

		Intent book = act(0, "开房");
		assertEquals(OrderActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(1, book.getIntExtra("roomId", 0));
		assertEquals(1, book.getIntExtra("hotelId", 0));
		assertEquals(168.0, book.getDoubleExtra("price", 0), 0.001);
		assertEquals("101", ((RoomEntity) book.getSerializableExtra("roomData")).roomNo);
		assertEquals(2, act(1, "预定房").getIntExtra("roomId", 0));
		// 取消 closes the sheet without starting anything.
		assertNull(act(1, "取消"));
	}

	@Test
	public void cleaningRoomToRepairAndBackToVacant() throws Exception {
		open("qiantai");
		act(2, "转为维修房");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_content)).setText("门锁故障");
		Screens.tap("确认");
		assertEquals("房间状态更新成功", TestSupport.awaitToast());
		// Server state 4 after repair and 1 after return to vacant; the row label updates without
		// a pull.
		assertEquals(4, room(3).get("state").getAsInt());
		assertTrue(Screens.rows(list).get(2).endsWith("维修中"));
		// Cleared so that awaitToast cannot return the earlier success toast.
		ShadowToast.reset();
		act(2, "转空房");
		assertEquals("房间状态更新成功", TestSupport.awaitToast());
		assertEquals(1, room(3).get("state").getAsInt());
		assertTrue(Screens.rows(list).get(2).endsWith("空房"));
	}

	@Test
	public void doorCodeOfTheRoomForThirtyMinutes() throws Exception {
		open("qiantai");
		act(2, "清扫二维码");
		assertEquals("[温馨提示|确认清扫房间？锁码有效时间30分钟，30分钟后将自动转为空房|取消|确认]", Screens.dialogs().toString());
		Screens.tap("确认");
		Intent clean = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailUnLookingActivity.class.getName(), clean.getComponent().getClassName());
		assertEquals(1, clean.getIntExtra("type", 0));
		OrderEntity order = (OrderEntity) clean.getSerializableExtra("data");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Exactly 30 × 60 × 1000 = 1,800,000 ms between inTime and outTime, parsed at second
		// precision.
		assertEquals(30 * 60 * 1000, f.parse(order.outTime).getTime() - f.parse(order.inTime).getTime());

		DetailUnLookingActivity d = start(DetailUnLookingActivity.class, clean);
		assertEquals("清扫二维码|房间：201|有效时间：" + order.inTime + " 至 " + order.outTime, text(d, R.id.title_txt, R.id.room, R.id.time));
		String code = code(d);
		// The code must carry the lock path 1/1/2/201 and the same window between semicolons. The
		// code is passed as the message so a failure shows it.
		assertTrue(code, code.contains(";1/1/2/201;" + order.inTime + ";" + order.outTime + ";"));
		assertEquals("请在有效时间内用此二维码对准门锁开门", text(d, R.id.tips));

		Intent admin = act(3, "管理员二维码");
		assertEquals(6, admin.getIntExtra("type", 0));
		// from a cleaning request (type 300) the screen answers 300 with the request's row
		d = start(DetailUnLookingActivity.class, admin.putExtra("type", 300).putExtra("position", 4));
		assertTrue(code(d).contains(";1/1/2/202;"));
		assertEquals(300, shadowOf(d).getResultCode());
		assertEquals(4, shadowOf(d).getResultIntent().getIntExtra("position", 0));
		// a lock without its community gets no code
		OrderEntity broken = (OrderEntity) admin.getSerializableExtra("data");
		// An empty lockColony yields the error toast and a failure tip instead of an image.
		broken.roomEntity.lockColony = "";
		d = start(DetailUnLookingActivity.class, admin.putExtra("data", broken).putExtra("type", 6));
		assertEquals("参数错误", TestSupport.awaitToast());
		assertEquals("管理员二维码|获取二维码失败：参数错误", text(d, R.id.title_txt, R.id.tips));

		// a pushed cleaning request
		RoomUnlockingEntity e = new RoomUnlockingEntity();
		e.roomId = 1;
		e.roomNo = e.lockColony = e.lockBuilding = e.lockFloor = "1";
		RoomUnlockingResponse push = new RoomUnlockingResponse();
		push.data = e;
		// The push path goes through ERCODEActivity with every lock part set to "1".
		ERCODEActivity p = start(ERCODEActivity.class, new Intent().putExtra("data", push).putExtra("pushtype", "qingsao"));
		assertTrue(code(p).contains(";1/1/1/1;"));
	}

	@Test
	public void newSwitchLockLoadsItsPage() throws Exception {
		// This account value makes the cleaning choice start the web page screen instead of
		// DetailUnLookingActivity.
		room(3).addProperty("deviceLockAccount", "new_switch");
		open("qiantai");
		Intent web = act(2, "清扫二维码", "确认");
		assertEquals(DetaiActivityUnLockNewWeblView1.class.getName(), web.getComponent().getClassName());
		DetaiActivityUnLockNewWeblView1 w = start(DetaiActivityUnLockNewWeblView1.class, web);
		// The WebView is wrapped in ConfiguredWebView, which is the first child of webView1.
		WebView page = (WebView) ((ConfiguredWebView) ((ViewGroup) w.findViewById(R.id.webView1)).getChildAt(0)).getView();
		TestSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(s.baseUrl() + "/lock/201.html?") && url.endsWith("*1"));
		// The server stored lockDes naming room 201, so the page request wrote to the room row.
		assertTrue(room(3).get("lockDes").getAsString().contains("\"roomNo\":\"201\""));
		// Fetches the page itself; try-with-resources closes the stream even if the assertion
		// fails.
		try (Scanner html = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertTrue(html.findWithinHorizon("大床房 201", 0) != null);
		}
		// a room the server does not know
		OrderEntity gone = (OrderEntity) web.getSerializableExtra("data");
		// Id 99 names no room on the server.
		gone.roomEntity.id = 99;
		start(DetaiActivityUnLockNewWeblView1.class, web.putExtra("data", gone));
		assertEquals("获取数据失败，请重试！", TestSupport.awaitToast());
		// started without an order: no room to ask for, refused the same way
		ShadowToast.reset();
		start(DetaiActivityUnLockNewWeblView1.class, new Intent());
		assertEquals("获取数据失败，请重试！", TestSupport.awaitToast());
	}
}
