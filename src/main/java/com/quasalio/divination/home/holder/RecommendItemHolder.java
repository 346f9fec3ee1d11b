/*
 * Shows one recommended config item with its title, content text and image. A tap on the inner
 * container opens its url with its title and reports a click event. bind must run before the first
 * tap, since the click reads the stored item, and bind dereferences the item it is given.
 */
package com.quasalio.divination.home.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.DeviceInfo;

public class RecommendItemHolder extends BaseViewHolder {

    private View container;
    private TextView titleView;
    private TextView contentView;
    private SimpleDraweeView imageView;

    private AppConfig.ConfigItem item;

    public RecommendItemHolder(View itemView) {
        super(itemView);
        container = getView(R.id.layout_home_item_recommend_item);
        titleView = (TextView) getView(R.id.tv_home_item_recommend_item_title);
        contentView = (TextView) getView(R.id.tv_home_item_recommend_item_content);
        imageView = (SimpleDraweeView) getView(R.id.img_home_item_recommend_item);

        // The listener is set on the container view from the layout, not on the whole itemView, so
        // only that area responds.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) return;
                DivinationRouter.openLink(v.getContext(), item.getUrl(), item.getTitle());
                EventReporter.reportEvent("HOT_SHOUJI_CLICK");
            }
        });
    }

    public void bind(AppConfig.ConfigItem item) {
        this.item = item;
        contentView.setText(item.getContent());
        titleView.setText(item.getTitle());
        ImageLoader.setImageUrl(imageView, item.getImg());
    }
}
