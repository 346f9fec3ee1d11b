/*
 * Mutable holder for an event name and a string-to-string parameter map that ReportTask reads when
 * it runs.
 */
package com.quasalio.divination.analytics;

import java.util.HashMap;

public class ReportEvent {
    private String name;
    private long timestamp = -1;
    private HashMap<String, String> params = new HashMap<>();

    public ReportEvent() {
    }

    /**
     * The map is kept by reference, and a null argument replaces the default empty map with null.
     */
    public ReportEvent(String name, HashMap<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getName() {
        return name;
    }
}
