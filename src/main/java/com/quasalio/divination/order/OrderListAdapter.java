/*
 * RecyclerView adapter that keeps its own copy of an order list and binds each row as an
 * OrderItemHolder. It hands every bound row the same delete click listener and status-label
 * visibility flag.
 */
package com.quasalio.divination.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasalio.base.BaseAdapter;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Owned copy; setItems copies into it, so the caller's list is never aliased here.
     */
    private ArrayList<Baiyuan.Order> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    private boolean statusVisible;

    @Override public int getItemCount() {
        return items.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStatusVisible(boolean statusVisible) {
        this.statusVisible = statusVisible;
    }

    @Override public void bindItem(BaseViewHolder holder, int position) {
        // The cast holds because createHolder only produces OrderItemHolder.
        bindHolder((OrderItemHolder) holder, position);
    }

    public void bindHolder(OrderItemHolder item, int position) {
        item.bind(items.get(position));
        // The listener and the flag are applied on each bind, so a later change reaches rows only
        // as they rebind.
        item.setDeleteListener(clickListener);
        item.setStatusVisible(statusVisible);
    }

    /**
     * A null or empty list leaves the adapter empty; the caller must notify the adapter
     * afterwards.
     */
    public void setItems(List<Baiyuan.Order> list) {
        items.clear();
        if (!CollectionUtils.isEmpty(list)) {
            items.addAll(list);
        }
    }

    public OrderItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        return new OrderItemHolder(itemView);
    }
}
