/*
 * Wraps Log.d and Log.e behind KyptApplication.debugMode, which is checked on every call;
 * String.valueOf turns a null message into "null".
 */
package com.lemon.house.manager.util;

import android.util.Log;

import com.lemon.house.manager.application.KyptApplication;

/**
 * Debug logging, written only while KyptApplication.debugMode is set.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		if (KyptApplication.debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logError(String tag, String msg) {
		if (KyptApplication.debugMode) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
