/*
 * Lays out a list of config items as a three-column grid of HotItemHolder cells. bind refills its
 * own hotItems list from the payload each time instead of keeping the caller's list. A missing or
 * non-list payload leaves the grid empty.
 */
package com.quasalio.divination.home.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.divination.R;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.view.GridDividerDecoration;

import java.util.ArrayList;

public class HotListHolder extends HomeHolder {

    private RecyclerView recycler;
    /**
     * Never null, so getItemCount needs no check.
     */
    private ArrayList<AppConfig.ConfigItem> hotItems = new ArrayList<>();

    public HotListHolder(View itemView) {
        super(itemView);
        recycler = itemView.findViewById(R.id.recycler_home_hot);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycler.addItemDecoration(new GridDividerDecoration(3));
        recycler.setAdapter(adapter);
    }

    private BaseAdapter<HotItemHolder> adapter = new BaseAdapter<HotItemHolder>() {
        @Override
        public int getItemCount() {
            return hotItems.size();
        }

        @Override
        public HotItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.home_item_hot_item, parent, false);
            return new HotItemHolder(view);
        }

        @Override
        public void bindItem(HotItemHolder holder, int position) {
            holder.bind(hotItems.get(position));
        }
    };

    @Override
    public void bind(ValueHolder item) {
        // Clearing first means that a bind with a null or wrong payload empties the grid rather
        // than keeping the old items.
        hotItems.clear();
        if (item != null && item.payload instanceof ArrayList) {
            // The elements are taken as AppConfig.ConfigItem without a check.
            hotItems.addAll((ArrayList) item.payload);
        }
        adapter.notifyDataSetChanged();
    }
}
