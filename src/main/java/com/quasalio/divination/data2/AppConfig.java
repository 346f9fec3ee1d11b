/*
 * Holds the app's remote configuration: a splash item, promotion lists, grouped pages, cached-file
 * entries, reward settings and a feed count. fromJson builds it from a JSON string and has side
 * effects: it replaces the global SchemaStore list and queues a CacheFileTask for every cached
 * entry. toJson writes the same layout back, so the object round-trips through a stored string,
 * and merge fills absent lists from another instance. ConfigItem is the entry type for every list,
 * and the first item of each page is reused as that page's header.
 */
package com.quasalio.divination.data2;

import android.text.TextUtils;

import com.quasalio.divination.pay.RewardConfig;
import com.quasalio.divination.web.SchemaStore;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private String version;
    private String key;
    private int feedSum;
    private ConfigItem splash;
    private ArrayList<ConfigItem> popular;
    private ArrayList<ConfigItem> hot;
    /**
     * Each inner list starts with a header item carrying only title and extra, followed by at
     * least one real item; toJson relies on this layout.
     */
    private ArrayList<ArrayList<ConfigItem>> csPages;
    private ArrayList<ConfigItem> rise;
    private ArrayList<ConfigItem> otherHot;
    private ArrayList<ConfigItem> cacheList;
    /**
     * Keyed by url and filled only from cacheList in fromJson; a later item with the same url
     * replaces the earlier one.
     */
    private HashMap<String, ConfigItem> cacheMap = new HashMap<>();

    private RewardConfig reward = new RewardConfig();

    private ConfigItem wnlRecommend;

    /**
     * Returns null for a null array, but an empty list when every element fails to parse. Each
     * element is turned back into a string and given to ConfigItem.fromJson, which drops entries
     * lacking img, url and title.
     */
    private static ArrayList<ConfigItem> parseItemList(JSONArray json) {
        if (json == null) {
            return null;
        }

        ArrayList<ConfigItem> ret = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            ConfigItem item = ConfigItem.fromJson(String.valueOf(json.opt(i)));
            if (item != null) {
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Returns null for a null or empty list so callers skip the key entirely; null entries inside
     * are skipped.
     */
    private static JSONArray toJsonArray(List<ConfigItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        JSONArray ret = new JSONArray();
        for (ConfigItem item : items) {
            if (item == null) {
                continue;
            }

            ret.put(item.toJson());
        }

        return ret;
    }

    /**
     * Pages whose object is missing, whose list is empty or whose items all fail to parse are
     * dropped. Any error is swallowed and csPages is left unchanged, which on a fresh object means
     * null.
     */
    private static void parseCsPages(JSONObject json, AppConfig ret) {
        try {
            if (!json.has("cs_page")) {
                return;
            }
            JSONArray jsonArray = json.optJSONArray("cs_page");
            if (jsonArray == null) {
                return;
            }
            ArrayList<ArrayList<ConfigItem>> allPages = new ArrayList<>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                JSONArray list = object.optJSONArray("list");
                if (list == null || list.length() == 0) {
                    continue;
                }
                ArrayList<ConfigItem> pageItemList = parseItemList(list);
                if (CollectionUtils.isEmpty(pageItemList)) {
                    continue;
                }
                ConfigItem headerItem = new ConfigItem();
                headerItem.title = object.optString("title");
                headerItem.extra = object.optString("extra");
                // Item 0 is the page header and the rest are its entries, the layout toJson and
                // readers of getCsPages expect.
                pageItemList.add(0, headerItem);
                allPages.add(pageItemList);
            }
            ret.csPages = allPages;
        } catch (Throwable e) {

        }
    }

    /**
     * Returns an empty config for null input, but null when the text is not a JSON object or any
     * step throws, so callers must handle both. Missing list keys leave the field null, which
     * merge later treats as absent.
     */
    public static AppConfig fromJson(String json) {
        AppConfig ret = new AppConfig();
        if (json == null) {
            return ret;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            ret.key = jsonObject.optString("key");
            ret.version = jsonObject.optString("version");
            // Defaults to 2 when the key is missing or not a number.
            ret.feedSum = jsonObject.optInt("feedSum",2);
            // optString gives an empty string for a missing key, which ConfigItem.fromJson fails
            // to parse and turns into null.
            ret.splash = ConfigItem.fromJson(jsonObject.optString("splash"));
            ret.wnlRecommend = ConfigItem.fromJson(jsonObject.optString("wnl_recommend"));
            if (jsonObject.has("hot")) {
                ret.hot = parseItemList(jsonObject.optJSONArray("hot"));
            }
            if (jsonObject.has("popular")) {
                ret.popular = parseItemList(jsonObject.optJSONArray("popular"));
            }
            parseCsPages(jsonObject, ret);
            if (jsonObject.has("otherHot")) {
                ret.otherHot = parseItemList(jsonObject.optJSONArray("otherHot"));
            }
            if (jsonObject.has("rise")) {
                ret.rise = parseItemList(jsonObject.optJSONArray("rise"));
            }
            if(jsonObject.has("cacheList")){
                ret.cacheList=parseItemList(jsonObject.optJSONArray("cacheList"));
                if(!CollectionUtils.isEmpty(ret.cacheList)){
                    for (ConfigItem configItem : ret.cacheList) {
                        ret.cacheMap.put(configItem.getUrl(),configItem);
                        // Every parse, including re-reading a saved config, queues a download per
                        // cached entry; the task returns early when the file is already present
                        // and matches.
                        ThreadUtil.executeHeavy(new CacheFileTask(configItem));
                    }
                }
            }

            if (jsonObject.has("reward")) {
                ret.reward.parse(jsonObject.optJSONObject("reward"));
            }
            // Runs even without a schemaList key, in which case the store is set to an empty list.
            JSONArray schemeList=jsonObject.optJSONArray("schemaList");
            ArrayList<String> list=new ArrayList<String>();
            if(schemeList!=null&&schemeList.length()>0) {
                for (int i=0;i<schemeList.length();i++){
                    list.add(schemeList.optString(i));
                }
            }
            SchemaStore.setSchemaList(list);
        } catch (Throwable e) {
            return null;
        }

        return ret;
    }

    public int getFeedSum() {
        return feedSum;
    }

    /**
     * With an empty or absent cacheList this returns null without consulting the map.
     */
    public ConfigItem getCacheItem(String url){
        if(TextUtils.isEmpty(url)||CollectionUtils.isEmpty(cacheList)){
            return null;
        }
        return cacheMap.get(url);
    }

    /**
     * Fills only lists that are null here and non-empty in c; splash, cacheList, reward and the
     * scalar fields are not merged. The lists are taken by reference, not copied.
     */
    public void merge(AppConfig c) {
        if (c == null) {
            return;
        }

        if (csPages == null && !CollectionUtils.isEmpty(c.csPages)) {//填充缺失值
            this.csPages = c.csPages;
        }

        if (popular == null && !CollectionUtils.isEmpty(c.popular)) {//填充缺失值
            this.popular = c.popular;
        }

        if (rise == null && !CollectionUtils.isEmpty(c.rise)) {//填充缺失值
            this.rise = c.rise;
        }

        if (hot == null && !CollectionUtils.isEmpty(c.hot)) {//填充缺失值
            this.hot = c.hot;
        }

        if (otherHot == null && !CollectionUtils.isEmpty(c.otherHot)) {//填充缺失值
            this.otherHot = c.otherHot;
        }
    }

    public ConfigItem getSplash() {
        return splash;
    }
    public ConfigItem getWnlRecommend(){return wnlRecommend;}

    public ArrayList<ConfigItem> getPopular() {
        return popular;
    }

    public ArrayList<ConfigItem> getHot() {
        return hot;
    }

    public ArrayList<ArrayList<ConfigItem>> getCsPages() {
        return csPages;
    }

    public ArrayList<ConfigItem> getRise() {
        return rise;
    }

    public ArrayList<ConfigItem> getOtherHot() {
        return otherHot;
    }

    public RewardConfig getReward() {
        return reward;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("version", version);
            ret.put("key", key);
            ret.put("feedSum",feedSum);

            if (splash != null) {
                ret.put("splash", splash.toJson());
            }

            if(wnlRecommend!=null){
                ret.put("wnl_recommend",wnlRecommend.toJson());
            }

            JSONArray jsonArray = toJsonArray(hot);
            if (jsonArray != null) {
                ret.put("hot", jsonArray);
            }

            // Read from the global SchemaStore rather than from this object, so it reflects
            // whatever was last set; blank entries are dropped.
            ArrayList<String> schemeList= SchemaStore.getSchemaList();
            if(!CollectionUtils.isEmpty(schemeList)){
                JSONArray schemeArray=new JSONArray();
                for(String scheme:schemeList){
                    if(TextUtils.isEmpty(scheme)){
                        continue;
                    }
                    schemeArray.put(scheme);
                }

                ret.put("schemaList",schemeArray);
            }

            jsonArray = toJsonArray(popular);
            if (jsonArray != null) {
                ret.put("popular", jsonArray);
            }
            if (!CollectionUtils.isEmpty(csPages)) {
                JSONArray json = new JSONArray();
                for (ArrayList<ConfigItem> group : csPages) {
                    if (group == null || group.size() <= 1) {//至少需要一个标题项和一个item
                        continue;
                    }
                    JSONObject object = new JSONObject();
                    object.put("title", group.get(0).getTitle());
                    object.put("extra", group.get(0).getExtra());
                    // Item 0 supplies the page's title and extra and the rest become the list,
                    // mirroring parseCsPages.
                    object.put("list", toJsonArray(group.subList(1, group.size())));
                    json.put(object);
                }
                ret.put("cs_page", json);
            }
            jsonArray = toJsonArray(rise);
            if (jsonArray != null) {
                ret.put("rise", jsonArray);
            }
            jsonArray = toJsonArray(otherHot);
            if (jsonArray != null) {
                ret.put("otherHot", jsonArray);
            }
            jsonArray = toJsonArray(cacheList);
            if (jsonArray != null) {
                ret.put("cacheList", jsonArray);
            }

            ret.put("reward", reward.toJson());
        } catch (Throwable e) {

        }

        // Any exception above is swallowed, so this may hold only the keys written before the
        // failure.
        return ret;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class ConfigItem {
        private String img;
        private String title;
        private String url;
        private String content;
        private String extra;

        public ConfigItem() {

        }

        public ConfigItem(String img, String title, String content, String url) {
            this.img = img;
            this.title = title;
            this.content = content;
            this.url = url;
        }

        /**
         * Returns null for null input, for text that is not a JSON object, or when img, url and
         * title are all empty. Missing fields become empty strings rather than null.
         */
        public static ConfigItem fromJson(String str) {
            if (str == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(str);
                ConfigItem ret = new ConfigItem();
                ret.img = json.optString("img", "");
                ret.url = json.optString("url", "");
                ret.title = json.optString("title", "");
                ret.content = json.optString("content", "");
                ret.extra = json.optString("extra", "");
                if (TextUtils.isEmpty(ret.img) && TextUtils.isEmpty(ret.url) && TextUtils.isEmpty(ret.title)) {
                    return null;
                }

                return ret;
            } catch (Throwable e) {
                return null;
            }

        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getExtra() {
            return extra;
        }

        public JSONObject toJson() {
            JSONObject ret = new JSONObject();
            try {
                ret.put("url", url);
                ret.put("img", img);
                ret.put("title", title);
                ret.put("content", content);
                ret.put("extra", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }
    }
}
