/*
 * Date helpers fixed to the GMT+8 zone: calendars, calendar-day numbers and differences, month
 * lengths, and formatting and parsing.
 */
package com.quasalio.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
	private static TimeZone zone = TimeZone.getTimeZone("GMT+8");

	public static Calendar newCalendar()
	{
		return Calendar.getInstance(zone);
	}
	
	public static int daysInMonth(int year, int month)
	{
		// Months outside the seven long months and February, including out-of-range values such as
		// 0 or 13, give 30.
		int days = 30;
		
		switch (month)
		{
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			if (year % 4 != 0) {
				days = 28;
			} else if (year % 100 == 0 && year % 400 != 0) {
				days = 28;
			} else {
				days = 29;
			}
			
			break;
		default:
			break;
		}
		
		return days;
	}
	
	public static int dayNumber(long millis)
	{
		// Counts GMT+8 calendar days from 1970-01-01, correcting the truncated quotient by the
		// 8-hour offset: millis 57600000 is 16:00 UTC, which is 00:00 on 1970-01-02 in GMT+8, so
		// the result is 1.
		int dn = (int) (millis / 86400000L);
		long extra = millis % 86400000L;
		if (extra < -28800000L) {
			dn--;
		} else if (extra >= 57600000) {
			dn++;
		}
		
		return dn;
	}
	
	public static int dayDifference(long start, long end)
	{
		int d1 = dayNumber(start);
		int d2 = dayNumber(end);
		
		// Signed and by calendar day, so 23:00 and 01:00 the next day in GMT+8 differ by 1.
		return d2 - d1;
	}

	/**
	 * Get the number of whole days between two dates, never negative
	 * 
	 * @return the absolute date difference in days
	 */
	public static int daysBetween(Date d1, Date d2)
	{
		long xl = d1.getTime();
		long yl = d2.getTime();
		if (xl > yl) {
			// Counts whole 24-hour spans, not calendar days, so the same 23:00 and 01:00 pair
			// gives 0.
			return (int) ((xl - yl) / (1000 * 60 * 60 * 24));
		} else {
			return (int) ((yl - xl) / (1000 * 60 * 60 * 24));
		}
	}
	
	/**
	 * format date with the given pattern.
	 */
	public static final String formatDate(String format, long millis)
	{
		// Each call makes a new formatter, which uses the JVM default time zone rather than the
		// GMT+8 zone of newCalendar.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(new Date(millis));
	}
	
	public static final String formatDate(String format, Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}
	
	public static Date parseDate(String s, String format)
	{
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			// Unparseable text or a null argument gives null.
			date = sdf.parse(s);
		}catch (Throwable t) {}
		
		return date;
	}

	public static boolean isSameDate(SolarDate d1, SolarDate d2)
	{
		if (d1 == null || d2 == null) {
			return false;
		}

		if (d1 == d2) {
			return true;
		} else {
			return d1.getDay() == d2.getDay()
					&& d1.getMonth() == d2.getMonth()
					&& d1.getYear() == d2.getYear();
		}
	}

	// is the same day of the month
	public static boolean isSameDayOfMonth(long m1, long m2)
	{
		long diff = Math.abs(m1 - m2);
		// Times more than a day apart are rejected first, so the same day number in different
		// months never matches.
		if (diff > 24 * 60 * 60 * 1000) {
			return false;
		} else {
			Calendar c1 = DateUtils.newCalendar();
			c1.setTimeInMillis(m1);

			Calendar c2 = DateUtils.newCalendar();
			c2.setTimeInMillis(m2);

			return c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
		}
	}
}
