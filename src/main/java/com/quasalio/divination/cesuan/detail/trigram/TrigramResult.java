/*
 * Holds results filled from one of two protobuf replies: fillFromLiuYao sets only the start and
 * end times, and fillFromExplain sets only the two names and the summary. Fields the chosen method
 * does not touch stay 0 or null.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import com.quasalio.divination.pb.Baiyuan;

public class TrigramResult {
    private long startTime;
    private long endTime;
    private String benGuaName;
    private String changeGuaName;
    private String summary;

    public long getStartTime() {
        return startTime;
    }

    /**
     * A null reply leaves the object unchanged.
     */
    public void fillFromLiuYao(Baiyuan.LiuYaoResponse result) {
        if (result == null) {
            return;
        }
        startTime = result.getStartTime();
        endTime = result.getEndTime();
    }

    public void fillFromExplain(Baiyuan.LiuYaoExplainResponse result) {
        if (result == null) {
            return;
        }
        // The nested explain fields are read without checking hasExplain; ExplainJob checks it
        // before it calls this.
        benGuaName = result.getExplain().getBenGua().getName();
        changeGuaName = result.getExplain().getChangeGua().getName();
        summary = result.getExplain().getSummary();
    }

    public long getEndTime() {
        return endTime;
    }

    public String getBenGuaName() {
        return benGuaName;
    }

    public String getChangeGuaName() {
        return changeGuaName;
    }

    public String getSummary() {
        return summary;
    }
}
