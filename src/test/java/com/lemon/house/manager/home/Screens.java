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

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The texts of the dialogs on screen. */
	static List<String> dialogs() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				texts.add(texts(d.getWindow().getDecorView()));
			}
		}
		return texts;
	}

	/** All texts of a view tree, joined by "|". */
	static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
		}
		return sb.toString();
	}

	/** Taps the view with this text in the latest dialog. */
	static void tap(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		found.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Each row of the list as the texts of its views. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** Taps a row of the list. */
	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A finger pulled down (dy > 0) at the top or up (dy < 0) at the bottom of the list. */
	static void pull(PullToRefreshListView view, int dy) {
		ListView list = view.getRefreshableView();
		if (dy < 0 && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
			list.setSelection(list.getAdapter().getCount() - 1);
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
}
