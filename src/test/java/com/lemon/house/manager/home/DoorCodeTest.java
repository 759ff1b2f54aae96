package com.lemon.house.manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltabex.doorserver.DoorServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.lemon.house.manager.util.ConfiguredWebView;
import com.lemon.house.manager.view.DetaiActivityUnLockNewWeblView1;
import com.lemon.house.manager.view.DetailUnLookingActivity;
import com.lemon.house.manager.view.ERCODEActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

/** The door codes: drawn through the QR door SDK from the door server, or the "new_switch" lock page. */
@RunWith(RobolectricTestRunner.class)
public class DoorCodeTest {

	static final String APP = "5c1e0a9b7d3f42e6a8b0c4d2e6f81357", SECRET = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855",
			ACCOUNT = "13800000000";
	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		TestSupport.login(s, "qiantai", true);
		ShadowToast.reset();
		DoorServer door = DoorServer.running();
		door.addApp(APP, SECRET);
		System.setProperty("beltabex.sdk.server", door.getUrl());
		System.setProperty("beltabex.sdk.publicKey", door.getPublicKey());
		System.setProperty("beltabex.sdk.appId", APP);
		System.setProperty("beltabex.sdk.appSecret", SECRET);
		System.setProperty("beltabex.sdk.account", ACCOUNT);
		// the screen reads its settings once; another test class may have loaded it first
		DetailUnLookingActivity.APP_ID = APP;
		DetailUnLookingActivity.APP_SECRET = SECRET;
		DetailUnLookingActivity.LOCK_ACCOUNT = ACCOUNT;
	}

	/** A room's 30-minute window as the room board passes it. */
	private OrderEntity order(int roomId) {
		RoomEntity room = new Gson().fromJson(s.find("rooms", "id", "" + roomId), RoomEntity.class);
		OrderEntity o = new OrderEntity();
		o.roomNo = room.roomNo;
		o.roomId = room.id;
		o.roomEntity = room;
		o.inTime = "2026-05-01 10:00:00";
		o.outTime = "2026-05-01 10:30:00";
		return o;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the drawn code and reads it back. */
	private static String code(Activity a) throws Exception {
		ImageView image = (ImageView) a.findViewById(R.id.code_img);
		TestSupport.await(() -> image.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	public void cleaningCodeOfTheRoomForItsWindow() throws Exception {
		Intent intent = new Intent().putExtra("data", order(3)).putExtra("type", 1);
		DetailUnLookingActivity a = Robolectric.buildActivity(DetailUnLookingActivity.class, intent).setup().get();
		assertEquals("清扫二维码", text(a, R.id.title_txt));
		assertEquals("房间：201", text(a, R.id.room));
		assertEquals("有效时间：2026-05-01 10:00:00 至 2026-05-01 10:30:00", text(a, R.id.time));
		String code = code(a);
		assertTrue(code, code.contains(";1/1/2/201;2026-05-01 10:00:00;2026-05-01 10:30:00;"));
		assertEquals("请在有效时间内用此二维码对准门锁开门", text(a, R.id.tips));

		// from a cleaning request (type 300) the screen answers 300 with the request's row
		intent.putExtra("type", 300).putExtra("position", 4);
		a = Robolectric.buildActivity(DetailUnLookingActivity.class, intent).setup().get();
		code(a);
		assertEquals(300, shadowOf(a).getResultCode());
		assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("position", 0));

		// a room without its lock's community cannot get a code
		OrderEntity broken = order(4);
		broken.roomEntity.lockColony = "";
		a = Robolectric.buildActivity(DetailUnLookingActivity.class, new Intent().putExtra("data", broken).putExtra("type", 6)).setup().get();
		assertEquals("管理员二维码", text(a, R.id.title_txt));
		assertEquals("参数错误", TestSupport.awaitToast());
		assertEquals("获取二维码失败：参数错误", text(a, R.id.tips));
	}

	@Test
	public void pushedCleaningRequestShowsItsCode() throws Exception {
		RoomUnlockingEntity e = new RoomUnlockingEntity();
		e.id = 9;
		e.roomId = 1;
		e.roomNo = "101";
		e.lockColony = "1";
		e.lockBuilding = "1";
		e.lockFloor = "1";
		RoomUnlockingResponse push = new RoomUnlockingResponse();
		push.data = e;
		ERCODEActivity a = Robolectric.buildActivity(ERCODEActivity.class,
				new Intent().putExtra("data", push).putExtra("pushtype", "qingsao")).setup().get();
		assertEquals("清扫二维码", text(a, R.id.title_txt));
		assertTrue(code(a).contains(";1/1/1/101;"));
	}

	@Test
	public void newSwitchLockLoadsItsPage() throws Exception {
		DetaiActivityUnLockNewWeblView1 a = Robolectric.buildActivity(DetaiActivityUnLockNewWeblView1.class,
				new Intent().putExtra("data", order(2)).putExtra("type", 1)).setup().get();
		ConfiguredWebView web = (ConfiguredWebView) ((ViewGroup) a.findViewById(R.id.webView1)).getChildAt(0);
		android.webkit.WebView system = (android.webkit.WebView) web.getView();
		TestSupport.await(() -> shadowOf(system).getLastLoadedUrl() != null);
		String url = shadowOf(system).getLastLoadedUrl();
		assertTrue(url, url.startsWith(s.baseUrl() + "/lock/102.html?") && url.endsWith("*1"));
		JsonObject room = s.find("rooms", "id", "2");
		JsonObject des = new JsonParser().parse(room.get("lockDes").getAsString()).getAsJsonObject();
		assertEquals("102", des.get("roomNo").getAsString());
		assertEquals(10, des.get("startTimeStr").getAsString().length());
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(page.next().contains("双床房 102"));
		}

		// a room the server does not know
		OrderEntity gone = order(2);
		gone.roomEntity.id = 99;
		Robolectric.buildActivity(DetaiActivityUnLockNewWeblView1.class, new Intent().putExtra("data", gone)).setup();
		assertEquals("获取数据失败，请重试！", TestSupport.awaitToast());
	}
}
