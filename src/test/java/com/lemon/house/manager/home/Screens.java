package com.lemon.house.manager.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.house.manager.widget.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by this area's tests: dialogs, list rows, pulls. */
final class Screens {

	private Screens() {
	}

	/** The texts of the dialogs on screen. */
	static List<String> dialogs() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				texts.add(texts(d.getWindow().getDecorView(), null));
			}
		}
		return texts;
	}

	/** The shown texts of a view tree joined by "|"; or, with a text, taps the view that shows it. */
	static String texts(View v, String tap) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			String t = ((TextView) v).getText().toString();
			if (t.equals(tap)) {
				v.performClick();
			}
			return t;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i), tap);
			sb.append(sb.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
		}
		return sb.toString();
	}

	/** Taps the view with this text in the latest dialog. */
	static void tap(String text) {
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Each row of the list as the texts of its views. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list), null));
		}
		return rows;
	}

	/** A finger pulled down (dy > 0) at the top or up (dy < 0) at the bottom of the list. */
	static void pull(PullToRefreshListView view, int dy) {
		ListView list = view.getRefreshableView();
		list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		float y = dy > 0 ? 50 : view.getHeight() - 50;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, y + (i == 0 ? 0 : i == 1 ? dy / 2f : dy), 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
