/*
 * Checks the date helpers against fixed dates: formatting with a pattern or a default, minute
 * differences from now, year-month-day comparison, month lengths, nth-weekday lookup, date-only
 * copying and parsing of date-time text. The dates are built with GregorianCalendar in the JVM
 * default zone, so the one test that changes that zone restores it in a finally block.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateCalendarUtilsTest {

	@Test
	public void formatsWithPatternOrDefault() {
		// GregorianCalendar months are zero-based, so month 2 is March and d is 2024-03-07 09:05.
		Date d = new GregorianCalendar(2024, 2, 7, 9, 5).getTime();
		assertEquals("2024-03-07 09:05", DateUtils.getFormattedDate("yyyy-MM-dd HH:mm", d));
		// A null pattern falls back to day/month/year, here given epoch milliseconds instead of a
		// Date.
		assertEquals("07/03/2024", DateUtils.getFormattedDate(null, d.getTime()));
		assertEquals("", DateUtils.getFormattedDate("yyyy", (Date) null));
		assertEquals("07/03/2024", DateUtils.getFormattedDatePart(d, null, null, null));
		Calendar now = Calendar.getInstance();
		// For a time on the current day only hours and minutes are shown, not the date.
		assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
				DateUtils.getFormattedDatePart(now.getTime(), null, null, null));
	}

	@Test
	public void minutesDiffCountsHours() {
		// The result is the given time minus now in minutes, so 75 minutes ago gives -75.
		assertEquals(-75, DateUtils.getMinutesDiff(new Date(System.currentTimeMillis() - 75 * 60000L)));
	}

	@Test
	public void comparesYearMonthAndDay() {
		// getCalendarByYmd takes a one-based month: 3 here matches GregorianCalendar month 2
		// below.
		Calendar a = CalendarUtils.getCalendarByYmd(2024, 3, 7), b = CalendarUtils.getCalendarByYmd(2023, 12, 7);
		// The year decides first: 2024-03 is after 2023-12 although March comes before December.
		assertEquals(1, DateUtils.compareYm(a, b));
		assertEquals(-1, CalendarUtils.compareYm(b, a));
		assertTrue(CalendarUtils.isYmdEqual(a, new GregorianCalendar(2024, 2, 7, 23, 59)));
		assertFalse(DateUtils.isYmEqual(a, b));
	}

	@Test
	public void daysOfMonthAndNthWeekday() {
		assertArrayEquals(new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }, CalendarUtils.calcDaysOfMonthInYear(2024));
		// This month index is zero-based: 1 is February, which has 28 days in 2023.
		assertEquals(28, CalendarUtils.getDaysOfMonthInYear(2023, 1));
		// March 2024 starts on a Friday, so its Mondays fall on the 4th and 11th; this month
		// argument is one-based.
		assertEquals(11, CalendarUtils.getSpecifiedDateByWeek(2024, 3, 2, Calendar.MONDAY));
		// February 2024 has only four Mondays (5, 12, 19, 26), so asking for a fifth gives 0.
		assertEquals(0, CalendarUtils.getSpecifiedDateByWeek(2024, 2, 5, Calendar.MONDAY));
		assertEquals("0307", CalendarUtils.formatMonthAndDay(3, 7));
		assertEquals("1225", CalendarUtils.formatMonthAndDay(12, 25));
	}

	@Test
	public void copiesOnlyTheDate() {
		TimeZone tz = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Date dist = new Date();
			CalendarUtils.onlyCopyDate(dist, new GregorianCalendar(2024, 1, 10, 14, 30).getTime());
			assertEquals(new GregorianCalendar(2024, 1, 10).getTime(), dist);
			Calendar c = Calendar.getInstance();
			CalendarUtils.onlyCopyDate(c, new GregorianCalendar(2024, 1, 10, 14, 30));
			assertEquals(new GregorianCalendar(2024, 1, 10).getTime(), c.getTime());
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	@Test
	public void parsesAndComparesDateTexts() {
		// The +0800 in the text is honoured: 03:04:05 there is 19:04:05 UTC on 2024-01-01, which
		// is 1704135845 seconds after the epoch.
		assertEquals(1704135845000L, DateFormatUtils.convertTimezoneFormat("2024-01-02 03:04:05.0 +0800").getTime());
		assertEquals("2024-03-07", DateFormatUtils.getYyyyMmDd(new GregorianCalendar(2024, 2, 7).getTime()));
		assertEquals(-1, DateTimeUtils.compareDateTime("2024-01-01 10:00:00", "2024-01-01 10:00:01"));
		assertEquals(0, DateTimeUtils.compareDateTime("2024-01-01 10:00:00", "2024-01-01 10:00:00"));
		assertEquals(1, DateTimeUtils.compareDateTime("2025-01-01 00:00:00", "2024-12-31 23:59:59"));
	}
}
