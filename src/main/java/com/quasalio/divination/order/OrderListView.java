/*
 * Plain wrapper, not a View, that inflates a list layout holding a RecyclerView with its own
 * OrderListAdapter and an empty-state image. setItems pushes a list into the adapter, redraws
 * every row and shows the image only when the list is empty.
 */
package com.quasalio.divination.order;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quasalio.divination.R;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DensityUtil;

import java.util.ArrayList;

public class OrderListView {
    private View root;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter = new OrderListAdapter();
    private ImageView emptyView;

    public OrderListView(Context context) {
        // Inflated without a parent; the caller adds getRoot to a container such as the pager.
        root = LayoutInflater.from(context).inflate(R.layout.refresh_layout, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_refresh);
        recyclerView.setAdapter(adapter);
        emptyView = (ImageView) root.findViewById(R.id.img_list_empty);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets 15dp below it. The 15dp top gap applies only to the first row.
                outRect.bottom = DensityUtil.dp2px(15.0F);
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? DensityUtil.dp2px(15.0F) : 0;
            }
        });
    }

    public View getRoot() {
        return root;
    }

    public void setItems(ArrayList<Baiyuan.Order> list) {
        adapter.setItems(list);
        // Redraws the whole list, with no per-item change events.
        adapter.notifyDataSetChanged();
        // A null or empty list shows the image and an empty adapter.
        emptyView.setVisibility(CollectionUtils.isEmpty(list) ? View.VISIBLE : View.GONE);
    }

    public OrderListAdapter getAdapter() {
        return adapter;
    }
}
