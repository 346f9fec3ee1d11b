/*
 * Holds one period of a fortune: five scores, several text fields and a Hexagram detail. It is
 * built either from the protobuf Period (fromProto) or from the JSON that toJson writes
 * (fromJson). Both paths end the same way: the detail is rebuilt from the symbol bits and filled
 * through TrigramDatabase. The detail is never serialized, so a JSON round trip depends on symbol
 * alone to restore it. mainElement and note are set only by fromJson, so a freshly parsed proto
 * leaves them null. The health score has no getter.
 */
package com.quasalio.divination.home.fortune;

import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.db.TrigramDatabase;
import com.quasalio.divination.pb.Baiyuan;

import org.json.JSONObject;

/**
 * 运势简单数据
 */
public final class FortunePeriod {
    /**
     * A bit pattern handed to Hexagram.fromBits to derive the detail.
     */
    private int symbol;
    private String name;
    private long startTime;
    private long endTime;
    private int scoreSummary;
    private int scoreWealth;
    private int scoreLove;
    private int scoreCareer;
    private int scoreHealth;
    private String luckLevel;
    private String description;
    /**
     * Filled only from the "mainE" JSON key; fromProto never sets it.
     */
    private String mainElement;
    /**
     * Filled only from the "d" JSON key; fromProto never sets it.
     */
    private String note;
    private String shortComment;
    private String advice;
    private String career;
    private String treasure;
    private String emotion;

    /**
     * Derived from symbol and loaded from the local trigram database, never read directly from the
     * proto or the JSON.
     */
    private Hexagram detail;

    public static FortunePeriod fromProto(Baiyuan.Period periodProto) {
        if (periodProto == null) {
            return null;
        }
        FortunePeriod period = new FortunePeriod();
        period.symbol = periodProto.getSymbol();
        period.name = periodProto.getName();
        period.startTime = periodProto.getStartTime();
        period.endTime = periodProto.getEndTime();

        Baiyuan.Score score = periodProto.getScore();
        // Without a score block all five scores stay at their default of 0; each value is narrowed
        // to int by the cast.
        if (periodProto.hasScore() && score != null) {
            period.scoreCareer = (int) score.getCareer();
            period.scoreHealth = (int) score.getHealth();
            period.scoreLove = (int) score.getLove();
            period.scoreSummary = (int) score.getSummary();
            period.scoreWealth = (int) score.getWealth();
        }

        Baiyuan.Content content = periodProto.getContent();
        // Without a content block the text fields stay null, unlike fromJson, where missing keys
        // become empty strings.
        if (periodProto.hasContent() && content != null) {
            period.luckLevel = content.getJiXiong();
            period.description = content.getDesc();
            period.shortComment = content.getShortComment();
            period.advice = content.getAdvice();
            period.career = content.getCareer();
            period.treasure = content.getTreasure();
            period.emotion = content.getEmotion();
        }

        // Runs after symbol is set, because the hexagram is built from those bits.
        period.detail = Hexagram.fromBits(period.symbol);
        TrigramDatabase.loadDetail(period.detail);

        return period;
    }

    public static FortunePeriod fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FortunePeriod period = new FortunePeriod();
        // optInt and optLong give 0, and optString gives an empty string, for absent keys, so a
        // partial stored entry yields zeros and "" rather than nulls.
        period.symbol = json.optInt("symbol");
        period.name = json.optString("name");
        period.startTime = json.optLong("startTime");
        period.endTime = json.optLong("endTime");
        period.scoreSummary = json.optInt("scoreSummary");
        period.scoreWealth = json.optInt("scoreWealth");
        period.scoreLove = json.optInt("scoreLove");
        period.scoreCareer = json.optInt("scoreCareer");
        period.scoreHealth = json.optInt("scoreHealth");
        // Several JSON keys differ from the field names ("jiXiong", "desc", "mainE", "d"); toJson
        // must write the same keys or stored entries stop restoring these fields.
        period.luckLevel = json.optString("jiXiong");
        period.description = json.optString("desc");
        period.mainElement = json.optString("mainE");
        period.note = json.optString("d");
        period.shortComment = json.optString("shortComment");
        period.advice = json.optString("advice");
        period.career = json.optString("career");
        period.treasure = json.optString("treasure");
        period.emotion = json.optString("emotion");

        period.detail = Hexagram.fromBits(period.symbol);
        TrigramDatabase.loadDetail(period.detail);

        return period;
    }

    public int getScoreSummary() {
        return scoreSummary;
    }

    public int getScoreWealth() {
        return scoreWealth;
    }

    public int getScoreLove() {
        return scoreLove;
    }

    public int getScoreCareer() {
        return scoreCareer;
    }

    public String getLuckLevel() {
        return luckLevel;
    }

    public String getDescription() {
        return description;
    }

    public String getShortComment() {
        return shortComment;
    }

    public String getAdvice() {
        return advice;
    }

    public String getCareer() {
        return career;
    }

    public String getTreasure() {
        return treasure;
    }

    public String getEmotion() {
        return emotion;
    }

    /**
     * Writes the same keys that fromJson reads. In org.json, putting a null value leaves the key
     * out, so null text fields come back as "" after a round trip.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("symbol", symbol);
            json.put("name", name);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("scoreSummary", scoreSummary);
            json.put("scoreWealth", scoreWealth);
            json.put("scoreLove", scoreLove);
            json.put("scoreCareer", scoreCareer);
            json.put("scoreHealth", scoreHealth);
            json.put("jiXiong", luckLevel);
            json.put("desc", description);
            json.put("mainE", mainElement);
            json.put("d", note);
            json.put("shortComment", shortComment);
            json.put("advice", advice);
            json.put("career", career);
            json.put("emotion", emotion);
            json.put("treasure", treasure);
        } catch (Throwable ignore) {
        }
        return json;
    }
}
