/*
 * Keeps a SQLite table of provinces, cities and areas, one row per place with its level in type,
 * and turns rows into CityBean objects for lookups and pick lists. Each time the database opens,
 * onOpen fills an empty table on a background task from a zipped JSON asset, through importCities
 * and insertCity inside one transaction. findArea looks a place up by a code at any level.
 * getProvinces, getCityList and getAreaList walk down the hierarchy, each child list copying its
 * parent's names and codes from the bean passed in.
 */
package com.quasalio.divination.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quasalio.divination.App;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.StreamSaver;
import com.quasalio.util.StringUtil;
import com.quasalio.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CityDatabase extends SQLiteOpenHelper {

    /**
     * The holder class is loaded, and the helper built, only when getInstance first reads it; the
     * JVM's class initialisation makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static CityDatabase instance = new CityDatabase();
    }

    public static CityDatabase getInstance() {
        return SingletonHolder.instance;
    }

    private CityDatabase() {
        // 1 is the schema version given to SQLiteOpenHelper; raising it makes onUpgrade run, and
        // that only logs.
        super(App.instance, "city.db", null, 1);
    }

    /**
     * Column names are written here and repeated as literals in every query and insert, so a
     * rename must be made in all of them; only the fixed name "city" is passed in.
     */
    private String buildCreateTableSql(String name) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(name).append("(");
        sql.append("_id INTEGER PRIMARY KEY ").append("AUTOINCREMENT").append(", ");
        sql.append("country_code").append(" INTEGER,");
        sql.append("province_code").append(" INTEGER,");
        sql.append("province_name").append(" VARCHAR,");
        sql.append("city_code").append(" INTEGER,");
        sql.append("city_name").append(" VARCHAR,");
        sql.append("area_code").append(" INTEGER,");
        sql.append("area_name").append(" VARCHAR,");
        sql.append("type").append(" INTEGER");
        sql.append(")");
        return sql.toString();
    }

    private void insertCity(int type, int provinceCode, String provinceName, int cityCode, String cityName, int areaCode, String areaName) {
        ContentValues values = new ContentValues();
        // The string goes into an INTEGER column, where SQLite's type affinity stores it as the
        // integer 86.
        values.put("country_code", "86");
        values.put("type", type);
        values.put("province_code", provinceCode);
        values.put("province_name", provinceName);
        // City and area columns stay NULL unless both code and name are usable, so a province row
        // has NULL city_code and area_code, and only its province_code can match a lookup.
        if (cityCode > 0 && !TextUtils.isEmpty(cityName)) {
            values.put("city_code", cityCode);
            values.put("city_name", cityName);
        }
        if (areaCode > 0 && !TextUtils.isEmpty(areaName)) {
            values.put("area_code", areaCode);
            values.put("area_name", areaName);
        }
        // getWritableDatabase hands back the helper's cached open database, so each insert made
        // during importCities lands in that method's single transaction.
        SQLiteDatabase db = getWritableDatabase();
        db.insert("city", null, values);
    }

    private void importCities() throws IOException, JSONException {
        // ZipFile needs a file on disk, so the asset is first copied into the cache directory and
        // opened from there.
        InputStream src = App.instance.getAssets().open("city.json.zip");
        File dst = new File(App.instance.getCacheDir(), " city.json.zip");
        StreamSaver.saveStream(src, dst.getAbsolutePath());
        ZipFile zipFile = new ZipFile(dst);
        String json;
        try {
            json = StringUtil.readStream(zipFile.getInputStream(zipFile.getEntry("city.json")));
        } finally {
            // closes the entry stream too
            CollectionUtils.closeQuietly(zipFile);
        }
        // "86" maps province codes to names; every code key maps its children's codes to names
        JSONObject all = new JSONObject(json);
        JSONObject provinceJson = all.optJSONObject("86");
        Iterator<String> provinceIterator = provinceJson.keys();
        getWritableDatabase().beginTransaction();
        while (provinceIterator.hasNext()) {
            // The name is read under String.valueOf of the parsed code, not the raw key, so a key
            // that does not parse becomes code -1 and gets an empty name unless a "-1" key exists.
            String provinceKey = String.valueOf(provinceIterator.next());
            int provinceCode = StringUtil.parseInt(provinceKey, -1);
            String provinceName = provinceJson.optString(String.valueOf(provinceCode));
            insertCity(CityBean.TYPE_PROVINCE, provinceCode, provinceName, 0, null, 0, null);
            // Children sit under the parent's code as a top-level key; a code without such a key
            // is a leaf and the loop moves on.
            JSONObject cityJson = all.optJSONObject(String.valueOf(provinceCode));
            if (cityJson == null) {
                continue;
            }
            Iterator<String> cityIterator = cityJson.keys();
            while (cityIterator.hasNext()) {
                String cityKey = String.valueOf(cityIterator.next());
                int cityCode = StringUtil.parseInt(cityKey, -1);
                String cityName = cityJson.optString(String.valueOf(cityCode));
                insertCity(CityBean.TYPE_CITY, provinceCode, provinceName, cityCode, cityName, 0, null);
                JSONObject areaJson = all.optJSONObject(String.valueOf(cityCode));
                if (areaJson == null) {
                    continue;
                }
                Iterator<String> areaIterator = areaJson.keys();
                while (areaIterator.hasNext()) {
                    String areaKey = String.valueOf(areaIterator.next());
                    // Areas default to 0 rather than -1 when the key does not parse, and
                    // insertCity then leaves both area columns NULL for that row.
                    int areaCode = StringUtil.parseInt(areaKey, 0);
                    String areaName = areaJson.optString(String.valueOf(areaCode));
                    insertCity(CityBean.TYPE_AREA, provinceCode, provinceName, cityCode, cityName, areaCode, areaName);
                }
            }
        }
        // Marking success before endTransaction is what commits the inserts together; ending
        // without it rolls every one of them back.
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }

    /**
     * 根据code查询地址
     */
    public CityBean findArea(int code) {
        AppLogger.debug("city", "getArea: " + code);

        // Matching all three columns means a province code hits the province row and every city
        // and area row beneath it, since each row carries its province_code; with no ORDER BY,
        // SQLite decides which match comes first.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("province_code").append(" = ").append(code);
        whereBuilder.append(" OR ");
        whereBuilder.append("city_code").append(" = ").append(code);
        whereBuilder.append(" OR ");
        whereBuilder.append("area_code").append(" = ").append(code);
        String where = whereBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("city", new String[]{
                            "type",
                            "province_code",
                            "province_name",
                            "city_code",
                            "city_name",
                            "area_code",
                            "area_name",
                    },
                    where, null, null, null, null);
            // Only the first row is read; with no match, or after any exception, the method logs
            // and returns null.
            if (cursor.moveToFirst()) {
                CityBean city = new CityBean();
                city.type = cursor.getInt(0);
                city.provinceCode = cursor.getInt(1);
                city.provinceName = cursor.getString(2);
                city.cityCode = cursor.getInt(3);
                city.cityName = cursor.getString(4);
                city.areaCode = cursor.getInt(5);
                city.areaName = cursor.getString(6);
                AppLogger.debug("city", "getArea: " + city);
                return city;
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
        AppLogger.debug("city", "getArea Fail");
        return null;
    }

    /**
     * province must not be null; only its provinceCode filters the rows, and its code and name are
     * copied into each city returned.
     */
    public ArrayList<CityBean> getCityList(CityBean province) {
        AppLogger.debug("city", "getCityList: " + province);
        ArrayList<CityBean> list = new ArrayList<>();

        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("type").append("=").append(CityBean.TYPE_CITY);
        whereBuilder.append(" AND ")
                .append("province_code").append(" = ").append(province.provinceCode);
        String where = whereBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("city", new String[]{
                            "city_name",
                            "city_code",
                    },
                    where, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String cityName = cursor.getString(0);
                    int cityCode = cursor.getInt(1);
                    // Rows with an empty name are skipped, so the list can be shorter than the row
                    // count; after a query error the cities gathered so far are returned.
                    if (!TextUtils.isEmpty(cityName)) {
                        CityBean city = new CityBean();
                        city.type = CityBean.TYPE_CITY;
                        city.cityCode = cityCode;
                        city.cityName = cityName;
                        city.provinceCode = province.provinceCode;
                        city.provinceName = province.provinceName;
                        list.add(city);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
        AppLogger.debug("city", "getCityList: " + list.size());
        return list;
    }

    public ArrayList<CityBean> getProvinces() {
        ArrayList<CityBean> list = new ArrayList<>();

        StringBuilder whereBuilder = new StringBuilder();
        // The beans keep the default province type and zero city and area codes, so each can be
        // passed straight to getCityList.
        whereBuilder.append("type").append("=").append(CityBean.TYPE_PROVINCE);
        String where = whereBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("city", new String[]{
                            "province_name",
                            "province_code",
                    },
                    where, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String provinceName = cursor.getString(0);
                    int provinceCode = cursor.getInt(1);
                    if (!TextUtils.isEmpty(provinceName)) {
                        CityBean city = new CityBean();
                        city.provinceName = provinceName;
                        city.provinceCode = provinceCode;
                        list.add(city);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Filters on city_code alone, so the passed bean's province fields play no part in the match;
     * its province and city codes and names are copied into each area.
     */
    public ArrayList<CityBean> getAreaList(CityBean city) {
        AppLogger.debug("city", "getAreaList: " + city);
        ArrayList<CityBean> list = new ArrayList<>();

        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("type").append("=").append(CityBean.TYPE_AREA);
        whereBuilder.append(" AND ")
                .append("city_code").append(" = ").append(city.cityCode);
        String where = whereBuilder.toString();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("city", new String[]{
                            "area_name",
                            "area_code",
                    },
                    where, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String areaName = cursor.getString(0);
                    int areaCode = cursor.getInt(1);
                    if (!TextUtils.isEmpty(areaName)) {
                        CityBean area = new CityBean();
                        area.type = CityBean.TYPE_AREA;
                        area.areaCode = areaCode;
                        area.areaName = areaName;
                        area.cityCode = city.cityCode;
                        area.cityName = city.cityName;
                        area.provinceCode = city.provinceCode;
                        area.provinceName = city.provinceName;
                        list.add(area);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            AppLogger.error(e);
        } finally {
            CollectionUtils.closeQuietly(cursor);
        }
        AppLogger.debug("city", "getAreaList: " + list.size());
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the empty table is made here; rows come from the task that onOpen starts.
        db.execSQL(buildCreateTableSql("city"));
    }

    /**
     * The rows are filled on a background task whenever the table is empty, so that a first
     * import that failed or was cut off is made again at the next start. Queries made before
     * "init END" is logged may return partial or empty results.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("initCity") {
            @Override
            public void run() {
                AppLogger.debug("city", "init START");
                try {
                    if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "city") == 0) {
                        importCities();
                    }
                } catch (Throwable e) {
                    // A missing asset, unreadable zip or malformed JSON ends up here and is only
                    // logged; callers are not told, and lookups on an empty table return null or
                    // empty lists.
                    AppLogger.error("city", "init: " + e);
                }
                AppLogger.debug("city", "init END");
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change is made here, so the table stays as onCreate built it.
        AppLogger.debug("city", "onUpgrade: " + oldVersion + "-->" + newVersion);
    }
}
