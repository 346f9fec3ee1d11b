package com.quasalio.almanac;

import com.quasalio.date.SolarDate;

/**
 * One day of the month calendar. A cell of a month page may belong to the month before or after
 * the page's month: monthOffset is then -1 or 1.
 */
public class CalendarDay {

    private SolarDate date;
    int monthOffset;

    public CalendarDay(SolarDate date) {
        this.date = date;
    }

    public CalendarDay(CalendarDay day) {
        this.date = day.date;
        this.monthOffset = day.monthOffset;
    }

    public SolarDate getDate() {
        return date;
    }

    public boolean isPreviousMonth() {
        return monthOffset < 0;
    }

    public boolean isNextMonth() {
        return monthOffset > 0;
    }

    @Override
    public String toString() {
        return date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + (monthOffset != 0 ? " (" + monthOffset + ")" : "");
    }
}
