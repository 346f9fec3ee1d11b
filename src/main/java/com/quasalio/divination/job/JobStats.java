/*
 * Collects one request's service name, network type, outcome state and duration, and report()
 * sends them as string parameters of a "SERVER" analytics event.
 */
package com.quasalio.divination.job;

import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.util.StringUtil;

import java.util.HashMap;

/**
 * 服务请求统计
 * */

public class JobStats {
    public String serviceName;
    public String network;
    /**
     * Set by ServerJob to -1 for no response, 1 for a response that was not parsed, and 2 for a
     * parsed result.
     */
    public int state;
    public long durationMs;

    public void report() {
        // Any failure while building or sending the event is swallowed.
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("name", StringUtil.toStringSafe(serviceName));
            eventMap.put("time", String.valueOf(durationMs));
            eventMap.put("state", String.valueOf(state));
            eventMap.put("net", StringUtil.toStringSafe(network));
            EventReporter.reportEventWithParams("SERVER", eventMap);
        } catch (Throwable e) {
            // ignore
        }
    }

}
