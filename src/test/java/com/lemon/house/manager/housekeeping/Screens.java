/*
 * Shared helpers for the housekeeping tests. They build the home and wait for its rooms, unwrap
 * the list from its pull-to-refresh frame, read rows by view ids, call a screen's refresh directly
 * and tap action-sheet entries. They also check the next started screen; rows are always built
 * fresh from the adapter, not taken from what is laid out.
 */
package com.lemon.house.manager.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.HomeKeFangActivity;
import com.lemon.house.manager.widget.PullToRefreshBase;
import com.lemon.house.manager.widget.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by this area's tests. */
final class Screens {

	private Screens() {
	}

	/** The housekeeping home as the login opens it, once its rooms are listed. */
	static HomeKeFangActivity home(int qingsao) throws Exception {
		HomeKeFangActivity home = Robolectric.buildActivity(HomeKeFangActivity.class,
				new Intent().putExtra("qingsao", qingsao)).setup().get();
		ListView list = list(home);
		// Waits for at least one row, so callers see the first page loaded.
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		return home;
	}

	/** The list inside the screen's pull-to-refresh frame. */
	static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	/** The texts of the given views of every row, joined by "|". */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh, with no recycled view.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				// Every id must name a TextView in the row; a "|" goes in unless nothing has been
				// written yet, so title and state give "大床房|空房".
				sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** A pull on the list as the widget reports it: 1 down (reload), 2 up (next page). */
	static void pull(Activity screen, int mode) {
		((PullToRefreshListView) screen.findViewById(R.id.list)).setCurrentMode(mode);
		((PullToRefreshBase.OnRefreshListener) screen).onRefresh();
	}

	/** Taps the row of the open action sheet that has this text. */
	static void choose(String action) {
		// Only the newest dialog is searched, and only the direct TextView children of its item
		// container.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (item instanceof TextView && ((TextView) item).getText().toString().equals(action)) {
				item.performClick();
				// Stops at the first match.
				return;
			}
		}
		// Fails the test when no entry has the text.
		throw new AssertionError("no action " + action);
	}

	/** The next screen that this one started, which must be of the given class. */
	static Intent started(Activity from, Class<?> screen) {
		// Taking the intent removes it from the queue, so each started screen is checked once; if
		// none was started, the null intent fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
