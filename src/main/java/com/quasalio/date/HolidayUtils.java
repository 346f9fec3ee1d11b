package com.quasalio.date;

import android.text.TextUtils;

import com.quasalio.util.StringUtil;

import java.util.HashMap;

/**
 * Labels dates for a calendar view: fixed Gregorian festivals with a computed Qingming date, lunar
 * festivals read from a LunarDate, and official work or rest marks from two hard-coded tables. The
 * tables are filled once in the static block and never changed, so getHolidayType knows only the
 * listed dates from late 2018 through 2019.
 */
public class HolidayUtils
{
	/**
	 * Dates marked "班", keyed by zero-padded "yyyy-MM-dd" text.
	 */
	private static HashMap<String, String> workDays;
	
	/**
	 * Dates marked "休", keyed the same way as workDays.
	 */
	private static HashMap<String, String> restDays;
	
	static {
		workDays = new HashMap<>();
		restDays = new HashMap<>();


		workDays.put("2018-12-29", "班");
		workDays.put("2019-02-02", "班");
		workDays.put("2019-02-03", "班");
		workDays.put("2019-09-29", "班");
		workDays.put("2019-10-12", "班");


		restDays.put("2018-12-30", "休");
		restDays.put("2018-12-31", "休");
		restDays.put("2019-01-01", "休");
		restDays.put("2019-02-04", "休");
		restDays.put("2019-02-05", "休");
		restDays.put("2019-02-06", "休");
		restDays.put("2019-02-07", "休");
		restDays.put("2019-02-08", "休");
		restDays.put("2019-02-09", "休");
		restDays.put("2019-02-10", "休");
		restDays.put("2019-04-05", "休");
		restDays.put("2019-04-06", "休");
		restDays.put("2019-04-07", "休");
		restDays.put("2019-05-01", "休");
		restDays.put("2019-06-07", "休");
		restDays.put("2019-06-08", "休");
		restDays.put("2019-06-09", "休");
		restDays.put("2019-09-13", "休");
		restDays.put("2019-09-14", "休");
		restDays.put("2019-09-15", "休");
		restDays.put("2019-10-01", "休");
		restDays.put("2019-10-02", "休");
		restDays.put("2019-10-03", "休");
		restDays.put("2019-10-04", "休");
		restDays.put("2019-10-05", "休");
		restDays.put("2019-10-06", "休");
		restDays.put("2019-10-07", "休");
	}
	
	public static String getSolarFestival(int year, int month, int day)
	{
		String festival = "";
		
		if (month == 1 && day == 1) {
			festival = "元旦";
		} else if (month == 2 && day == 14) {
			festival = "情人节";
		} else if (month == 3 && day == 8) {
			festival = "妇女节";
		} else if (month == 3 && day == 12) {
			festival = "植树节";
		} else if (month == 3 && day == 15) {
			festival = "消费者日";
		} else if (month == 4) {
			if (day == 1) {
				festival = "愚人节";
			} else if (day >= 4 && day <= 6) {
				// Qingming day in April is int(Y * 0.2422 + C - Y / 4), with Y the years since
				// 1900 or 2000, C either 5.59 or 4.81, and Y / 4 an integer division. For 2019, Y
				// = 19 gives 4.6018 + 4.81 - 4 = 5.41, so April 5.
				int t = 0;
				
				if (year <= 1999) {
					t = (int) (((year - 1900) * 0.2422) + 5.59 - (((year - 1900) / 4)));
				} else {
					t = (int) (((year - 2000) * 0.2422) + 4.81 - (((year - 2000) / 4)));
				}
				
				if (t == day) {
					festival = "清明节";
				}
			}
		} else if (month == 5 && day == 1) {
			festival = "劳动节";
		} else if (month == 5 && day == 4) {
			festival = "青年节";
		} else if (month == 6 && day == 1) {
			festival = "儿童节";
		} else if (month == 7 && day == 1) {
			festival = "建党节";
		} else if (month == 8 && day == 1) {
			festival = "建军节";
		} else if (month == 9 && day == 10) {
			festival = "教师节";
		} else if (month == 10 && day == 1) {
			festival = "国庆节";
		}
		
		return festival;
	}
	
	public static String getLunarFestival(LunarDate ld)
	{
		String festival = "";
		
		int year = ld.getYear();
		int month = ld.getMonth();
		int day = ld.getDay();
		int n = 0;
		
		// Only the eve case reads the leap flag, so a leap month with the same number gets the
		// same festival.
		if (month == 1 && day == 1) {
			festival = "春节";
		} else if (month == 1 && day == 15) {
			festival = "元宵节";
		} else if (month == 2 && day == 2) {
			festival = "龙抬头";
		} else if (month == 5 && day == 5) {
			festival = "端午节";
		} else if (month == 7 && day == 7) {
			festival = "七夕";
		} else if (month == 7 && day == 15) {
			festival = "中元节";
		} else if (month == 8 && day == 15) {
			festival = "中秋节";
		} else if (month == 9 && day == 9) {
			festival = "重阳节";
		} else if (month == 12 && day == 8) {
			festival = "腊八节";
		} else if (month == 12 && day == 23) {
			festival = "北方小年";
		} else if (month == 12 && day == 24) {
			festival = "南方小年";
		} else if (month == 12 && day >= 29) {
			// Only the actual last day of the twelfth month is labeled: when that month has 30
			// days, day 29 gets no label.
			n = LunarCalendar.daysInMonth(year, month, ld.isLeap());
			
			if (day == n) {
				festival = "除夕";
			}
		}
		
		return festival;
	}

	/**
	 * check if the date is holiday or workday, the key is date string in format, 
	 * 2018-12-29
	 * 
	 * @param date the date string in format "yyyy-MM-dd"
	 * @return "休" is holiday, "班" is workday
	 */
	public static String getHolidayType(String date) {
		String str = workDays.get(date);
		// A date in workDays takes priority; restDays is consulted only when that lookup gives
		// null or empty text.
		if (TextUtils.isEmpty(str)) {
			str = restDays.get(date);
		}

		// Keys must match exactly, so "2019-2-4" or any date outside the tables finds no mark.
		return StringUtil.toStringSafe(str);
	}
}
