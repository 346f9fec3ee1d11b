package com.quasalio.base;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Binding does nothing by default. The payload overload defers to RecyclerView, which calls the
 * two-argument form.
 */
public abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
