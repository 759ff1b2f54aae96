package com.lemon.house.manager.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the order-list tests: rows, dialogs, the popup, pulls, the server's orders. */
final class Orders {

	private Orders() {
	}

	/** Lets delayed work (the lists' 500 ms first load, layout) run. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static PullToRefreshListView pull(View root) {
		return (PullToRefreshListView) root.findViewById(R.id.list);
	}

	static ListView list(Activity a) {
		return pull(a.getWindow().getDecorView()).getRefreshableView();
	}

	/** The ids of the orders listed, top to bottom. */
	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(((OrderEntity) list.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	/** The row on screen that shows this order. */
	static View row(ListView list, int orderId) {
		idle(50);
		int position = ids(list).indexOf(orderId);
		list.setSelection(position);
		idle(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int orderId, int button) {
		row(list, orderId).findViewById(button).performClick();
	}

	static String state(ListView list, int orderId) {
		return ((TextView) row(list, orderId).findViewById(R.id.state)).getText().toString();
	}

	/** Taps a button of the row's "more" popup. */
	static void more(ListView list, int orderId, String tag) {
		click(list, orderId, R.id.more_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(tag).performClick();
	}

	/** The open confirm dialog's message; confirms it. */
	static String confirm() {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String message = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		return message;
	}

	/** A finger pulled down (dy > 0) at the top or up (dy < 0) at the bottom of the list. */
	static void pull(PullToRefreshListView view, int dy) {
		ListView list = view.getRefreshableView();
		if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
			list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
		}
		idle(50);
		float y = dy > 0 ? 50 : view.getHeight() - 50;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] moved = {0, dy / 2f, dy, dy};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, y + moved[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static JsonObject order(HotelServer s, int id) {
		return s.find("orders", "id", "" + id);
	}

	static int orderState(HotelServer s, int id) {
		return order(s, id).get("orderState").getAsInt();
	}

	static int roomState(HotelServer s, int id) {
		return s.find("rooms", "id", "" + id).get("state").getAsInt();
	}

	/** Adds a copy of an order under a new id and order number. */
	static void copy(HotelServer s, int id, int newId) {
		JsonObject o = order(s, id).deepCopy();
		o.addProperty("id", newId);
		o.addProperty("orderId", "KY" + newId);
		s.list("orders").add(o);
	}
}
