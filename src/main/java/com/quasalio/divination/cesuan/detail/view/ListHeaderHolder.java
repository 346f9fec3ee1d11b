/*
 * Holder for list header rows: its item view must be a ListHeaderView, and bind passes only
 * HeaderModel items to it, leaving the view unchanged for any other item.
 */
package com.quasalio.divination.cesuan.detail.view;

import android.view.View;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.model.ValueHolder;

public class ListHeaderHolder extends BaseViewHolder {
    private ListHeaderView headerView;
    public ListHeaderHolder(View view) {
        super(view);
        headerView = (ListHeaderView) view;
    }

    @Override
    public void bind(ValueHolder item) {
        if (item instanceof ListHeaderView.HeaderModel) {
            headerView.setModel((ListHeaderView.HeaderModel) item);
        }
    }
}
