/*
 * Hosts a month-paged calendar inside a home list row and keeps the pager, the header and
 * CalendarManager's selected day in step. The constructor wires the controller (page-change
 * listener and today action) and the adapter (whose day cells report to dateClickListener), then
 * selects the start day. Each selection path stores the day in CalendarManager, moves or checks
 * the page, updates the header and calls refreshSelection to redraw the visible pages.
 */
package com.quasalio.divination.home.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.almanac.CalendarAdapter;
import com.quasalio.almanac.CalendarController;
import com.quasalio.almanac.CalendarDay;
import com.quasalio.almanac.CalendarHeader;
import com.quasalio.almanac.CalendarManager;
import com.quasalio.date.DateUtils;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.view.QYViewPager;
import com.quasalio.util.AppLogger;
import com.quasalio.util.DeviceInfo;

public class CalendarHolder extends HomeHolder {

    private CalendarAdapter adapter;
    private QYViewPager pager;
    private CalendarHeader header;
    private CalendarController controller;

    /**
     * A time of Long.MIN_VALUE means no date was given, and today is selected instead.
     */
    public CalendarHolder(View itemView, long time) {
        super(itemView);

        pager = (QYViewPager) getView(R.id.viewPager_calendar);
        header = new CalendarHeader((View) pager.getParent());
        controller = new CalendarController(getView(R.id.layout_calendar_header), pager, header,
                new CalendarController.CalendarListener() {
                    @Override
                    public void onToday() {
                        selectDate(CalendarManager.getToday());
                    }
                });

        pager.addOnPageChangeListener(controller);

        adapter = new CalendarAdapter(dateClickListener);
        pager.setAdapter(adapter);

        // init is called before getToday and selectDate query the manager.
        CalendarManager.init();
        CalendarDay initSelect = time == Long.MIN_VALUE
                ? CalendarManager.getToday()
                : new CalendarDay(new SolarDate(time));

        selectDate(new CalendarDay(initSelect));
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLogger.debug(tag, "onDateClick: " + v);
            if (DeviceInfo.isRapidRepeat()) return;
            // Each day cell carries its CalendarDay under the R.id.data tag; cells without one are
            // ignored.
            Object oDay = v.getTag(R.id.data);
            if (!(oDay instanceof CalendarDay))
                return;

            CalendarDay day = (CalendarDay) oDay;
            CalendarDay selectedDay = CalendarManager.getSelectedDay();

            // 如果同一天，则不处理点击事件
            if (selectedDay != null && DateUtils.isSameDate(selectedDay.getDate(), day.getDate())) {
                AppLogger.debug(tag, "onDateClick sameDay: " + day);
                return;
            }

            AppLogger.debug(tag, "onDateClick: " + day);

            int position = pager.getCurrentItem();

            // A day shown from a neighbouring month turns the pager one page that way. At the
            // first page, or at the last one (page count minus one), the tap is dropped without
            // selecting anything. For example, on page 0 a previous-month day does nothing.
            if (day.isPreviousMonth()) {
                if (position <= 0) {
                    return;
                }
                pager.setCurrentItem(position - 1, true);
            } else if (day.isNextMonth()) {
                if (position >= (CalendarManager.getPageCount() - 1)) {
                    return;
                }
                pager.setCurrentItem(position + 1, true);
            }

            // Marks the tapped cell once the click is taken. refreshSelection then rebinds the
            // current page.
            v.setSelected(true);

            EventReporter.reportEvent("WNL_DATE_CLICK");

            // The day is stored before refreshSelection, so the rebind of the current page runs
            // after the manager already holds the new selection.
            CalendarManager.setSelectedDay(day);
            refreshSelection();
            header.setDay(day);

            AppLogger.debug(tag, "onDateClick END");

        }
    };

    /**
     * Each pager child is a page tagged with its page index under R.id.position. The page that
     * matches the current item is fully rebound, while other RecyclerView pages only clear their
     * cells' selected state. For example, with current item 5 the page tagged 5 rebinds and pages
     * 4 and 6 are deselected. Children that are not RecyclerViews are left alone.
     */
    private void refreshSelection() {
        int currentItem = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child == null) continue;
            Object oPosition = child.getTag(R.id.position);
            boolean match = oPosition instanceof Integer && (currentItem - ((Integer) oPosition)) == 0;
            if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                if (match) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    for (int j = 0; j < recyclerView.getChildCount(); j++) {
                        recyclerView.getChildAt(j).setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Jumps to the page that holds the day without animation, then updates the header and the
     * pages; a null day is ignored. Both the constructor and the today action use this.
     */
    public void selectDate(CalendarDay day) {
        if (day == null) {
            return;
        }

        int position = CalendarManager.getPageIndex(day.getDate());
        CalendarManager.setSelectedDay(day);
        pager.setCurrentItem(position, false);
        header.setDay(day);
        refreshSelection();
    }
}
