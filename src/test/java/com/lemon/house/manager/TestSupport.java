/*
 * Steps shared by the screen tests: fetching the shared HotelServer, saving a login's answer as
 * the app does, and pumping the main looper until a background answer arrives. Other helpers
 * confirm dialogs, pull lists and fail a load once. await() is the common wait, and awaitToast()
 * and failOnce() build on it.
 */
package com.lemon.house.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.response.LoginResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.widget.PullToRefreshBase;
import com.lemon.house.server.HotelServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the screen tests: the server stand-in, a login's preferences, waiting for answers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The server stand-in with its state set back to its data file. */
	public static HotelServer server() {
		try {
			// Checked exceptions from the server are rethrown unchecked, so setUp methods need no
			// throws clause.
			return HotelServer.shared();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves a login's answer as the login screen does (front desk: LOGIN_ACTION, housekeeping: SETTING_ACTION). */
	public static SharedPreferences login(HotelServer server, String userName, boolean frontDesk) throws Exception {
		JsonObject account = server.find("accounts", "userName", userName);
		JsonObject answer = server.loginAnswer(account);
		LoginResponse response = new Gson().fromJson(answer.toString(), LoginResponse.class);
		Context context = RuntimeEnvironment.getApplication();
		// userType 1 marks front desk and 2 housekeeping. The preferences file differs as well, so
		// a test must save the kind of login the screen under test reads.
		KyptApplication.userType = frontDesk ? 1 : 2;
		SharedPreferences prefs = context.getSharedPreferences(frontDesk ? AppConstants.LOGIN_ACTION : AppConstants.SETTING_ACTION, Context.MODE_PRIVATE);
		AppUtils.saveLoginInfo(context, prefs, response, account.get("password").getAsString(), true);
		return prefs;
	}

	/** Runs the main looper until the condition holds (server answers come on a background thread). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds. It idles the main looper each time so posted
		// callbacks run before the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Confirms the open confirm dialog and returns its message. */
	public static String confirm() {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	/** A finger pulls the list (inside its pull-to-refresh frame) down (dy > 0) at its top or up (dy < 0) at its bottom. */
	public static void pull(ListView list, int dy) {
		// Scrolls to the last row for an upward pull and the first row for a downward one so the
		// frame's readiness check allows the pull, then idles 50 ms for layout.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View view = (View) list.getParent();
		// The finger starts 50 px inside the edge it pulls away from: near the top to pull down,
		// near the bottom to pull up.
		float y = dy > 0 ? 50 : view.getHeight() - 50;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Moves half the distance, then all of it, before lifting. For example, dy 200 starting at
		// y 50 goes to 50, 150, 250 and 250.
		float[] moved = {0, dy / 2f, dy, dy};
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i], 100, y + moved[i], 0));
		}
	}

	/** Waits for the next toast and returns its text. */
	public static String awaitToast() throws Exception {
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A load-more that fails (the server errs without this list of its data) is asked again, not skipped. */
	public static void failOnce(HotelServer s, PullToRefreshBase.OnRefreshListener screen, String list) throws Exception {
		// Resetting first makes awaitToast() wait for the failure's own toast rather than an older
		// one.
		ShadowToast.reset();
		// Removing the list from the server's data makes the next load fail. Putting it back and
		// refreshing again lets a test check the same page is loaded, not skipped.
		JsonArray rows = s.data.remove(list).getAsJsonArray();
		screen.onRefresh();
		awaitToast();
		s.data.add(list, rows);
		screen.onRefresh();
	}

	/** Adds count copies of the list's row with the given id, as rows 10, 11, ... */
	public static void copyRows(HotelServer s, String list, String id, int count) {
		for (int i = 0; i < count; i++) {
			JsonObject row = s.find(list, "id", id).deepCopy();
			// Each copy gets id 10 plus its index, so a count of 3 adds ids 10, 11 and 12.
			row.addProperty("id", 10 + i);
			s.list(list).add(row);
		}
	}
}
