/*
 * Shows four scores as horizontal bars whose widths are proportional to each score, each labelled
 * with its rounded value. setScores sets the labels at once and registers a one-shot pre-draw
 * listener that sets the bar widths when the chart is next drawn. That listener measures the
 * usable span from the career bar's left edge to the right edge of that bar's parent, and applies
 * it to all four bars.
 */
package com.quasalio.divination.home.fortune;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalio.divination.R;

/**
 * 按分值显示四项分数的条形图
 */
public class FortuneChartLayout extends LinearLayout {

    private TextView careerText;
    private TextView emotionText;
    private TextView summaryText;
    private TextView treasureText;

    public FortuneChartLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FortuneChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FortuneChartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FortuneChartLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // Inflated into this LinearLayout itself, so findViewById below searches the inflated
        // rows.
        LayoutInflater.from(context).inflate(R.layout.fortune_char_layout, this);
        summaryText = (TextView) findViewById(R.id.tv_fortune_report_score_summary);
        careerText = (TextView) findViewById(R.id.tv_fortune_report_score_career);
        emotionText = (TextView) findViewById(R.id.tv_fortune_report_score_emotion);
        treasureText = (TextView) findViewById(R.id.tv_fortune_report_score_treasure);
    }

    /**
     * Scores are on a 0 to 100 scale. Example: parent width 600, career bar left at 100, so total
     * is 500; a career score of 72.4 gives a 362 px bar labelled "72".
     */
    public void setScores(final float summary, final float career, final float treasure, final float emotion) {

        //getMeasure的时候页面可能还未完全侧量，宽度有可能为0

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once, so each setScores call resizes the bars on one pre-draw pass
                // only.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // Returns false to skip this frame when the chart has no width yet. Bar widths then
                // stay as they were. A bar of a zero score is 0 wide, so the bars' own widths are
                // not checked.
                if(getWidth() <=0) return false;

                // The career bar's position stands for all four, so the bars are expected to share
                // a left edge and a parent width.
                int beginX = careerText.getLeft();
                int total = ((View)(careerText.getParent())).getWidth() - beginX;
                summaryText.getLayoutParams().width = (int) (total * summary/100);
                careerText.getLayoutParams().width = (int) (total * career /100);
                treasureText.getLayoutParams().width = (int) (total * treasure/100);
                emotionText.getLayoutParams().width = (int) (total * emotion/100);

                // Changing LayoutParams.width has no effect until a new layout pass, hence the
                // requests.
                careerText.requestLayout();
                emotionText.requestLayout();
                summaryText.requestLayout();
                treasureText.requestLayout();

                return true;
            }
        });

        // Labels use Math.round, so 72.5 shows as 73 while the bar width truncates toward zero.
        careerText.setText(String.valueOf(Math.round(career)));
        emotionText .setText(String.valueOf(Math.round(emotion)));
        summaryText .setText(String.valueOf(Math.round(summary)));
        treasureText.setText(String.valueOf(Math.round(treasure)));

        careerText.requestLayout();
        emotionText.requestLayout();
        summaryText.requestLayout();
        treasureText.requestLayout();
    }
}
