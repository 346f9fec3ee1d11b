/*
 * Writes three lines of text for one day: the solar date with its weekday, the lunar month and
 * day, and the gan-zhi pillars with the zodiac animal. The views are looked up once in the
 * constructor, so the parent must hold all three ids. setDay can then be called again on each new
 * selection.
 */
package com.quasalio.almanac;

import android.view.View;
import android.widget.TextView;

import com.quasalio.date.FourPillars;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.LunarDate;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;

/**
 * The selected day's solar, lunar and gan-zhi text above the month pages.
 */
public class CalendarHeader {

    private TextView solarView;
    private TextView lunarView;
    private TextView ganZhiView;

    public CalendarHeader(View parent) {
        solarView = (TextView) parent.findViewById(R.id.tv_calendar_solar);
        lunarView = (TextView) parent.findViewById(R.id.tv_calendar_lunar);
        ganZhiView = (TextView) parent.findViewById(R.id.tv_calendar_ganzhi);
    }

    public void setDay(CalendarDay day) {
        SolarDate date = day.getDate();
        LunarDate lunar = date.getLunarDate();
        FourPillars pillars = lunar.getPillars();
        String[] weekdays = solarView.getResources().getStringArray(R.array.calendar_weekdays);
        solarView.setText(solarView.getResources().getString(R.string.calendar_solar,
                date.getYear(), date.getMonth(), date.getDay(), weekdays[date.getWeekday() - 1]));
        // Unlike a grid cell's dayText, this always shows both the month and the day, e.g. the
        // month name + "月" + the day name.
        lunarView.setText(LunarCalendar.monthName(lunar.getMonth(), lunar.isLeap()) + "月"
                + LunarCalendar.dayName(lunar.getDay()));
        ganZhiView.setText(lunarView.getResources().getString(R.string.calendar_ganzhi,
                pillars.getYearText(), lunar.zodiac, pillars.getMonthText(), pillars.getDayText()));
    }
}
