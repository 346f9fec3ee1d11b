package com.quasalio.almanac;

import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Today, the selected day and the month pages of the calendar, one page a month from MIN_YEAR to
 * MAX_YEAR (the span of the lunar tables).
 */
public class CalendarManager {

    private static final int MIN_YEAR = 1901;
    private static final int MAX_YEAR = 2100;

    private static CalendarDay today;
    private static CalendarDay selectedDay;

    public static void init() {
        if (today == null) {
            refresh();
        }
    }

    /**
     * Re-reads today, so that a calendar kept open past midnight moves on.
     */
    public static void refresh() {
        today = new CalendarDay(dayAt(DateUtils.newCalendar()));
    }

    public static CalendarDay getToday() {
        init();
        return today;
    }

    public static CalendarDay getSelectedDay() {
        return selectedDay;
    }

    public static void setSelectedDay(CalendarDay day) {
        selectedDay = day;
    }

    public static int getPageCount() {
        return (MAX_YEAR - MIN_YEAR + 1) * 12;
    }

    public static int getPageIndex(SolarDate date) {
        int index = (date.getYear() - MIN_YEAR) * 12 + date.getMonth() - 1;
        return Math.max(0, Math.min(getPageCount() - 1, index));
    }

    public static int getPageYear(int page) {
        return MIN_YEAR + page / 12;
    }

    public static int getPageMonth(int page) {
        return page % 12 + 1;
    }

    /**
     * The weeks (Sunday first) that hold the page's month, with the days of the months around it.
     */
    public static ArrayList<CalendarDay> getDays(int page) {
        int month = getPageMonth(page);
        Calendar calendar = DateUtils.newCalendar();
        calendar.clear();
        calendar.set(getPageYear(page), month - 1, 1, 12, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        ArrayList<CalendarDay> days = new ArrayList<>();
        do {
            for (int i = 0; i < 7; i++) {
                CalendarDay day = new CalendarDay(new SolarDate(calendar));
                int m = day.getDate().getMonth();
                day.monthOffset = m == month ? 0 : (m == month % 12 + 1 ? 1 : -1);
                days.add(day);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } while (calendar.get(Calendar.MONTH) == month - 1);
        return days;
    }

    private static SolarDate dayAt(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new SolarDate(calendar);
    }
}
