/*
 * Shows one config item as an image and a title in the hot grid, and opens its url with its title
 * when tapped. A null item clears both views, so a recycled cell shows nothing stale, and its tap
 * then does nothing. Taps from any context other than MainActivity are also reported as an event.
 */
package com.quasalio.divination.home.holder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.MainActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.DeviceInfo;

public class HotItemHolder extends BaseViewHolder {

    private SimpleDraweeView image;
    private AppConfig.ConfigItem item;
    private TextView title;

    public HotItemHolder(View itemView) {
        super(itemView);
        this.image = (SimpleDraweeView) getView(R.id.img_hot_item);
        this.title = (TextView) getView(R.id.tv_hot_item);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) return;
                if (item == null) return;
                String url = item.getUrl();
                DivinationRouter.openLink(v.getContext(), url, item.getTitle());
                // The event fires only outside MainActivity, so taps on the main screen are not
                // counted under this name.
                if (!(v.getContext() instanceof MainActivity)) {
                    EventReporter.reportEvent("OTHER_HOT_CLICK");
                }
            }
        });
    }

    public void bind(AppConfig.ConfigItem item) {
        this.item = item;
        if (this.item != null) {
            title.setText(item.getTitle());
            ImageLoader.setImageUrl(image, item.getImg());
        } else {
            image.setImageBitmap(null);
            title.setText("");
        }
    }
}
