/*
 * Two enums map fortune items between integer codes, string keys and display data, which is a
 * title, a numeric category and a banner image address. Callers turn a server code or key into a
 * constant with fromType or fromDesc and get null when nothing matches. The category links each
 * constant to a reward count read from whatever remote config is active at call time.
 */
package com.quasalio.divination.model;

import com.quasalio.divination.R;
import com.quasalio.divination.data2.AppConfig;
import com.quasalio.divination.data2.ConfigManager;
import com.quasalio.util.StringUtil;

public class Type {

    /**
     * Type codes run 0 to 4 in declaration order and categories run 1001 to 1005, so no two
     * constants share a code, key or category.
     */
    public enum HeLuo {
        /**
         * Titles are resolved through StringUtil.getString once, when the enum class is
         * initialised, so they stay fixed for the life of the process.
         */
        YEAR(0,"LIUNIAN", StringUtil.getString(R.string.fortune_item_year),1001,
                "https://img.fortune.example/image/banner/banner_heluo_lndy.png"),
        MONTH(1,"YUEYUN",StringUtil.getString(R.string.fortune_item_month),1002,
                "https://img.fortune.example/image/banner/banner_heluo_yueyun.png"),
        TEN_YEAR(2,"SNDY",StringUtil.getString(R.string.fortune_item_ten_year),1003,
                "https://img.fortune.example/image/banner/banner_heluo_sndy.png"),
        LIFETIME_FORTUNE(3,"YSYS",StringUtil.getString(R.string.fortune_item_lifetime_fortune),1004,
                "https://img.fortune.example/image/banner/banner_heluo_ysys.png"),
        LIFETIME_TREASURE(4,"YSCY",StringUtil.getString(R.string.fortune_item_lifetime_treasure),1005,
                "https://img.fortune.example/image/banner/banner_heluo_yscy.png");

        /**
         * Code matched by fromType.
         */
        private int type;
        /**
         * Key matched by fromDesc.
         */
        private String desc;
        private String title;
        /**
         * Key used to look up this item's reward count in the remote config.
         */
        private int category;
        private String banner;

        HeLuo(int type, String desc, String title, int category, String banner) {
            this.type = type;
            this.desc = desc;
            this.title = title;
            this.category = category;
            this.banner = banner;
        }

        /**
         * Compares the code against each constant in turn, so 2 gives TEN_YEAR; any value outside
         * 0 to 4 gives null, which callers must check for.
         */
        public static HeLuo fromType(int type) {
            if (type == YEAR.getType()) {
                return YEAR;
            }
            if (type == MONTH.getType()) {
                return MONTH;
            }
            if (type == TEN_YEAR.getType()) {
                return TEN_YEAR;
            }
            if (type == LIFETIME_FORTUNE.getType()) {
                return LIFETIME_FORTUNE;
            }
            if (type == LIFETIME_TREASURE.getType()) {
                return LIFETIME_TREASURE;
            }
            return null;
        }
        /**
         * Walks values() in declaration order and returns the first constant whose key matches, so
         * "SNDY" gives TEN_YEAR; a key that matches nothing gives null.
         */
        public static HeLuo fromDesc(String desc) {
            for (HeLuo heLuo : values()) {
                if (StringUtil.isEqual(desc, heLuo.getDesc())) {
                    return heLuo;
                }
            }
            return null;
        }

        public int getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getBanner() {
            return banner;
        }

        /**
         * The count the remote config's reward block gives this item's category, 0 if none.
         */
        public int getRewardCount() {
            // The config is read on every call rather than captured with the title, so the count
            // follows the config that is active now.
            AppConfig config = ConfigManager.getActiveConfig();
            // For example, LIFETIME_FORTUNE asks the reward block for category 1004.
            return config == null ? 0 : config.getReward().getCount(category);
        }
    }

    /**
     * Type codes here are not contiguous (3, 9, 1, 5, 10), so a code cannot be used as an index
     * into values(). Categories 2001 to 2005 stay clear of HeLuo's 1001 to 1005.
     */
    public enum LiuYao {
        TREASURE(3,"TREASURE",StringUtil.getString(R.string.trigram_item_treasure),2001,
                "https://img.fortune.example/image/banner/banner_liuyao_treasure.png"),
        CAREER(9,"CAREER",StringUtil.getString(R.string.trigram_item_career),2002,
                "https://img.fortune.example/image/banner/banner_liuyao_career.png"),
        EMOTION(1,"EMOTION",StringUtil.getString(R.string.trigram_item_motion),2003,
                "https://img.fortune.example/image/banner/banner_liuyao_emotion.png"),
        STUDY(5,"STUDY",StringUtil.getString(R.string.trigram_item_exam),2004,
                "https://img.fortune.example/image/banner/banner_liuyao_study.png"),
        QI(10,"QI",StringUtil.getString(R.string.trigram_item_qi),2005,
                "https://img.fortune.example/image/banner/banner_liuyao_fortune.png");

        private int type;
        private String desc;
        private String title;
        private int category;
        private String banner;

        LiuYao(int type, String desc, String title, int category, String banner) {
            this.type = type;
            this.desc = desc;
            this.title = title;
            this.category = category;
            this.banner = banner;
        }

        /**
         * Checks run in a different order from the declarations, but the codes are distinct, so
         * the order does not change the result: 5 gives STUDY, and 2 gives null.
         */
        public static LiuYao fromType(int type) {
            if (type == TREASURE.getType()) {
                return TREASURE;
            }
            if (type == STUDY.getType()) {
                return STUDY;
            }
            if (type == EMOTION.getType()) {
                return EMOTION;
            }
            if (type == CAREER.getType()) {
                return CAREER;
            }
            if (type == QI.getType()) {
                return QI;
            }
            return null;
        }

        /**
         * Returns the first constant in declaration order whose key matches, or null if there is
         * none.
         */
        public static LiuYao fromDesc(String desc) {
            for (LiuYao liuYao : values()) {
                if (StringUtil.isEqual(desc, liuYao.getDesc())) {
                    return liuYao;
                }
            }
            return null;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public int getCategory() {
            return category;
        }

        public String getBanner() {
            return banner;
        }

        /**
         * The count the remote config's reward block gives this item's category, 0 if none.
         */
        public int getRewardCount() {
            AppConfig config = ConfigManager.getActiveConfig();
            // Same lookup as HeLuo; for example, QI asks for category 2005.
            return config == null ? 0 : config.getReward().getCount(category);
        }
    }

}
