/*
 * Week helpers built on getWeekBegin, which moves today by a day offset and then back to that
 * week's Monday. The public methods format that Monday, the Sunday six days later, or both as a
 * range, and getWeekOfDate maps a parsed date to a Chinese weekday name. All of them use the
 * device's default time zone and the current clock.
 */
package com.lemon.house.manager.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Weeks (Monday to Sunday) counted from today, and weekday names.
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) comes first.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/**
	 * The Monday of the week that holds the day dayOffset days from today.
	 */
	private static Calendar getWeekBegin(int dayOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, dayOffset);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Monday (2) gives (2 + 5) % 7 = 0,
		// Wednesday (4) gives 2, and Sunday (1) gives 6, stepping back to the Monday before.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Sunday ends the week that began six days before.
		int daysFromMonday = (dayOfWeek + 5) % 7;
		cal.add(Calendar.DATE, -daysFromMonday);
		return cal;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getWeekBeginDate(int dayOffset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(getWeekBegin(dayOffset).getTime());
	}

	@SuppressLint("SimpleDateFormat")
	public static String getWeekEndDate(int dayOffset) {
		Calendar cal = getWeekBegin(dayOffset);
		cal.add(Calendar.DATE, 6);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/**
	 * The week as "MM月dd日至MM月dd日", Monday to Sunday.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatWeekRange(int dayOffset) {
		// Month and day are zero-padded, so each end of the range always has two digits for each.
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
		Calendar cal = getWeekBegin(dayOffset);
		String range = df.format(cal.getTime()) + "至";
		cal.add(Calendar.DATE, 6);
		range += df.format(cal.getTime());
		return range;
	}

	/**
	 * The weekday name ("星期一" …) of a "yyyy-MM-dd" date, or "" when it cannot be read.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getWeekOfDate(String date) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range value such as month 13
			// rolls over instead of failing; only text that does not match the pattern, or null,
			// reaches the catch.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}

	public static String getWeekDay(String date) {
		return getWeekOfDate(date);
	}
}
