/*
 * Keeps the hexagram texts in a local SQLite table that is filled from a zipped JSON asset and
 * read one row per hexagram. The single helper is created lazily. Each time the database opens, it
 * starts an import task unless isLoaded already counts a full table. The task copies the asset to
 * the cache folder, unzips and parses it, and inserts every record in one transaction. loadDetail
 * maps the low six bits of a Hexagram to a row id and copies that row into the object, reading
 * columns by the positions that createTableSql sets.
 */
package com.quasalio.divination.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasalio.divination.App;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.StreamSaver;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 概述：卦象数据库
 */

public class TrigramDatabase extends SQLiteOpenHelper {

    /**
     * The database file is trigram.db at schema version 1. It is bound to the application context,
     * so the singleton is not tied to any screen.
     */
    private TrigramDatabase() {
        super(App.instance, "trigram.db", null, 1);
    }

    /**
     * This column order fixes the indexes that loadDetail reads: 0 is _id, 1 is name, 2 is _index,
     * 3 to 6 are the main texts, 7 to 24 hold three columns for each of six lines, and 25 to 27
     * are the yong columns. _index is UNIQUE, so insert rejects a second record with the same id.
     */
    private String createTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,_index INTEGER UNIQUE,main_e VARCHAR,main_x VARCHAR,main_h VARCHAR,main_j_x VARCHAR,first_e " +
                "VARCHAR,first_x VARCHAR,first_h VARCHAR,second_e VARCHAR,second_x VARCHAR,second_h VARCHAR,third_e VARCHAR,third_x VARCHAR,third_h VARCHAR,forth_e " +
                "VARCHAR,forth_x VARCHAR,forth_h VARCHAR,fifth_e VARCHAR,fifth_x VARCHAR,fifth_h VARCHAR,sixth_e VARCHAR,sixth_x VARCHAR,sixth_h VARCHAR,yong_e VARCHAR,yong_x" +
                " VARCHAR,yong_h VARCHAR)";
    }

    public static TrigramDatabase getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder is initialised on the first getInstance call, and JVM class initialisation makes that
     * creation happen once even with concurrent callers.
     */
    private static class Holder {
        private static final TrigramDatabase INSTANCE = new TrigramDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.debug("DB onCreate");
        // This runs only when the database file does not exist yet. The table starts empty and is
        // filled by the import that onOpen starts afterwards.
        db.execSQL(createTableSql("trigram"));
    }

    /**
     * The import runs at every open on a background task and stops at once when the rows are all
     * there, so an import that failed or was cut off is made again at the next start. It returns
     * before rows exist, so an early loadDetail finds nothing.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        preloadTrigrams();
    }

    private void preloadTrigrams() {
        // Parsing and inserting run off the calling thread, because onOpen is reached from
        // whichever thread first asks for the database.
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("TrigramAsset") {
            @Override
            public void run() {
                ZipFile zipFile = null;
                try {
                    // This count check is what keeps later opens from inserting a second copy of
                    // the asset.
                    if (isLoaded()) {
                        AppLogger.debug("DB already init");
                        return;
                    }
                    InputStream inputStream = App.instance.getAssets().open("trigram.json.zip");

                    // The asset is copied to a real file first because ZipFile opens a file, not a
                    // stream.
                    File file = new File(App.instance.getCacheDir(), " trigram.json.zip");
                    StreamSaver.saveStream(inputStream, file.getAbsolutePath());

                    zipFile = new ZipFile(file);
                    ZipEntry zipEntry = zipFile.getEntry("trigram.json");
                    InputStream dataStream = zipFile.getInputStream(zipEntry);
                    String jsonContent = StringUtil.readStream(dataStream);
                    JSONArray jsonArray = new JSONArray(jsonContent);
                    int length = jsonArray.length();
                    // All records go into one transaction. Any exception inside the loop skips
                    // setTransactionSuccessful, so endTransaction rolls back every row inserted so
                    // far and the table stays empty for the next attempt.
                    getWritableDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < length; i++) {
                            insertRecord(jsonArray.optJSONObject(i));
                        }
                        getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        getWritableDatabase().endTransaction();
                    }
                } catch (Throwable e) {
                    // Failures are only logged and callers are not told; loadDetail then simply
                    // finds no row.
                    AppLogger.error(e);
                } finally {
                    // closes the entry stream too
                    CollectionUtils.closeQuietly(zipFile);
                }
            }
        });
    }


    /**
     * Maps one JSON record to a row: the top-level name, id, e, x, h and j_x go to the main
     * columns, and entries 0 to 5 of the array y fill the six line groups. A missing y or fewer
     * than six entries makes a lookup return null and throw, which aborts the whole import. A
     * seventh entry is optional, and without it the yong columns stay NULL.
     */
    private void insertRecord(JSONObject item) {
        ContentValues value = new ContentValues();
        value.put("name", item.optString("name"));
        value.put("_index", item.optInt("id"));
        value.put("main_e", item.optString("e"));
        value.put("main_x", item.optString("x"));
        value.put("main_h", item.optString("h"));
        value.put("main_j_x", item.optString("j_x"));
        JSONArray yArray = item.optJSONArray("y");
        value.put("first_e", yArray.optJSONObject(0).optString("e"));
        value.put("first_x", yArray.optJSONObject(0).optString("x"));
        value.put("first_h", yArray.optJSONObject(0).optString("h"));
        value.put("second_e", yArray.optJSONObject(1).optString("e"));
        value.put("second_x", yArray.optJSONObject(1).optString("x"));
        value.put("second_h", yArray.optJSONObject(1).optString("h"));
        value.put("third_e", yArray.optJSONObject(2).optString("e"));
        value.put("third_x", yArray.optJSONObject(2).optString("x"));
        value.put("third_h", yArray.optJSONObject(2).optString("h"));
        value.put("forth_e", yArray.optJSONObject(3).optString("e"));
        value.put("forth_x", yArray.optJSONObject(3).optString("x"));
        value.put("forth_h", yArray.optJSONObject(3).optString("h"));
        value.put("fifth_e", yArray.optJSONObject(4).optString("e"));
        value.put("fifth_x", yArray.optJSONObject(4).optString("x"));
        value.put("fifth_h", yArray.optJSONObject(4).optString("h"));
        value.put("sixth_e", yArray.optJSONObject(5).optString("e"));
        value.put("sixth_x", yArray.optJSONObject(5).optString("x"));
        value.put("sixth_h", yArray.optJSONObject(5).optString("h"));
        if (yArray.length() > 6) {
            value.put("yong_e", yArray.optJSONObject(6).optString("e"));
            value.put("yong_x", yArray.optJSONObject(6).optString("x"));
            value.put("yong_h", yArray.optJSONObject(6).optString("h"));
        }
        getWritableDatabase().insert("trigram", null, value);
    }

    /**
     * Fills the given Hexagram in place and returns nothing. It runs on the caller's thread; a
     * null argument or a missing row leaves the object unchanged, and errors are only logged.
     */
    public static void loadDetail(Hexagram hexagram) {
        if (hexagram == null) {
            return;
        }
        // Only the low six bits count: bits ending in 000101 give 5 + 1, which is row 6, and any
        // value maps into 1 to 64. The match is on _id, the AUTOINCREMENT key given in insertion
        // order, not on _index. So in a table filled by one import, row n holds the nth record of
        // the asset array.
        int rowId = (hexagram.bits & 0x3F) + 1;
        Cursor cursor = null;
        try {
            cursor = getInstance().getReadableDatabase().query("trigram", null, "_id = " + rowId, null, null, null, null);
            if (cursor.moveToFirst()) {//首行
                // The positions follow the column order in createTableSql, because the query asks
                // for all columns. Adding or moving a column there shifts every index below.
                hexagram.setPrimaryName(cursor.getString(1));
                hexagram.setTag(cursor.getInt(2));
                hexagram.setMainE(cursor.getString(3));
                hexagram.setMainX(cursor.getString(4));
                hexagram.setMainH(cursor.getString(5));
                hexagram.setMainJx(cursor.getString(6));
                hexagram.setLine1E(cursor.getString(7));
                hexagram.setLine1X(cursor.getString(8));
                hexagram.setLine1H(cursor.getString(9));
                hexagram.setLine2E(cursor.getString(10));
                hexagram.setLine2X(cursor.getString(11));
                hexagram.setLine2H(cursor.getString(12));
                hexagram.setLine3E(cursor.getString(13));
                hexagram.setLine3X(cursor.getString(14));
                hexagram.setLine3H(cursor.getString(15));
                hexagram.setLine4E(cursor.getString(16));
                hexagram.setLine4X(cursor.getString(17));
                hexagram.setLine4H(cursor.getString(18));
                hexagram.setLine5E(cursor.getString(19));
                hexagram.setLine5X(cursor.getString(20));
                hexagram.setLine5H(cursor.getString(21));
                hexagram.setLine6E(cursor.getString(22));
                hexagram.setLine6X(cursor.getString(23));
                hexagram.setLine6H(cursor.getString(24));
                hexagram.setYongE(cursor.getString(25));
                hexagram.setYongX(cursor.getString(26));
                hexagram.setYongH(cursor.getString(27));
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
    }

    /**
     * Treats 64 rows as complete, which is the number of row ids loadDetail can ask for. A missing
     * table or any query error counts as not loaded, so the import is attempted.
     */
    private boolean isLoaded() {
        Cursor cursor = null;
        try {
            cursor = getInstance().getReadableDatabase().rawQuery("SELECT COUNT (*) FROM trigram", null);
            // COUNT(*) 只返回一行，需读取其值
            return cursor.moveToFirst() && cursor.getInt(0) >= 64;
        } catch (Throwable e) {
            return false;
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
