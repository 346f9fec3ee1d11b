/*
 * Runs one request to a Server.Service on whichever thread executes this task. Listeners get
 * onStart first; then the job sends a POST with the subclass's protobuf request, or a GET, and
 * passes the stream to parseResponse. The outcome is recorded in JobStats, which decides success
 * or failure for the listeners. Subclasses customize the job through buildRequest, parseResponse
 * and buildUrl, since run is final.
 */
package com.quasalio.divination.job;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.c.NetworkClient;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 请求服务端接口、解析结果并通知监听者的任务
 * */

public abstract class ServerJob extends ThreadUtil.NamedTask {
    private Server.Service service;
    private ArrayList<JobListener> listeners = new ArrayList<>();
    private JobStats stats = new JobStats();
    protected String tag = getClass().getSimpleName();
    // 默认将结果发送至主线程
    private boolean postResult = true;

    public ServerJob(Server.Service service) {
        super(service.name());// 设置任务的名字
        this.service = service;
        stats.serviceName = service.name();
    }

    /**
     * POST services must override this, because a null request makes run skip the network call and
     * record state -1.
     */
    protected GeneratedMessageLite.Builder buildRequest() {
        return null;
    }

    public ServerJob addListener(JobListener listener) {
        // Null and duplicate listeners are ignored, and returning this allows chained calls.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * A null return, or any exception caught in run, counts as failure with state 1.
     */
    protected Object parseResponse(InputStream stream) throws IOException, JSONException {
        return null;
    }

    protected String buildUrl(String templateUrl) {
        return templateUrl;
    }

    /**
     * With false, listeners are called on the thread that runs the job instead of the main thread.
     */
    public void setPostResult(boolean post) {
        this.postResult = post;
    }

    @Override
    public final void run() {
        if (!CollectionUtils.isEmpty(listeners)){
            for (JobListener listener : listeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        // stats.durationMs later becomes the time elapsed since startTime.
        long startTime = System.currentTimeMillis();
        stats.network = DeviceInfo.getNetworkType();

        String url = buildUrl(service.getUrl());
        boolean isPost = service.isPost();
        Object result = null;

        InputStream responseStream;
        if (isPost) {
            GeneratedMessageLite.Builder request = buildRequest();
            if (request != null) {
                responseStream = NetworkClient.postStream(url, request.build());
            } else {
                responseStream = null;
            }
        } else {
            responseStream = NetworkClient.getStream(url);
        }

        // Only a non-null parsed result gives state 2, which notifyListeners treats as success; -1
        // and 1 both lead to onFailure.
        if (responseStream == null) {
            stats.state = -1;
        } else {
            stats.state = 1;

            try {
                result = parseResponse(responseStream);
            } catch (Throwable e) {
                AppLogger.debug(tag, "doJob: " + e);
            }

            if (result != null) {
                stats.state = 2;
            }

            CollectionUtils.closeQuietly(responseStream);
        }

        // The duration covers the request and parsing, but not the listener callbacks.
        stats.durationMs = System.currentTimeMillis() - startTime;

        AppLogger.debug(tag, "diff doJob: " + (System.currentTimeMillis() - startTime) + " suc=" + stats.state);
        AppLogger.debug(tag, "diff doJob result: " + result);

        if (!CollectionUtils.isEmpty(listeners)){
            AppLogger.debug(tag, "diff Listener");
            // When posting, the listeners may run after run() has returned and after
            // stats.report() has already been sent.
            if (postResult) {
                final Object finalResult = result;
                ThreadUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(finalResult);
                    }
                });
            } else {
                notifyListeners(result);
            }
        }

        stats.report();

    }

    private void notifyListeners(Object result) {
        AppLogger.debug(tag, "diff Listener");
        // Reads the stats.state that run wrote earlier, possibly from the main thread.
        if (stats.state == 2) {
            for (JobListener listener : listeners) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        } else {
            for (JobListener listener : listeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

}
