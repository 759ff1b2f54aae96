/*
 * Reads what the finance screens show and moves between them for FinanceTest. list unwraps the
 * pull-to-refresh list, texts and rows flatten shown text into strings joined by |, and awaitRows
 * polls until enough data rows exist. started and next take the latest start off Robolectric's
 * started-activity queue, and pick taps a popup entry. merchant logs a merchant in over HTTP and
 * stores its id and balance in the app's preferences.
 */
package com.lemon.house.manager.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.response.MerchantResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;
import com.lemon.house.manager.widget.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the finance tests: texts and rows on screen, the next screen, the popup, a merchant's login. */
final class Fin {

	private Fin() {
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** The texts of these views, joined by "|". */
	static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append('|').append(((TextView) a.findViewById(id)).getText());
		}
		// Each text gets a leading | and the first one is dropped, so the texts A and B give A|B;
		// with no ids, substring(1) throws.
		return sb.substring(1);
	}

	/** Every row of the list (headers left out) as its shown texts joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Positions start after the headers; getView with no view to reuse asks the adapter for
		// each row whether or not it is on screen, and a null adapter gives an empty list.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A row with no visible text would make substring(1) throw.
			rows.add(shown(list.getAdapter().getView(i, null, list), new StringBuilder()).substring(1));
		}
		return rows;
	}

	private static StringBuilder shown(View v, StringBuilder sb) {
		// Only the view's own visibility is checked; a Button or EditText counts as a TextView
		// too.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append('|').append(((TextView) v).getText());
		}
		// Children are walked in order, so texts come out depth-first, top to bottom.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			shown(((ViewGroup) v).getChildAt(i), sb);
		}
		return sb;
	}

	static void awaitRows(ListView list, int n) throws Exception {
		// Header views are subtracted from the adapter count, and reaching at least n rows ends
		// the wait.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= n);
	}

	/** The class name of the screen that the activity started last (taken off the queue). */
	static String started(Activity from) {
		// getNextStartedActivity removes the most recent start, so repeated calls give starts
		// newest first; the regex keeps what follows the last dot.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Opens the screen that the activity started last, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the started screen has another class; building from the same intent
		// hands the new screen its extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the row of the open popup that shows this label. */
	static void pick(String label) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup rows = (ViewGroup) ((ViewGroup) content).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every row with that label is tapped, not just the first.
			if (rows.getChildAt(i) instanceof TextView && label.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
	}

	/** A merchant's login as the host makes it (the app has none): the answer, its id and balance in the prefs. */
	static MerchantResponse merchant(String userName) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.MERCHANT_LOGIN_URL).openConnection();
		// setDoOutput makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		String req = "{\"userName\":\"" + userName + "\",\"passWord\":\"" + PasswordUtil.encrypt("123456") + "\"}";
		c.getOutputStream().write(req.getBytes(StandardCharsets.UTF_8));
		MerchantResponse m = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), MerchantResponse.class);
		// The id from the response's data is stored as text under userId, and its totalPrice as a
		// float.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTING_ACTION, Context.MODE_PRIVATE).edit()
				.putString("userId", "" + m.data.id).putFloat("totalPrice", m.data.totalPrice).commit();
		return m;
	}
}
