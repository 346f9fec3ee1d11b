/*
 * Bottom picker for a date and hour between a start and an end date, in either calendar. setDate
 * fills all four wheels. When the year or month wheel turns, onValueChange rebuilds the month and
 * day wheels, keeping the picked values where they still exist. getDate turns the wheel positions
 * back into a date for returnData and for setLunarCalendar. The solar wheels count from firstMonth
 * and firstDay, so those fields must match what the wheels show.
 */
package com.quasalio.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.quasalio.date.DateUtils;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.LunarDate;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.pickerview.listener.CustomListener;
import com.quasalio.pickerview.listener.OnTimeSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day and hour wheels in the solar or the lunar calendar, inside a custom layout
 * whose R.id.timepicker holds the wheels (year first). The first hour entry means "hour not
 * known": the date returned for it is flagged and set to midnight.
 */
public class TimePickerView extends BasePickerView implements NumberPicker.OnValueChangeListener {

    private final OnTimeSelectListener listener;
    private final SolarDate startDate, endDate;
    private final NumberPicker yearPicker, monthPicker, dayPicker, hourPicker;
    private boolean lunar;
    // solar mode: the month and day that the month and day wheels start from
    private int firstMonth, firstDay;

    public TimePickerView(Context context, View layout, CustomListener customListener, boolean[] type,
                          int textColorCenter, boolean lunar, SolarDate date, SolarDate startDate,
                          SolarDate endDate, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        this.lunar = lunar;
        ViewGroup wheels = layout.findViewById(R.id.timepicker);
        NumberPicker[] pickers = new NumberPicker[4];
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = addWheel(wheels);
            pickers[i].setOnValueChangedListener(this);
            // All four wheels are created even when hidden, so the rest of the class can read
            // every one of them.
            pickers[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            if (textColorCenter != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pickers[i].setTextColor(textColorCenter);
            }
        }
        yearPicker = pickers[0];
        monthPicker = pickers[1];
        dayPicker = pickers[2];
        hourPicker = pickers[3];
        setContentView(layout);
        if (customListener != null) {
            customListener.customLayout(layout);
        }
        // Filling comes last because it needs the wheels and range fields set above; date,
        // startDate and endDate must not be null.
        setDate(date);
    }

    private void setDate(SolarDate date) {
        if (lunar) {
            LunarDate lunarDate = date.getLunarDate();
            int minYear = startDate.getLunarDate().getYear();
            ArrayList<String> years = LunarCalendar.yearNames(minYear, endDate.getLunarDate().getYear() + 1);
            fill(yearPicker, years.toArray(new String[0]), lunarDate.getYear() - minYear);
            fillLunarMonths(lunarDate.getMonthIndex() - 1, lunarDate.getDay() - 1);
        } else {
            fill(yearPicker, numbers(startDate.getYear(), endDate.getYear(), "%d年"),
                    date.getYear() - startDate.getYear());
            fillSolarMonths(date.getMonth(), date.getDay());
        }
        // Makes 25 labels for -1 to 23. Index 0 becomes the unknown-hour label, so hour h sits at
        // index h + 1; for example, hour 8 is at index 9, labelled 08点.
        String[] hours = numbers(-1, 23, "%02d点");
        hours[0] = context.getString(R.string.pickerview_hour_unknown);
        fill(hourPicker, hours, date.isHourUnknown() ? 0 : date.getHour() + 1);
    }

    private static String[] numbers(int first, int last, String format) {
        String[] labels = new String[last - first + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.CHINA, format, first + i);
        }
        return labels;
    }

    private void fillSolarMonths(int month, int day) {
        int year = startDate.getYear() + yearPicker.getValue();
        // The bounds narrow only in the start and end years. With a range from 1950-05-10 to
        // 2024-08-20, 1950 offers months 5 to 12 and 2024 offers months 1 to 8.
        firstMonth = year == startDate.getYear() ? startDate.getMonth() : 1;
        int last = year == endDate.getYear() ? endDate.getMonth() : 12;
        fill(monthPicker, numbers(firstMonth, last, "%d月"), month - firstMonth);
        // The month is read back after fill has clamped it, so the day range uses the month
        // actually shown; 31 January moved to a 28-day February selects the 28th.
        month = firstMonth + monthPicker.getValue();
        firstDay = year == startDate.getYear() && month == startDate.getMonth() ? startDate.getDay() : 1;
        last = year == endDate.getYear() && month == endDate.getMonth()
                ? endDate.getDay() : DateUtils.daysInMonth(year, month);
        fill(dayPicker, numbers(firstDay, last, "%d日"), day - firstDay);
    }

    private int lunarYear() {
        return startDate.getLunarDate().getYear() + yearPicker.getValue();
    }

    /**
     * The lunar month at a month wheel index: the leap month follows the month it repeats.
     */
    private int lunarMonth(int index) {
        int leap = LunarCalendar.leapMonthOf(lunarYear());
        // With a leap month after month 4, indices 0 to 3 give months 1 to 4, index 4 gives the
        // leap 4th month (isLeapIndex is true there), and index 12 gives month 12. Without a leap
        // month, index i gives i + 1.
        return leap > 0 && index >= leap ? index : index + 1;
    }

    private boolean isLeapIndex(int index) {
        int leap = LunarCalendar.leapMonthOf(lunarYear());
        return leap > 0 && index == leap;
    }

    private void fillLunarMonths(int monthIndex, int dayIndex) {
        int year = lunarYear();
        fill(monthPicker, LunarCalendar.monthNames(year).toArray(new String[0]), monthIndex);
        int index = monthPicker.getValue();
        // The day count depends on whether the entry is the leap month, so it is read only after
        // the month wheel has been clamped.
        int days = LunarCalendar.daysInMonth(year, lunarMonth(index), isLeapIndex(index));
        fill(dayPicker, LunarCalendar.dayNameList(days).toArray(new String[0]), dayIndex);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only year and month changes can alter the month and day ranges; day and hour changes
        // need no refill.
        if (picker == yearPicker || picker == monthPicker) {
            if (lunar) {
                fillLunarMonths(monthPicker.getValue(), dayPicker.getValue());
            } else {
                // The old offsets turn the indices into the picked month and day before they are
                // recomputed. For example, index 2 from firstMonth 5 is month 7, which stays month
                // 7 when 1951 starts at month 1.
                fillSolarMonths(firstMonth + monthPicker.getValue(), firstDay + dayPicker.getValue());
            }
        }
    }

    /**
     * The date on the wheels, kept inside the range.
     */
    private SolarDate getDate() {
        Calendar calendar = DateUtils.newCalendar();
        calendar.clear();
        if (lunar) {
            int index = monthPicker.getValue();
            SolarDate day = LunarCalendar.toSolar(lunarYear(), lunarMonth(index), isLeapIndex(index),
                    dayPicker.getValue() + 1);
            calendar.set(day.getYear(), day.getMonth() - 1, day.getDay());
        } else {
            calendar.set(startDate.getYear() + yearPicker.getValue(),
                    firstMonth + monthPicker.getValue() - 1, firstDay + dayPicker.getValue());
        }
        int hour = hourPicker.getValue();
        calendar.set(Calendar.HOUR_OF_DAY, Math.max(hour - 1, 0));
        // The result is clamped into the range, so a wheel position earlier than the start's time
        // of day on the start date returns the start itself.
        long millis = Math.max(startDate.getMillis(), Math.min(calendar.getTimeInMillis(), endDate.getMillis()));
        calendar.setTimeInMillis(millis);
        SolarDate date = new SolarDate(calendar);
        date.setHourUnknown(hour == 0);
        return date;
    }

    /**
     * Hands the date on the wheels to the listener.
     */
    public void returnData() {
        if (listener != null) {
            listener.onTimeSelect(getDate());
        }
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /**
     * Shows the same date in the other calendar.
     */
    public void setLunarCalendar(boolean lunar) {
        // The date must be read before the flag changes, because getDate decodes the wheels by the
        // current calendar. The hour and its unknown flag carry over through setDate.
        SolarDate date = getDate();
        this.lunar = lunar;
        setDate(date);
    }
}
