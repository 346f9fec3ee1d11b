/*
 * Holds one 命宫 entry read from a JSON object (name, tag, poem, star, short text, detail).
 * MingGongSection builds these from the asset array and matches entries on getName().
 */
package com.quasalio.divination.bazi.ui;

import org.json.JSONObject;

public class MingGongModel {
    private String name;
    private String tag;
    private String poem;
    private String star;
    private String shortText;
    private String detail;

    /**
     * Null input gives null. Each field is read with optString, so a missing key yields an empty
     * string, not null. Note the short keys: "d" feeds detail and "desc" feeds shortText.
     */
    public static MingGongModel fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        MingGongModel model = new MingGongModel();
        model.detail = object.optString("d");
        model.shortText = object.optString("desc");
        model.name = object.optString("name");
        model.poem = object.optString("poem");
        model.tag = object.optString("tag");
        model.star = object.optString("star");
        return model;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getPoem() {
        return poem;
    }

    public String getStar() {
        return star;
    }

    public String getShortText() {
        return shortText;
    }

    public String getDetail() {
        return detail;
    }
}
