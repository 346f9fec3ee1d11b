/*
 * Gathers the options for a TimePickerView and passes them all to its constructor in build. The
 * start, end and shown dates must all be set before build, because the view reads each of them
 * while it fills its wheels. The layout must contain an R.id.timepicker group.
 */
package com.quasalio.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.quasalio.date.SolarDate;
import com.quasalio.pickerview.listener.CustomListener;
import com.quasalio.pickerview.listener.OnTimeSelectListener;
import com.quasalio.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private SolarDate date, startDate, endDate;
    private View layout;
    private CustomListener customListener;
    /**
     * Only the first four flags are read, one per wheel in year, month, day, hour order, so by
     * default all four wheels show and the two trailing flags are ignored.
     */
    private boolean[] type = {true, true, true, true, false, false};
    private boolean lunar;
    private int textColorCenter;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setDate(SolarDate date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangeDate(SolarDate startDate, SolarDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * The picker's layout: its R.id.timepicker group receives the wheels, and customListener
     * binds the rest.
     */
    public TimePickerBuilder setLayout(View layout, CustomListener customListener) {
        this.layout = layout;
        this.customListener = customListener;
        return this;
    }

    /**
     * Which wheels show: year, month, day, hour (minute and second have none).
     */
    public TimePickerBuilder setType(boolean[] type) {
        // The array needs at least four entries, since the view indexes the first four.
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
        return this;
    }

    /**
     * Text colour of the wheels (from Android 10 on).
     */
    public TimePickerBuilder setTextColorCenter(int color) {
        // Zero, the default, keeps the platform colour.
        this.textColorCenter = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, layout, customListener, type, textColorCenter, lunar, date,
                startDate, endDate, listener);
    }
}
