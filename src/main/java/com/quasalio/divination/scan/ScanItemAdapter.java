/*
 * Binds the shared ScanItem list to the scanning text list, inflating scan_animation_text_item
 * rows into ScanItemViewHolder. It keeps no state of its own, so ScanAnimController changes item
 * states and calls notifyDataSetChanged to redraw.
 */
package com.quasalio.divination.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.divination.R;

import java.util.ArrayList;

/**
 * 扫描消息适配器
 */

public class ScanItemAdapter extends BaseAdapter<ScanItemViewHolder> {
    private ArrayList<ScanItem> items;

    public ScanItemAdapter(ArrayList<ScanItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindItem(ScanItemViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public ScanItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_animation_text_item, parent, false);
        return new ScanItemViewHolder(view);
    }
}
