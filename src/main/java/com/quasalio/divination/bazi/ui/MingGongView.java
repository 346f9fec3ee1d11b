/*
 * Lays out the twelve branch images as a ring around the border of a 4×4 grid of 50dp cells,
 * leaving the middle four cells empty. The cells run clockwise from SI at the top-left corner.
 * Every image starts dimmed with wide padding, and setDiZhi finds the matching image by its tag
 * and enlarges and brightens only that one.
 */
package com.quasalio.divination.bazi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalio.divination.R;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.util.DensityUtil;

public class MingGongView extends RelativeLayout {
    private int normalPadding;
    private int selectedPadding;

    public MingGongView(Context context) {
        super(context);

        init();
    }

    public MingGongView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MingGongView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public MingGongView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * The paddings must be computed before any addDiZhiView call, because each image reads
     * normalPadding.
     */
    private void init() {
        normalPadding = DensityUtil.dp2px(10f);
        selectedPadding = DensityUtil.dp2px(5f);

        setBackgroundResource(R.drawable.minggong_bg);
        addDiZhiView(0, 0, DiZhi.SI);
        addDiZhiView(0, 1, DiZhi.WU);
        addDiZhiView(0, 2, DiZhi.WEI);
        addDiZhiView(0, 3, DiZhi.SHEN);

        addDiZhiView(1, 0, DiZhi.CHEN);
        addDiZhiView(1, 3, DiZhi.YOU);

        addDiZhiView(2, 0, DiZhi.MAO);
        addDiZhiView(2, 3, DiZhi.XU);

        addDiZhiView(3, 0, DiZhi.YIN);
        addDiZhiView(3, 1, DiZhi.CHOU);
        addDiZhiView(3, 2, DiZhi.ZI);
        addDiZhiView(3, 3, DiZhi.HAI);
    }

    private void addDiZhiView(int row, int col, DiZhi dizhi) {
        int size = DensityUtil.dp2px(50f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Cells are placed by margins inside the RelativeLayout. For example, row 3 and column 2
        // sit 100dp from the left and 150dp from the top.
        params.leftMargin = col * size;
        params.topMargin = row *size;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(dizhi.getResId());
        // The enum tag is the key setDiZhi matches against.
        imageView.setTag(dizhi);
        imageView.setAlpha(0.2f);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        addView(imageView, params);
    }

    public void setDiZhi(DiZhi dizhi) {
        int i;
        for (i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Enum identity comparison picks at most one image. Passing null matches none, so
            // every cell is dimmed.
            if (view.getTag() == dizhi) {
                view.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                view.setAlpha(1.0f);
            } else {
                view.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
                view.setAlpha(0.2f);
            }
        }

    }
}
