/*
 * Shows one feed entry as an image and a title, and opens its link on tap. bind stores the
 * FeedItem so the click listener can open its url and mark it read. The title turns gray at once
 * on click, and again on every later bind while the item's read flag stays set, so the state
 * survives row recycling.
 */
package com.quasalio.divination.home.feed;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.DeviceInfo;

public class FeedViewHolder extends BaseViewHolder {

    private SimpleDraweeView image;
    private TextView title;
    private FeedItem feed;

    public FeedViewHolder(View itemView) {
        super(itemView);
        this.image = (SimpleDraweeView) getView(R.id.img_feed_item);
        this.title = (TextView) getView(R.id.tv_feed_item_title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too close together, or before any bind, are ignored.
                if (DeviceInfo.isRapidRepeat()) return;
                if (feed == null) return;
                DivinationRouter.openLink(getContext(), feed.getUrl(), "");
                //已阅读设置字体颜色
                feed.setRead(true);
                title.setTextColor(getContext().getResources().getColor(R.color.gray_999));
            }
        });
    }

    @Override
    public void bind(ValueHolder item) {
        if (item instanceof FeedItem) {
            feed = (FeedItem) item;
            ImageLoader.setImageUrl(image, feed.getImage());
            title.setText(feed.getTitle());
            //设置ITEM阅读变灰
            title.setTextColor(feed.isRead() ? getContext().getResources().getColor(R.color.gray_999) : getContext().getResources().getColor(R.color.text_black_333));
        }
    }
}
