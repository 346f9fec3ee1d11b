/*
 * Renders one scan line according to its state. Idle lines are light grey with no indicator,
 * running lines show the progress bar, and done lines show the icon, both of the latter in darker
 * grey.
 */
package com.quasalio.divination.scan;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;

/**
 * 消息列表ViewHolder
 */

public class ScanItemViewHolder extends BaseViewHolder {

    private TextView titleText = (TextView) getView(R.id.tv_scan_animation_text_item);
    private ProgressBar progressBar = (ProgressBar) getView(R.id.progress_scan_animation_text_item);
    private ImageView iconView = (ImageView) getView(R.id.img_scan_animation_text_item);

    public ScanItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Every branch sets the visibility of both indicators explicitly, since a recycled holder
     * keeps whatever the previous item left.
     */
    public void bind(ScanItem item) {
        titleText.setText(item.getText());

        if (item.getState() == 0) {
            progressBar.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            titleText.setTextColor(Color.rgb(204, 204, 204));
        } else {
            if (item.getState() == 1) {
                progressBar.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            }
            titleText.setTextColor(Color.rgb(102, 102, 102));
        }
    }
}
