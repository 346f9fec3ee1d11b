/*
 * Builds the month pages of a ViewPager, each a RecyclerView laid out as a seven-column grid
 * filled from CalendarManager.getDays for that page index. Each cell shows the day number and
 * dayText. Cells for days outside the page's month are dimmed. Each cell carries its CalendarDay
 * as tag R.id.data and is marked selected when its date matches CalendarManager.getSelectedDay.
 * Every cell on every page reports clicks to the one listener given to the constructor, which can
 * read that tag to learn the day. Page count and page-to-month mapping both come from
 * CalendarManager, so positions and months stay in step.
 */
package com.quasalio.almanac;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalio.date.DateUtils;
import com.quasalio.date.HolidayUtils;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.LunarDate;
import com.quasalio.date.SolarDate;
import com.quasalio.date.SolarTerms;
import com.quasalio.date.TermResult;
import com.quasalio.divination.R;

import java.util.ArrayList;

/**
 * One page a month: a seven-column grid of day cells, each tagged with its CalendarDay.
 */
public class CalendarAdapter extends PagerAdapter {

    /**
     * One listener for all cells of all pages; it receives the clicked cell view, from whose
     * R.id.data tag the day is read.
     */
    private View.OnClickListener dayClickListener;

    public CalendarAdapter(View.OnClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    @Override
    public int getCount() {
        // From CalendarManager: (2100 - 1901 + 1) * 12 = 2400 pages, one per month.
        return CalendarManager.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page is built on each call and nothing is cached. The page view itself is returned
        // as the key object, which is why isViewFromObject compares by identity and destroyItem
        // just removes it.
        RecyclerView page = new RecyclerView(container.getContext());
        page.setLayoutManager(new GridLayoutManager(container.getContext(), 7));
        page.setAdapter(new MonthAdapter(CalendarManager.getDays(position)));
        // The page index travels with the view as tag R.id.position.
        page.setTag(R.id.position, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The cell's second line: a festival, else the solar term that starts that day, else the lunar
     * day (the month's name on its first day).
     */
    static String dayText(SolarDate date) {
        LunarDate lunar = date.getLunarDate();
        String text = HolidayUtils.getLunarFestival(lunar);
        if (TextUtils.isEmpty(text))
            text = HolidayUtils.getSolarFestival(date.getYear(), date.getMonth(), date.getDay());
        if (TextUtils.isEmpty(text)) {
            // Start of the day: the hours, minutes and seconds are taken off the date's millis.
            // For example, a date at 12:00:00 gives millis - 43,200,000.
            long dayStart = date.getMillis() - (date.getHour() * 3600000L + date.getMinute() * 60000L + date.getSecond() * 1000L);
            // Asks for the term at the day's last millisecond (dayStart + 86,399,999). The term is
            // shown only if its millis is no earlier than dayStart, that is, it falls within this
            // day.
            TermResult term = SolarTerms.termAt(dayStart + 86400000L - 1);
            if (term.millis >= dayStart)
                text = term.term.getText();
        }
        // On lunar day 1 the month's name plus "月" replaces the day name.
        if (TextUtils.isEmpty(text))
            text = lunar.getDay() == 1 ? LunarCalendar.monthName(lunar.getMonth(), lunar.isLeap()) + "月"
                    : LunarCalendar.dayName(lunar.getDay());
        return text;
    }

    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list returned by CalendarManager.getDays for this page; whole weeks, so its size is
         * a multiple of 7.
         */
        private ArrayList<CalendarDay> days;

        MonthAdapter(ArrayList<CalendarDay> days) {
            this.days = days;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_item, parent, false);
            // Set once per created cell, not per bind; the day is told apart by the R.id.data tag
            // set in onBindViewHolder.
            cell.setOnClickListener(dayClickListener);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CalendarDay day = days.get(position);
            SolarDate date = day.getDate();
            View cell = holder.itemView;
            ((TextView) cell.findViewById(R.id.tv_calendar_day)).setText(String.valueOf(date.getDay()));
            ((TextView) cell.findViewById(R.id.tv_calendar_day_lunar)).setText(dayText(date));
            // Leading and trailing days from the neighbouring months are drawn at 40% opacity.
            cell.setAlpha(day.isPreviousMonth() || day.isNextMonth() ? 0.4f : 1f);
            cell.setTag(R.id.data, day);
            CalendarDay selected = CalendarManager.getSelectedDay();
            // Compared by date, not by object: getDays makes new CalendarDay objects on every
            // call, so the selected day is never the same instance as a page's cell.
            cell.setSelected(selected != null && DateUtils.isSameDate(selected.getDate(), date));
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
