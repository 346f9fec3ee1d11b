/*
 * Builds the prayer task list from the active configuration's rise entries, numbers the tasks from
 * 1 and prefetches their images. It later maps an activity result back to the task that launched
 * it. Positions double as request codes, so findItem relies on them being unique.
 */
package com.quasalio.divination.scan;

import android.content.Intent;
import android.text.TextUtils;

import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.StringUtil;

import java.util.ArrayList;

/**
 * 拜神数据加载器
 */

public class PrayItemLoader {

    private ArrayList<PrayItem> items = new ArrayList<>();

    protected PrayItemLoader() {
        AppConfig config = ConfigManager.getActiveConfig();
        ArrayList<AppConfig.ConfigItem> rises = config != null ? config.getRise() : null;
        if (!CollectionUtils.isEmpty(rises)) {
            // Starting at 1 keeps every position positive; it becomes the request code when a row
            // opens its link.
            int i = 1;
            for (AppConfig.ConfigItem item : rises) {
                PrayItem prayItem = new PrayItem(item);
                prayItem.setPosition(i);
                items.add(prayItem);
                i++;
            }
        }
        preloadImages();
    }

    private void preloadImages() {
        for (PrayItem item : items) {
            ImageLoader.prefetchImage(item.getImageUrl());
        }
    }

    /**
     * 解析返回action参数找到指定的Action
     */
    protected PrayItem findItem(int requestCode, Intent resultData) {
        // Positions are unique, so the first match decides. With no expected action, the match is
        // returned at once. Otherwise the result must carry an equal action extra, compared
        // ignoring case, or the loop stops and null is returned.
        for (PrayItem item : items) {
            if (requestCode == item.getPosition()) {
                if (TextUtils.isEmpty(item.getAction())) {
                    return item;
                }
                if (resultData != null
                        && StringUtil.isEqualIgnoreCase(resultData.getStringExtra("action"), item.getAction())) {
                    return item;
                }
                break;
            }
        }

        return null;
    }

    protected ArrayList<PrayItem> getItems() {
        return items;
    }

}
