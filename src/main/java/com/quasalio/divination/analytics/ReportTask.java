/*
 * Task named Report whose run logs the event and then forwards its name and params to
 * WKData.onEvent. The event is held by reference until then.
 */
package com.quasalio.divination.analytics;

import com.zennora.data.open.WKData;
import com.quasalio.util.AppLogger;
import com.quasalio.util.ThreadUtil;

public class ReportTask extends ThreadUtil.NamedTask {

    private ReportEvent event;

    public ReportTask(ReportEvent event) {
        super("Report");
        this.event = event;
    }

    @Override
    public void run() {
        AppLogger.debug("Report", event.getName() + ": " + event.getParams());
        WKData.onEvent(event.getName(), event.getParams());
    }
}
