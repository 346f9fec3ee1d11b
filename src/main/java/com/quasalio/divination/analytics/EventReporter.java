/*
 * Builds analytics events and hands each one, wrapped in a ReportTask, to
 * ThreadUtil.executeReport. The fixed-name helpers compose the event name or params themselves,
 * while the two generic methods pass the caller's values straight through.
 */
package com.quasalio.divination.analytics;

import com.quasalio.divination.model.Type;
import com.quasalio.util.AppLogger;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.util.HashMap;

public class EventReporter {

    /**
     * Params are null here, unlike the default constructor's empty map, so ReportTask passes null
     * params to WKData.onEvent.
     */
    public static void reportEvent(String name) {
        ReportEvent event = new ReportEvent(name, null);
        ThreadUtil.executeReport(new ReportTask(event));
    }

    /**
     * A null type drops the event. The name joins prefix, type description and event name:
     * description X with name Y gives CS_HELUO_X_Y.
     */
    public static void reportHeLuo(String eventName, Type.HeLuo type) {
        if (type == null) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setName("CS_HELUO_" + type.getDesc() + "_" + eventName);
        ThreadUtil.executeReport(new ReportTask(event));
    }

    /**
     * Uses the same naming as reportHeLuo with the CS_LIUYAO_ prefix, and a null type is dropped
     * as well.
     */
    public static void reportLiuYao(String eventName, Type.LiuYao type) {
        if (type == null) {
            return;
        }

        ReportEvent event = new ReportEvent();
        event.setName("CS_LIUYAO_" + type.getDesc() + "_" + eventName);

        ThreadUtil.executeReport(new ReportTask(event));
    }

    public static void reportEventWithParams(String name, HashMap<String, String> params) {
        ReportEvent event = new ReportEvent(name, params);
        ThreadUtil.executeReport(new ReportTask(event));
    }

    public static void reportYsClick(String value) {
        ReportEvent event = new ReportEvent();
        event.setName("MAIN_YS_CLICK");
        HashMap<String, String> params = new HashMap<>();
        params.put("value", StringUtil.toStringSafe(value));
        event.setParams(params);
        ThreadUtil.executeReport(new ReportTask(event));
    }

    public static void reportLogin(String source) {
        ReportEvent event = new ReportEvent();
        // source is only logged; the event has a fixed name and an empty param map.
        AppLogger.debug("Login: " + source);
        event.setName("LOGIN_SDK_START");

        ThreadUtil.executeReport(new ReportTask(event));
    }
}
