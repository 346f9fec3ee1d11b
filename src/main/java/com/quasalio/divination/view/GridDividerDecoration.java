/*
 * Draws one-pixel gray grid lines behind a RecyclerView laid out in spanCount columns. onDraw
 * visits the first child of each visible row, draws the column separators across that row's
 * height, and draws a horizontal line along the top of every row except the first one on screen.
 */
package com.quasalio.divination.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.divination.App;
import com.quasalio.divination.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private int spanCount;

    public GridDividerDecoration(int spanCount) {
        this.spanCount = spanCount;
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(1f);
        dividerPaint.setColor(App.instance.getResources().getColor(R.color.gray_eee));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null || parent.getAdapter().getItemCount() <= 0)
            return;
        if (parent.getChildCount() <= 0 || spanCount < 1)
            return;
        int parentWidth = parent.getWidth();
        int childCount = parent.getChildCount();
        // Stepping by spanCount picks the leftmost child of each row, assuming children fill rows
        // in order; with 3 columns that is children 0, 3 and 6.
        for (int i = 0; i < childCount; i += spanCount) {
            View v = parent.getChildAt(i);
            if (spanCount > 1) {
                // draw vertical dividers
                for (int j = 1; j < spanCount; j++)
                    c.drawLine(parentWidth * j / spanCount, v.getTop(), parentWidth * j / spanCount, v.getBottom(), dividerPaint);
            }
            // draw horizontal dividers
            if (i >= spanCount)
                c.drawLine(0, v.getTop(), parentWidth, v.getTop(), dividerPaint);
        }
    }
}
