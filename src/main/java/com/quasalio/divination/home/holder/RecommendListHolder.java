/*
 * Shows recommended config items in a two-column grid of RecommendItemHolder cells. Unlike
 * HotListHolder, bind keeps a reference to the payload list itself instead of copying it. A null
 * or non-list payload keeps the last list shown and triggers no refresh.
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

public class RecommendListHolder extends HomeHolder {
    private RecyclerView recycler;
    private ArrayList<AppConfig.ConfigItem> items;

    public RecommendListHolder(View itemView) {
        super(itemView);
        recycler = (RecyclerView) getView(R.id.recycler_recommend);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new GridDividerDecoration(2));
    }

    @Override
    public void bind(ValueHolder item) {
        if (item != null && (item.payload instanceof ArrayList)) {
            // item不需要缓存，直接取payload
            this.items = (ArrayList<AppConfig.ConfigItem>) item.payload;
            adapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter<RecommendItemHolder> adapter = new BaseAdapter<RecommendItemHolder>() {
        @Override
        public int getItemCount() {
            // Zero before the first accepted bind.
            return items != null ? items.size() : 0;
        }

        @Override
        public RecommendItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.home_item_recommend_item, parent, false);
            return new RecommendItemHolder(view);
        }

        @Override
        public void bindItem(RecommendItemHolder holder, int position) {
            // The list is shared with the ValueHolder's payload, so changes to it show after the
            // next notify.
            holder.bind(items.get(position));
        }
    };
}
