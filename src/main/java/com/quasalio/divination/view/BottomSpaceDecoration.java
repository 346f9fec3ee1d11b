/*
 * Reserves a 15 dp gap below every RecyclerView item, converting it to pixels on each offset query
 * and leaving the other three edges untouched.
 */
package com.quasalio.divination.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.util.DensityUtil;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        outRect.bottom = DensityUtil.dp2px(15.0F);
    }
}
