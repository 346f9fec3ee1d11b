package com.quasalio.divination.view;

import android.support.v7.widget.RecyclerView;

/**
 * 不摆放任何子View的LayoutManager
 */
public class QYLayoutManager extends RecyclerView.i {

    public QYLayoutManager() {
        super();
    }

    @Override
    public RecyclerView.j a() {
        // Every child gets WRAP_CONTENT for both width and height.
        return new RecyclerView.j(
                RecyclerView.j.WRAP_CONTENT,
                RecyclerView.j.WRAP_CONTENT
        );
    }

    @Override
    public void c(RecyclerView.p recycler, RecyclerView.t state) {
        int totalSize = F();

        if (totalSize <= 0) {

        } else if (state.a()) {

        } else {

        }
    }
}
