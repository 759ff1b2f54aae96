package com.lemon.house.manager.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.response.MerchantResponse;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;
import com.lemon.house.manager.widget.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Steps shared by the finance tests: list rows as text, texts, the next screen, the popup, a merchant's login. */
final class Fin {

	private Fin() {
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every row of the list (headers left out) as its shown texts joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list), new StringBuilder()).substring(1));
		}
		return rows;
	}

	private static StringBuilder texts(View v, StringBuilder sb) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('|').append(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
		return sb;
	}

	/** Starts the screen that the activity started last, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps the row of the open popup that shows this label. */
	static void pick(String label) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row instanceof TextView && label.equals(((TextView) row).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Logs a merchant in as the host does for the merchant screens (nothing in the app does): the
	 * answer of MERCHANT_LOGIN_URL, the merchant's id and balance in the supplier preferences.
	 */
	static MerchantResponse merchant(String userName) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("userName", userName);
		req.addProperty("passWord", PasswordUtil.encrypt("123456"));
		HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.MERCHANT_LOGIN_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		try (Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			answer = sc.next();
		}
		MerchantResponse m = new Gson().fromJson(new JsonParser().parse(answer), MerchantResponse.class);
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTING_ACTION, Context.MODE_PRIVATE).edit()
				.putString("userId", "" + m.data.id).putFloat("totalPrice", m.data.totalPrice).commit();
		return m;
	}

	/** Waits until the list shows at least n rows. */
	static void awaitRows(ListView list, int n) throws Exception {
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= n);
	}
}
