/*
 * Holds one instant as Gregorian fields plus a linked LunarDate, whose lunar fields and pillars
 * are recomputed on every update. Each constructor links the LunarDate back to this object before
 * calling update.
 */
package com.quasalio.date;

import java.util.Calendar;
import java.util.Date;

public class SolarDate
{
	private int year;
	
	private int month;
	
	private int day;
	
	private int hour;
	
	private int minute;
	
	private int second;
	
	private int weekday;
	
	private int millisecond;
	
	private long millis;
	
	private boolean hourUnknown;
	
	private LunarDate lunarDate;

	public SolarDate(Calendar calendar)
	{
		lunarDate = new LunarDate();
		lunarDate.setSolar(this);

		update(calendar);
	}

	public SolarDate(Date date)
	{
		lunarDate = new LunarDate();
		lunarDate.setSolar(this);

		// The Date and millis constructors read fields in GMT+8, while the Calendar constructor
		// uses whatever zone the caller's calendar has.
		Calendar calendar = DateUtils.newCalendar();
		calendar.setTime(date);

		update(calendar);
	}
	
	public SolarDate(long timeMillis)
	{
		this(new Date(timeMillis));
	}

	public long getMillis()
	{
		return millis;
	}
	
	public void update(Calendar calendar)
	{
		millis = calendar.getTimeInMillis();
		year = calendar.get(Calendar.YEAR);
		// Stored 1-based, unlike Calendar's 0-based month.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		// Uses Calendar's numbering, with 1 for Sunday through 7 for Saturday.
		weekday = calendar.get(Calendar.DAY_OF_WEEK);
		millisecond = calendar.get(Calendar.MILLISECOND);

		// Both calls come after all fields are set, because fillPillars reads getYear and
		// getMillis from them.
		LunarCalendar.fromSolar(this);

		PillarCalculator.fillPillars(this);
	}
	
	/**
	 * Only stored here; neither update nor the pillar calculation reads it.
	 */
	public void setHourUnknown(boolean hourUnknown)
	{
		this.hourUnknown = hourUnknown;
	}
	
	public LunarDate getLunarDate()
	{
		return lunarDate;
	}
	
	public int getYear()
	{
		return year;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getDay()
	{
		return day;
	}
	
	public int getHour()
	{
		return hour;
	}
	
	public int getMinute()
	{
		return minute;
	}
	
	public int getSecond()
	{
		return second;
	}
	
	public int getWeekday()
	{
		return weekday;
	}
	
	public boolean isHourUnknown()
	{
		return hourUnknown;
	}
}
