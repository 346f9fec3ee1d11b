/*
 * Base RecyclerView holder whose bind does nothing by default. Its view and context lookups return
 * null instead of throwing when itemView is absent.
 */
package com.quasalio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasalio.divination.model.ValueHolder;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ValueHolder obj) {

    }

    public View getView(int id) {
        return itemView == null ? null : itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView == null ? null : itemView.getContext();
    }
}
