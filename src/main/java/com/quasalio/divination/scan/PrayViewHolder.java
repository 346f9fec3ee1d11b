/*
 * Shows one prayer task row and opens its link for a result when the row is tapped. bind switches
 * the row between two looks: pending shows the type, weight and jump label, and done shows only
 * the done icon. The click listener reads whichever item was bound last.
 */
package com.quasalio.divination.scan;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.DeviceInfo;

/**
 * 扩展说明ViewHolder
 */

public class PrayViewHolder extends BaseViewHolder {
    /**
     * These initializers run after super(itemView) returns, so getView can already find children
     * of the row.
     */
    private ImageView doneIcon = (ImageView) getView(R.id.img_scan_pray_item_done);
    private SimpleDraweeView coverImage = (SimpleDraweeView) getView(R.id.img_scan_pray_item);
    private TextView typeText = (TextView) getView(R.id.tv_scan_pray_item_type);
    private TextView jumpText = (TextView) getView(R.id.tv_scan_pray_item_jump);
    private TextView titleText = (TextView) getView(R.id.tv_scan_pray_item_title);
    private TextView subTitleText = (TextView) getView(R.id.tv_scan_pray_item_subTitle);

    public PrayViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // Taps before the first bind, on finished tasks, or with no link do nothing.
                if (item != null && !item.isDone()) {
                    String url = item.getJumpUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // The position serves as the request code so PrayItemLoader.findItem
                            // can map the result back. The event is reported only if opening did
                            // not throw, and any throwable is swallowed.
                            DivinationRouter.openLinkForResult(v.getContext(), url, item.getTitle(), item.getPosition());
                            EventReporter.reportEvent("ZY_PRAY_ITEM");
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Null until the first bind; rebinding a recycled holder replaces it.
     */
    private PrayItem item;

    protected void bind(PrayItem item) {
        this.item = item;
        ImageLoader.setImageUrl(coverImage, item.getImageUrl());

        titleText.setText(item.getTitle());
        subTitleText.setText(item.getSubTitle());

        if (item.isDone()) {
            jumpText.setVisibility(View.GONE);
            typeText.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
        } else {
            // For example, type "fortune" with weight 12 shows "fortune  +12".
            typeText.setText(item.getType() + "  +" + item.getWeight());
            jumpText.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.GONE);
        }
    }

}
