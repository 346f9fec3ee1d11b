/*
 * Holds the today, month and year fortune reports for one result uuid, built either from the
 * protobuf result or from JSON. Each period stays null when its source lacks it, and toJson writes
 * only the non-null periods, under the same keys that fromJson reads back.
 */
package com.quasalio.divination.home.fortune;

import com.quasalio.divination.pb.Baiyuan;

import org.json.JSONObject;

/**
 * 三个周期的运势报告均在其中
 * */
public class FortuneData {
    private long uuid;
    private FortunePeriod todayReport;
    private FortunePeriod monthReport;
    private FortunePeriod yearReport;

    /**
     * Used only by fromJson, which then sets the fields directly.
     */
    private FortuneData(){

    }
    /**
     * Copies the uuid and converts only the periods the proto marks as present, leaving the others
     * null.
     */
    public FortuneData(Baiyuan.FortuneResult data){
        this.uuid = data.getUuid();

        if (data.hasToday()){
            todayReport = FortunePeriod.fromProto(data.getToday());
        }

        if (data.hasMonth()){
            monthReport = FortunePeriod.fromProto(data.getMonth());
        }

        if (data.hasYear()){
            yearReport = FortunePeriod.fromProto(data.getYear());
        }
    }

    public static FortuneData fromJson(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        FortuneData fortuneData = new FortuneData();
        fortuneData.uuid = jsonObject.optLong("uuid");

        // has() is also true for a key holding JSON null; then optJSONObject yields null and
        // FortunePeriod.fromJson receives null.
        if (jsonObject.has("today")){
            fortuneData.todayReport = FortunePeriod.fromJson(jsonObject.optJSONObject("today"));
        }

        if (jsonObject.has("month")){
            fortuneData.monthReport = FortunePeriod.fromJson(jsonObject.optJSONObject("month"));
        }

        if (jsonObject.has("year")){
            fortuneData.yearReport = FortunePeriod.fromJson(jsonObject.optJSONObject("year"));
        }

        return fortuneData;
    }

    public FortunePeriod getTodayReport() {
        return todayReport;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        // Any exception inside this block is ignored, and the object built up to that point is
        // returned.
        try {
            jsonObject.put("uuid", uuid);

            if (todayReport != null) {
                jsonObject.put("today", todayReport.toJson());
            }

            if (monthReport != null) {
                jsonObject.put("month", monthReport.toJson());
            }

            if (yearReport != null) {
                jsonObject.put("year", yearReport.toJson());
            }
        }catch (Throwable ignore){}

        return jsonObject;
    }
}
