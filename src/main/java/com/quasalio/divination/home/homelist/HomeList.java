/*
 * Builds and holds the ordered rows of the home screen as ValueHolder entries, whose codes are
 * returned as item types. rebuild fills the list from scratch: a row with no payload (code 1), a
 * fixed banner item (code 2), the config's popular (code 3) and hot (code 4) lists when they are
 * non-empty, and the cached feeds (code 6) last when there are any. reorderItems renews only the
 * config-based rows and keeps the others, and refreshFeeds updates the trailing feed row in place.
 */
package com.quasalio.divination.home.homelist;

import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.divination.home.feed.FeedItem;
import com.quasalio.divination.home.feed.FeedStore;
import com.quasalio.divination.model.ValueHolder;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;

public class HomeList {
    private ArrayList<ValueHolder> items = new ArrayList<>();

    public HomeList() {
        rebuild();
    }

    public int getItemType(int position) {
        // Out-of-range positions report type 1, the same code as the first row, instead of
        // failing.
        if (position < 0 || position >= items.size()) {
            return 1;
        }
        return items.get(position).getCode();
    }

    public void rebuild() {
        items.clear();
        items.add(new ValueHolder(1));

        ValueHolder holder = new ValueHolder(2);
        // The banner row always gets the same image and link, whatever the config holds.
        holder.payload = new AppConfig.ConfigItem("http://img.divination.example/image/home/homg_zengyun_banner.png", "", "", "qiyun://zengyun");
        items.add(holder);

        // init runs before getActiveConfig. With no config, the list holds only the first two rows
        // plus the feed row when feeds exist.
        ConfigManager.init();
        AppConfig config = ConfigManager.getActiveConfig();
        AppLogger.debug(String.valueOf(config));
        if (config != null) {
            ArrayList<AppConfig.ConfigItem> popular = config.getPopular();

            if (!CollectionUtils.isEmpty(config.getPopular())) {
                ValueHolder popularItem = new ValueHolder(3);
                popularItem.payload = popular;
                items.add(popularItem);
            }

            if (!CollectionUtils.isEmpty(config.getHot())) {
                ValueHolder hotItem = new ValueHolder(4);
                hotItem.payload = config.getHot();
                items.add(hotItem);
            }
        }

        ArrayList<FeedItem> feeds = FeedStore.loadFeeds();
        if (!CollectionUtils.isEmpty(feeds)) {
            ValueHolder feed = new ValueHolder(6);
            feed.payload = feeds;
            items.add(feed);
        }
    }

    public ValueHolder getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void reorderItems() {
        ConfigManager.init();
        AppConfig config = ConfigManager.getActiveConfig();
        // Without an active config the rows stay as they are.
        if (config == null) return;

        ArrayList<ValueHolder> beans = new ArrayList<>();
        // The existing first row is reused, which relies on rebuild having filled the list (the
        // constructor ensures this).
        beans.add(items.get(0));

        ValueHolder holder = new ValueHolder(2);
        holder.payload = new AppConfig.ConfigItem("http://img.divination.example/image/home/homg_zengyun_banner.png", "", "", "qiyun://zengyun");
        beans.add(holder);

        ArrayList<AppConfig.ConfigItem> popular = config.getPopular();
        if (!CollectionUtils.isEmpty(popular)) {
            ValueHolder popularItem = new ValueHolder(3);
            popularItem.payload = popular;
            beans.add(popularItem);
        }

        ArrayList<AppConfig.ConfigItem> hot = config.getHot();
        if (!CollectionUtils.isEmpty(hot)) {
            ValueHolder hotItem = new ValueHolder(4);
            hotItem.payload = hot;
            beans.add(hotItem);
        }

        // Old rows with codes 1 to 4 are dropped because fresh ones were just added; the rest,
        // such as the feed row, follow them in their old order. For example, old codes [1,2,3,6]
        // with a config that has hot items but no popular ones become [1,2,4,6].
        for (ValueHolder holderTmp : items) {
            if (holderTmp.getCode() == 1
                    || holderTmp.getCode() == 2
                    || holderTmp.getCode() == 4
                    || holderTmp.getCode() == 3
                    ) {
                continue;
            }

            beans.add(holderTmp);
        }

        items.clear();
        items.addAll(beans);
    }

    public void refreshFeeds() {
        ArrayList<FeedItem> feeds = FeedStore.loadFeeds();
        // rebuild and reorderItems both place the feed row last, so only the last row is checked.
        // For example, new feeds with a last row of code 4 append a code 6 row, and empty feeds
        // with a last row of code 6 remove it.
        ValueHolder last = items.get(items.size() - 1);
        if (!CollectionUtils.isEmpty(feeds)) {
            if (last.getCode() == 6) {
                last.payload = feeds;
            } else {
                ValueHolder feed = new ValueHolder(6);
                feed.payload = feeds;
                items.add(feed);
            }
        } else {
            if (last.getCode() == 6) {
                items.remove(last);
            }
        }
    }

    public int size() {
        return items.size();
    }
}
