/*
 * Supplies a RecyclerView list of prayer task rows: it counts the shared list, inflates
 * scan_pray_item rows wrapped in PrayViewHolder, and hands each row its item to bind.
 */
package com.quasalio.divination.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.divination.R;

import java.util.ArrayList;

/**
 * 扩展说明
 */

public class PrayAdapter extends BaseAdapter<PrayViewHolder> {
    /**
     * Held by reference, not copied; a null list makes the adapter report zero rows instead of
     * failing.
     */
    private ArrayList<PrayItem> items;

    public PrayAdapter(ArrayList<PrayItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindItem(PrayViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public PrayViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_pray_item, parent, false);
        return new PrayViewHolder(view);
    }
}
