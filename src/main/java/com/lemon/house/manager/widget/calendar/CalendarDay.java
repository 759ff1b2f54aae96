/*
 * An immutable year, month and day whose toString pads to four, two and two digits, so year 7,
 * month 3, day 9 prints as 0007-03-09.
 */
package com.lemon.house.manager.widget.calendar;

/**
 * A day of the calendar: year, month (1-12) and day of month.
 */
public class CalendarDay {

	private final int year;
	private final int month;
	private final int day;

	public CalendarDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
