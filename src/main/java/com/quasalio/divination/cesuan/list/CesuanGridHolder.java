/*
 * Shows a group of configured items as a nested three-column grid inside one row of the outer
 * list. bind copies the ValueHolder's list payload into items and then tells the inner adapter to
 * refresh. The adapter reads items for its count and for each HotItemHolder it binds.
 */
package com.quasalio.divination.cesuan.list;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.home.holder.HotItemHolder;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.divination.view.GridDividerDecoration;

import java.util.ArrayList;

public class CesuanGridHolder extends BaseViewHolder {
    private RecyclerView recyclerView;
    /**
     * Shared with the anonymous adapter below and changed only in bind.
     */
    private ArrayList<AppConfig.ConfigItem> items = new ArrayList<>();
    private BaseAdapter adapter = new BaseAdapter() {


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            // The cast holds because createHolder only makes HotItemHolder.
            bindItem((HotItemHolder) holder, position);
        }

        public void bindItem(HotItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        public HotItemHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.home_item_hot_item, parent, false);
            return new HotItemHolder(v);
        }
    };

    public CesuanGridHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recycler_cesuan_grid);
        // The span count of 3 matches the 3 given to GridDividerDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new GridDividerDecoration(3));
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void bind(ValueHolder valueHolder) {
        // Clearing first means a null ValueHolder or a payload that is not an ArrayList leaves the
        // grid empty instead of showing the previous group.
        items.clear();
        if (valueHolder != null && valueHolder.payload instanceof ArrayList) {
            items.addAll((ArrayList) valueHolder.payload);
        }
        adapter.notifyDataChanged();
    }

}
