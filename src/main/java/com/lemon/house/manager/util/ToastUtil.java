/*
 * Every overload forwards to one of the two show methods, both LENGTH_SHORT, so a change there
 * reaches them all. Toast needs a Looper, so call these from the main thread.
 */
package com.lemon.house.manager.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of a text or of a string resource. The different names all do the same. A null
 * text (a reply without "text") shows an empty toast.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		// makeText resolves the id and throws Resources.NotFoundException for an unknown one.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showMessage(Context context, String text) {
		show(context, text);
	}

	public static void showMessageRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, String text) {
		show(context, text);
	}
}
