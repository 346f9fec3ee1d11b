/*
 * Keeps the year-and-month label above the calendar in step with the pager, and forwards taps on
 * the "today" view to CalendarListener.onToday. The constructor sets the label for the pager's
 * current item but does not register itself with the pager, so the caller must add it as the
 * page-change listener for the label to follow swipes.
 */
package com.quasalio.almanac;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.view.QYViewPager;

/**
 * The bar above the calendar: the year and month of the page on show, and the "today" action.
 */
public class CalendarController implements ViewPager.OnPageChangeListener {

    public interface CalendarListener {
        void onToday();
    }

    private TextView monthView;

    public CalendarController(View headerLayout, QYViewPager pager, CalendarHeader header, final CalendarListener listener) {
        monthView = (TextView) headerLayout.findViewById(R.id.tv_calendar_month);
        headerLayout.findViewById(R.id.tv_calendar_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onToday();
            }
        });
        // Fills the label for the page already on show, since onPageSelected is only called on
        // later changes.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page index to year and month: for example, page 1400 gives 1901 + 1400 / 12 = 2017 and
        // 1400 % 12 + 1 = 9.
        monthView.setText(monthView.getResources().getString(R.string.calendar_month,
                CalendarManager.getPageYear(position), CalendarManager.getPageMonth(position)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
