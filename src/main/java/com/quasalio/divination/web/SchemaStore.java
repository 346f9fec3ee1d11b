package com.quasalio.divination.web;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The link prefixes (the config's "schemaList", e.g. "weixin://") that web pages hand on to
 * other apps instead of loading.
 */
public class SchemaStore {
    private static volatile ArrayList<String> schemaList = new ArrayList<>();

    public static void setSchemaList(ArrayList<String> list) {
        schemaList = list == null ? new ArrayList<String>() : list;
    }

    public static ArrayList<String> getSchemaList() {
        return schemaList;
    }

    public static boolean isExternalScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String schema : schemaList) {
            if (!TextUtils.isEmpty(schema) && url.startsWith(schema)) {
                return true;
            }
        }
        return false;
    }
}
