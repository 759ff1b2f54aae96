/*
 * Reads what Robolectric shows in this area's tests as plain strings. texts walks a view tree
 * depth first, collects the texts of visible TextViews and can click the one that matches a given
 * text. The other helpers feed it the decor views of showing dialogs or freshly built list rows.
 */
package com.lemon.house.manager.home;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by this area's tests: dialogs, list rows. */
final class Screens {

	private Screens() {
	}

	/** The texts of the dialogs on screen. */
	static List<String> dialogs() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shadow's record until it is reset, so this check keeps
			// them out.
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
			// Every matching view is clicked and the walk carries on, so two views with the same
			// text would both be tapped.
			if (t.equals(tap)) {
				v.performClick();
			}
			return t;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i), tap);
			// A separator goes in only between two non-empty texts: children "a", "" and "b" give
			// "a|b".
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
			// A null convert view makes the adapter build each row afresh instead of reusing one.
			rows.add(texts(list.getAdapter().getView(i, null, list), null));
		}
		return rows;
	}
}
