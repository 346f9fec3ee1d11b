package com.quasalio.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Subclasses make their rows in createHolder and fill them in bindItem; RecyclerView reaches both
 * through onCreateViewHolder and onBindViewHolder. Binding does nothing by default. The payload
 * overload defers to RecyclerView, which calls the two-argument form.
 */
public abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract VH createHolder(ViewGroup parent, int viewType);

    public void bindItem(VH holder, int position) {
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
