/*
 * RecyclerView layout manager that reads the item count but lays out no child views in any case,
 * so the list shows nothing.
 */
package com.quasalio.divination.view;

import android.support.v7.widget.RecyclerView;

/**
 * 不摆放任何子View的LayoutManager
 */
public class QYLayoutManager extends RecyclerView.LayoutManager {

    public QYLayoutManager() {
        super();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // New child params wrap their content in both directions.
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalSize = getItemCount();

        if (totalSize <= 0) {

        } else if (state.isPreLayout()) {

        } else {

        }
    }
}
