/*
 * Shows a single banner image taken from an AppConfig.ConfigItem in the bound ValueHolder's
 * payload, and opens that item's url with its title when tapped. A payload of any other type
 * leaves the previous banner in place.
 */
package com.quasalio.divination.home.holder;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasalio.divination.R;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.DeviceInfo;

public class BannerHolder extends HomeHolder {
    private SimpleDraweeView bannerImage;
    private AppConfig.ConfigItem banner;

    public BannerHolder(View itemView) {
        super(itemView);
        bannerImage = (SimpleDraweeView) getView(R.id.img_banner_2019);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) return;
                // Before a matching bind there is nothing to open, so the tap is dropped.
                if (banner == null) return;
                DivinationRouter.openLink(v.getContext(), banner.getUrl(), banner.getTitle());
            }
        });
    }

    @Override
    public void bind(ValueHolder item) {
        if (item != null && item.payload instanceof AppConfig.ConfigItem) {
            this.banner = (AppConfig.ConfigItem) item.payload;
            // Only the image is drawn; the item's title is used only as the title passed to the
            // router.
            ImageLoader.setImageUrl(bannerImage, banner.getImg());
        }
    }
}
