/*
 * Drives the booking screens under Robolectric for BookingTest. day and date turn an offset from
 * today into a Calendar or a yyyy-MM-dd string, and seed copies an order row in the test server
 * under new dates. book and open start a screen and wait out its loading dialog, while dates, ok
 * and cell work the date screen. dates leaves the date screen's start intent on the
 * started-activity queue and ok takes it off to hand the result back, so each dates call is meant
 * to be followed by ok.
 */
package com.lemon.house.manager.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.view.BaseActivity;
import com.lemon.house.manager.view.OrderActivity;
import com.lemon.house.manager.view.OrderDateChooseActivity;
import com.lemon.house.server.HotelServer;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Steps shared by the booking tests: days from today, orders put in, the booking and date screens. */
final class Booking {

	private Booking() {
	}

	/** Today plus some days. */
	static Calendar day(int plus) {
		// Keeps the current time of day; Calendar.add rolls over month and year, so plus 5 on the
		// 28th of a 30-day month gives the 3rd.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		return c;
	}

	static String date(int plus) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day(plus).getTime());
	}

	/** An order of the room from day `from` 12:30 to day `to` 12:00. */
	static void seed(HotelServer s, int id, int roomId, int state, int from, int to) {
		// Order 2 must exist in the server data as the template; deepCopy leaves that row
		// untouched while the copy gets new fields.
		JsonObject o = s.find("orders", "id", "2").deepCopy();
		o.addProperty("id", id);
		o.addProperty("orderId", "KY" + id);
		o.addProperty("orderState", state);
		o.addProperty("roomId", roomId);
		o.addProperty("inTime", date(from) + " 12:30:00");
		o.addProperty("outTime", date(to) + " 12:00:00");
		s.list("orders").add(o);
	}

	/** The booking screen as the room board opens it. */
	static OrderActivity book(HotelServer s, int roomId) throws Exception {
		RoomEntity room = new Gson().fromJson(s.find("rooms", "id", "" + roomId).toString(), RoomEntity.class);
		return open(OrderActivity.class, new Intent().putExtra("roomId", room.id).putExtra("hotelId", room.hotelId)
				.putExtra("price", room.price).putExtra("roomData", room));
	}

	/** The screen, once its server call has been answered. */
	static <T extends BaseActivity> T open(Class<T> screen, Intent i) throws Exception {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		settle(a);
		return a;
	}

	static void settle(BaseActivity a) throws Exception {
		// Expects progressDialog to be set once the screen exists, and waits until it is hidden,
		// which the tests take as the server's answer having arrived.
		TestSupport.await(() -> !a.progressDialog.isShowing());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the toast that follows. */
	static String tap(Activity a, int id) throws Exception {
		// Clearing first makes awaitToast wait for a toast this click raises, not one left from an
		// earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return TestSupport.awaitToast();
	}

	/** Taps a button of the dialog on top. */
	static void answer(int button) {
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** 入住时间 opens the date screen; these days are tapped there. */
	static OrderDateChooseActivity dates(OrderActivity a, int... days) {
		a.findViewById(R.id.time_lay).performClick();
		// peekNextStartedActivity leaves the date screen's intent queued, so ok can later take it
		// off and match the result to it.
		OrderDateChooseActivity d = Robolectric.buildActivity(OrderDateChooseActivity.class, shadowOf(a).peekNextStartedActivity()).setup().get();
		for (int plus : days) {
			cell(d, plus).performClick();
		}
		return d;
	}

	/** 确定 on the date screen; its answer goes back to the booking screen. */
	static void ok(OrderActivity a, OrderDateChooseActivity d) throws Exception {
		d.findViewById(R.id.ok).performClick();
		// Pressing the button has set the date screen's result code and intent, which
		// receiveResult delivers to the booking screen as the answer to the intent started by
		// dates.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		settle(a);
	}

	/** The calendar's cell of today plus some days. */
	static CalendarCellView cell(OrderDateChooseActivity d, int plus) {
		CalendarPickerView cal = (CalendarPickerView) d.findViewById(R.id.calendar_view);
		// Scrolling and idling the main looper let the list lay out the target month before its
		// views are searched.
		cal.scrollToDate(day(plus).getTime());
		shadowOf(Looper.getMainLooper()).idle();
		// Searches only the list's first child, the month shown at the top after scrolling, by day
		// of month: plus 3 on the 30th of a 31-day month looks for 2.
		return find((ViewGroup) cal.getChildAt(0), "" + day(plus).get(Calendar.DATE));
	}

	private static CalendarCellView find(ViewGroup g, String dayOfMonth) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			CalendarCellView c = v instanceof CalendarCellView ? (CalendarCellView) v : null;
			// Splitting on non-digits keeps the leading number, so a booked label like 3已订 still
			// matches 3; isCurrentMonth skips the neighbouring months' days the grid also shows.
			if (c != null && c.isCurrentMonth() && c.getDayOfMonthTextView().getText().toString().split("\\D")[0].equals(dayOfMonth)) {
				return c;
			}
			c = c == null && v instanceof ViewGroup ? find((ViewGroup) v, dayOfMonth) : null;
			if (c != null) {
				return c;
			}
		}
		return null;
	}
}
