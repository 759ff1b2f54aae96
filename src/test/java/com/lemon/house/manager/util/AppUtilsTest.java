/*
 * Plain JUnit checks, run without Robolectric, of how AppUtils counts days and minutes between
 * date strings and converts between strings, Date and milliseconds, including what unreadable
 * input gives.
 */
package com.lemon.house.manager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The date rules that the booking, order and shift screens rest on. */
public class AppUtilsTest {

	@Test
	public void countsDaysAndMinutesBetweenTimes() throws Exception {
		// 2026 is not a leap year, so 27 February to 2 March passes 28 February and 1 March: 3
		// days.
		assertEquals(3, AppUtils.daysBetweenDates("2026-02-27", "2026-03-02"));
		// whole days only: 1 day 23 h is one night
		assertEquals(1, AppUtils.daysBetweenDateTimes("2026-12-15 12:00:00", "2026-12-17 11:00:00"));
		// Crosses midnight: 30 minutes to 00:00 plus 60 to 01:00 gives 90.
		assertEquals(90, AppUtils.minutesBetweenDateTimes("2026-12-15 23:30:00", "2026-12-16 01:00:00"));
		// an unreadable time counts as nothing
		assertEquals(0, AppUtils.daysBetweenDateTimes("2026-12-15", "2026-12-17 11:00:00"));
		assertEquals(0, AppUtils.minutesBetweenDateTimes("", "2026-12-16 01:00:00"));
	}

	@Test
	public void parsesAndFormatsTimes() {
		assertEquals("2026-12-15 08:30", AppUtils.normalizeDateTimeMinutes("2026-12-15 08:30:59"));
		assertEquals("2026-12-15", AppUtils.normalizeDate("2026-12-15 08:30:59"));
		assertEquals("08:30:59", AppUtils.extractTime("2026-12-15 08:30:59"));
		long millis = AppUtils.parseDateTimeToMillis("2026-12-15 08:30:59");
		// The round trip drops the seconds, since the formatter keeps only minutes.
		assertEquals("2026-12-15 08:30", AppUtils.formatMillisToDateTime(millis));
		assertEquals(AppUtils.parseDateToMillis("2026-12-15"), AppUtils.parseDateTime("2026-12-15 00:00:00").getTime());
		// A date in another pattern yields an empty string, not an exception.
		assertEquals("", AppUtils.formatDateTime("15.12.2026"));
		// an unreadable time counts as now, as an unreadable date does
		long before = System.currentTimeMillis();
		assertTrue(AppUtils.parseDateTimeToMillis("") >= before);
		assertTrue(AppUtils.parseDateTimeToMillis("2026-12-15") >= before);
	}
}
