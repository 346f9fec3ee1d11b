/*
 * Turns one configuration entry into a displayable prayer task. It copies the title, content,
 * image and link, reads type and action from the query parameters of the extra field, and gives
 * the task a randomized weight. Position and the done flag are set later by whoever owns the list.
 */
package com.quasalio.divination.scan;

import android.net.Uri;
import android.text.TextUtils;

import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.util.NumberUtil;

/**
 * 每一项扩展说明
 */

public class PrayItem {
    private String title;
    private String subTitle;
    private String imageUrl;
    private String type;
    private String action;
    private String jumpUrl;

    private int position;
    private int weight;
    private boolean done;

    public PrayItem(AppConfig.ConfigItem item) {
        // Weight is the daily rate scaled by the factor from randomDouble(0.6, 1.5) and then
        // truncated. For example, a rate of 4 with a factor of 0.6 gives 2.4, which is cast to 2.
        weight = (int) (CommonPrefs.getDailyRate() * NumberUtil.randomDouble(0.6, 1.5));
        title = item.getTitle();
        subTitle = item.getContent();
        imageUrl = item.getImg();
        jumpUrl = item.getUrl();
        String argStr = item.getExtra();
        // The extra string is parsed as a URI and only its type and action query parameters are
        // kept; when it is empty, both stay null.
        if (!TextUtils.isEmpty(argStr)) {
            Uri args = Uri.parse(argStr);
            type = args.getQueryParameter("type");
            action = args.getQueryParameter("action");
        }

        // This raises the example above from 2 to 5, so no task ever weighs less than 5.
        if (weight < 5) {
            //至少5
            weight = 5;
        }
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public boolean isDone() {
        return done;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getWeight() {
        return weight;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
