package com.lemon.house.manager.booking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.view.OrderActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private HotelServer s;

	@Before
	public void setUp() throws Exception {
		s = TestSupport.server();
		ShadowToast.reset();
		TestSupport.login(s, "qiantai", true);
	}

	private OrderActivity book(int roomId) throws Exception {
		RoomEntity room = new Gson().fromJson(s.find("rooms", "id", "" + roomId).toString(), RoomEntity.class);
		Intent i = new Intent().putExtra("roomId", room.id).putExtra("hotelId", room.hotelId).putExtra("price", room.price).putExtra("roomData", room);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
		TestSupport.await(() -> a.inTimes != null && ((TextView) a.findViewById(R.id.time_desc_c)).getText().length() > 0);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void smoke() throws Exception {
		OrderActivity a = book(1);
		System.out.println("XX " + text(a, R.id.startTime) + "|" + text(a, R.id.endTime) + "|" + text(a, R.id.time_desc_c) + "|" + text(a, R.id.total) + "|" + text(a, R.id.ok) + "|" + a.nowTime);
	}
}
