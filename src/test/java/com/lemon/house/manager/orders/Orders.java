/*
 * Static helpers for the order-list tests: they find a ListView inside the pull-to-refresh widget,
 * read the OrderEntity ids of its adapter, and turn an order id into the row that is laid out on
 * screen. Clicks, text reads and popup taps all go through row(), so each one first scrolls the
 * order into view and lets layout run. The rest read or copy order and room records straight from
 * the HotelServer's JSON.
 */
package com.lemon.house.manager.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the order-list tests: rows, the popup, the server's orders. */
final class Orders {

	private Orders() {
	}

	/** Lets delayed work (the lists' 500 ms first load, layout) run. */
	static void idle(long ms) {
		// Runs the main looper's queued tasks due within the given time, and no more, so a test
		// decides how much delayed work happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static ListView list(View root) {
		// The id R.id.list is the pull-to-refresh wrapper, so the real ListView is taken out of
		// it.
		return ((PullToRefreshListView) root.findViewById(R.id.list)).getRefreshableView();
	}

	static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Ids come from the adapter, not from the child views, so rows that are scrolled off
			// screen are listed too.
			ids.add(((OrderEntity) list.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	/** The row on screen that shows this order. */
	static View row(ListView list, int orderId) {
		// Only a laid-out child has views to click, so the row is scrolled to before it is looked
		// up.
		int position = ids(list).indexOf(orderId);
		list.setSelection(position);
		// The 50 ms idle gives the list a layout pass after setSelection, without which getChildAt
		// would still see the old children.
		idle(50);
		// Children are indexed from the first visible position, not from the adapter start. For
		// example, if position 5 is wanted and the first visible position is 3, the child used is
		// 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int orderId, int button) {
		row(list, orderId).findViewById(button).performClick();
	}

	/** The shown texts of these views, joined by "|" (a hidden one counts as empty). */
	static String text(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			TextView t = v.findViewById(id);
			// A view that is hidden or gone adds an empty piece but still adds its separator. For
			// example, a hidden price label next to a shown price gives "|￥135.0".
			sb.append(sb.length() > 0 ? "|" : "").append(t.getVisibility() == View.VISIBLE ? t.getText() : "");
		}
		return sb.toString();
	}

	static String state(ListView list, int orderId) {
		return text(row(list, orderId), R.id.state);
	}

	/** Taps a button of the row's "more" popup. */
	static void more(ListView list, int orderId, String tag) {
		click(list, orderId, R.id.more_btn);
		// The popup's buttons are found by tag on the most recent PopupWindow, so this must follow
		// the more_btn click directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(tag).performClick();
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
		// Works on a deep copy, so changing the id and orderId leaves the source record untouched.
		JsonObject o = order(s, id).deepCopy();
		o.addProperty("id", newId);
		// The order number is "KY" followed by the new id, so order 8 becomes KY8.
		o.addProperty("orderId", "KY" + newId);
		s.list("orders").add(o);
	}
}
