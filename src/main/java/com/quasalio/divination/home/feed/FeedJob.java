/*
 * Fetches the latest feed list from the feed service and hands back the raw response body as a
 * string; parsing is left to the job's listener, as in FeedStore.refreshFeeds.
 */
package com.quasalio.divination.home.feed;

import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 刷新频道数据
 * 最新频道列表JOB，返回json
 */
public class FeedJob extends ServerJob {
    /**
     * Appended as-is to the service URL. For example, limit 2 gives FEED_URL followed by "2".
     */
    private int limit;

    public FeedJob(int limit) {
        super(Server.Service.FEED_URL);
        this.limit = limit;
    }

    @Override
    protected Object parseResponse(InputStream data) throws IOException {
        String resultJson = StringUtil.readStream(data);
        // The stream is closed here once it has been read in full, before the text is returned.
        CollectionUtils.closeQuietly(data);
        return resultJson;
    }

    @Override
    protected String buildUrl(String url) {
        return url + limit;
    }
}
