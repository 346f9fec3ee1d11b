/*
 * Shows a three-column grid of configured items inside a list row, each cell inflated and bound by
 * HotItemHolder. bind copies the row's payload list into the adapter's backing list and refreshes
 * the grid, or hides the whole row when there is nothing to show.
 */
package com.quasalio.divination.cesuan.detail.view;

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
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;

public class RecommendHolder extends BaseViewHolder {
    private RecyclerView recyclerView;
    /**
     * The adapter reads items only when it is called, so it works even though items is declared
     * after it; items is its only data source.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public BaseViewHolder createHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.home_item_hot_item, viewGroup, false);
            return new HotItemHolder(v);
        }

        @Override
        public void bindItem(BaseViewHolder viewHolder, int i) {
            ((HotItemHolder) viewHolder).bind(items.get(i));
        }
    };

    private ArrayList<AppConfig.ConfigItem> items = new ArrayList<>();

    public RecommendHolder(View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_relational_recommend);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        recyclerView.addItemDecoration(new GridDividerDecoration(3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(ValueHolder item) {
        // Clearing first and notifying on every path means a reused holder never keeps showing
        // rows from its previous item.
        items.clear();
        // The payload must be an ArrayList; a null item or any other payload type hides the row.
        // Its elements are expected to be AppConfig.ConfigItem, since the adapter hands each one
        // to HotItemHolder.
        if (item == null || !(item.payload instanceof ArrayList)) {
            adapter.notifyDataSetChanged();
            itemView.setVisibility(View.GONE);
            return;
        }

        ArrayList list = (ArrayList) item.payload;
        if (CollectionUtils.isEmpty(list)) {
            adapter.notifyDataSetChanged();
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
