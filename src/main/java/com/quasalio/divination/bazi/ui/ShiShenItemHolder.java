/*
 * Row holder for a 十神 list. The constructor finds the name, detail and short-text views once, and
 * bind copies a ShiShenModel's three strings into them whenever the holder is bound.
 */
package com.quasalio.divination.bazi.ui;

import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;

public class ShiShenItemHolder extends BaseViewHolder {
    private TextView nameView, detailView, shortView;

    public ShiShenItemHolder(View view) {
        super(view);
        nameView = (TextView) getView(R.id.tv_shiShen_item_name);
        detailView = (TextView) getView(R.id.tv_shiShen_item_detail);
        shortView = (TextView) getView(R.id.tv_shiShen_item_short);
    }

    public void bind(ShiShenModel model) {
        nameView.setText(model.getName());
        shortView.setText(model.getShortText());
        detailView.setText(model.getDetail());
    }
}
