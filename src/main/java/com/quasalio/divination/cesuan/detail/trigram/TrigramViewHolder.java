/*
 * Binds a TrigramModel to a list item. It passes the model to TrigramView, starts the model's
 * animation and, through one shared update listener, stores each animated value in the model and
 * redraws. When the value reaches 250 it fills in the hexagram names, expands the name and title
 * rows, writes the solar, lunar and pillar dates and schedules the model's delayed action. Two
 * title tabs switch a body panel between a time section and a symbol section and keep their
 * selected states in step.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.date.DateUtils;
import com.quasalio.date.LunarCalendar;
import com.quasalio.date.SolarDate;
import com.quasalio.divination.R;
import com.quasalio.divination.view.HeightAnimation;
import com.quasalio.util.DeviceInfo;

public class TrigramViewHolder extends BaseViewHolder {

    private TextView benSymbol;
    private TextView titleTime;
    private TextView titleSymbol;
    private TextView timeSolar;
    private TextView timeLunar;
    private TextView timeGanzhi;
    private TextView changeSymbol;
    private View symbolNameLayout;
    private View titleLayout;
    private View symbolLayout;
    private View bodyLayout;
    private View timeLayout;

    private TrigramView trigramView;
    private TrigramModel model;

    public TrigramViewHolder(View view) {
        super(view);
        trigramView = view.findViewById(R.id.trigram_view_liuyao);
        titleTime =  view.findViewById(R.id.tv_trigram_liuyao_title_time);
        titleSymbol =  view.findViewById(R.id.tv_trigram_liuyao_title_symbol);
        timeGanzhi =  view.findViewById(R.id.tv_trigram_liuyao_time_ganzhi);
        timeLunar =  view.findViewById(R.id.tv_trigram_liuyao_time_lunar);
        timeSolar =  view.findViewById(R.id.tv_trigram_liuyao_time_solar);
        benSymbol =  view.findViewById(R.id.tv_trigram_symbol_ben);
        changeSymbol =  view.findViewById(R.id.tv_trigram_symbol_change);
        bodyLayout =  view.findViewById(R.id.layout_trigram_body);
        titleLayout =  view.findViewById(R.id.layout_trigram_title);
        timeLayout =  view.findViewById(R.id.layout_trigram_time);
        symbolNameLayout =  view.findViewById(R.id.layout_trigram_symbol_name);
        symbolLayout =  view.findViewById(R.id.layout_trigram_symbol);

        // The model's listener is read at tap time, as the activity sets it after binding.
        trigramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null && model.getClickListener() != null) {
                    model.getClickListener().onClick(v);
                }
            }
        });
        // The symbol tab starts out selected.
        titleSymbol.setSelected(true);
        titleTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that DeviceInfo.isRapidRepeat reports as repeats are ignored.
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // The time tab always hides the symbol section. A collapsed body opens on the time
                // section, an open body already showing time collapses, and any other open body
                // switches to time.
                if (symbolLayout.getVisibility() == View.VISIBLE) {
                    symbolLayout.setVisibility(View.GONE);
                }
                if (bodyLayout.getVisibility() == View.GONE) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                } else if (bodyLayout.getVisibility() == View.VISIBLE) {
                    if (timeLayout.getVisibility() == View.VISIBLE) {
                        bodyLayout.setVisibility(View.GONE);
                    } else {
                        timeLayout.setVisibility(View.VISIBLE);
                        symbolLayout.setVisibility(View.GONE);
                    }
                }

                // After a time tap the body is either closed, which clears both tabs, or open on
                // time, which selects only the time tab.
                if (bodyLayout.getVisibility() == View.GONE) {
                    titleSymbol.setSelected(false);
                } else if (symbolLayout.getVisibility() == View.GONE) {
                    titleSymbol.setSelected(false);
                    titleTime.setSelected(true);
                    return;
                } else {
                    titleSymbol.setSelected(true);
                }
                titleTime.setSelected(false);
            }
        });

        titleSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // The symbol tab mirrors the time tab: time is hidden, a collapsed body opens on
                // symbols, an open body already showing symbols collapses, and otherwise the body
                // switches to symbols.
                if (timeLayout.getVisibility() == View.VISIBLE) {
                    timeLayout.setVisibility(View.GONE);
                }

                if (bodyLayout.getVisibility() == View.GONE) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    symbolLayout.setVisibility(View.VISIBLE);
                } else {
                    if (symbolLayout.getVisibility() == View.VISIBLE) {
                        bodyLayout.setVisibility(View.GONE);
                    } else {
                        symbolLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                    }
                }

                if (bodyLayout.getVisibility() == View.GONE) {
                    titleSymbol.setSelected(false);
                } else if (symbolLayout.getVisibility() == View.GONE) {
                    titleSymbol.setSelected(false);
                    titleTime.setSelected(true);
                    return;
                } else {
                    titleSymbol.setSelected(true);
                }
                titleTime.setSelected(false);
            }
        });
    }

    private void updateTimes() {
        // Writes the hexagram's date three ways: solar text from the pattern, then lunar year,
        // month with its leap flag, day and hour name, then the four pillar texts. The last two
        // each fill a four-argument string resource.
        SolarDate date = model.getGua().getDate();
        timeSolar.setText(DateUtils.formatDate("yyyy年MM月dd日HH时mm分", date.getMillis()));
        timeLunar.setText(getContext().getResources().getString(R.string.lunar_date_time,
                date.getLunarDate().getPillars().getYearText(),
                LunarCalendar.monthName(date.getLunarDate().getMonth(), date.getLunarDate().isLeap()),
                LunarCalendar.dayName(date.getLunarDate().getDay()),
                date.getLunarDate().getPillars().getHourZhiName()));
        timeGanzhi.setText(getContext().getResources().getString(R.string.lunar_date_time_gz,
                date.getLunarDate().getPillars().getYearText(),
                date.getLunarDate().getPillars().getMonthText(),
                date.getLunarDate().getPillars().getDayText(),
                date.getLunarDate().getPillars().getHourText()));
    }

    public void bind(TrigramModel model) {
        // Binding a different model cancels the previous model's animator, so it stops driving
        // this holder's shared listener.
        if (this.model != model && this.model != null) {
            this.model.cancelAnimation();
        }
        this.model = model;
        trigramView.setData(model);
        // With six gods shown, a second redraw is posted on top of the one setData requests.
        if (model.isShowSixGods()) {
            trigramView.refresh();
        }

        // This is a no-op when the model has already animated, so a rebound item keeps its stored
        // value instead of replaying.
        model.startAnimation(animationListener);
    }

    /**
     * A single listener serves every model bound to this holder and writes to whichever model is
     * bound when the update arrives.
     */
    private ValueAnimator.AnimatorUpdateListener animationListener = new ValueAnimator.AnimatorUpdateListener() {
        private int lastValue;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!(animation.getAnimatedValue() instanceof Integer)) {
                return;
            }

            int value = (Integer) animation.getAnimatedValue();
            // Skips frames where the integer value has not changed since the last one, which
            // avoids redundant redraws.
            if (lastValue == value) {
                return;
            }
            model.setAnimationValue(value);
            // The finish work runs when the value first reaches the animator's end value of 250;
            // later frames with the same value are skipped above.
            if (value >= 250) {
                benSymbol.setText(model.getGua().getPrimaryName());
                changeSymbol.setText(model.getGua().changed.getPrimaryName());
                // The name row expands after 0.3 s and the title row after 1 s, so the two open
                // one after the other.
                new HeightAnimation(symbolNameLayout).startWithDelay(300);
                new HeightAnimation(titleLayout).startWithDelay(1000);

                updateTimes();
                if (model.getDelayedAction() != null) {
                    // The model's delayed action runs 2 s after the finish, posted through the
                    // view.
                    trigramView.postDelayed(model.getDelayedAction(), 2000);
                }
            }
            trigramView.postInvalidate();

            // Stored only after the work above, so the next frame is compared with the value just
            // handled.
            lastValue = value;
        }
    };
}
