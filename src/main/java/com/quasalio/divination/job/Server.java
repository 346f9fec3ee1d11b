/*
 * Lists the backend endpoints as Service constants, each holding its full URL and whether it is
 * sent as a POST. Each constant joins its domain and path once, when the enum is initialized.
 * ServerJob reads getUrl() and isPost() to choose between a protobuf POST and a plain GET.
 */
package com.quasalio.divination.job;

/**
 * 服务器信息
 * */

public class Server {
    /**
     * 服务接口，第三个参数表示是否使用 POST 请求
     * */
    public enum Service {
        CONFIG("https://img.fortune.example", "/c/", false),
        /**
         * The path ends at "limit=" with no value, and because the domain ends in "?", no slash is
         * inserted between them.
         */
        FEED_URL("https://m.fortune.example/ghost/api/v0.1/posts/?",
                "client_id=ghost-frontend&client_secret=YOUR_CLIENT_SECRET&limit=", false),

        DAY_TIPS("https://api.fortune.example/open", "/e/daytips", false),
        FORTUNE("https://api.fortune.example/open", "/e/fortune", false),
        PRAY("https://api.fortune.example/open", "/e/pray", true),
        LIU_YAO("https://api.fortune.example/open", "/e/liuyao/req", true),
        LIU_YAO_EXPLAIN("https://api.fortune.example/open", "/e/liuyao/explain", false),
        HE_LUO_MONTH("https://api.fortune.example/open", "/e/fortune/month", false),
        HE_LUO_YEAR("https://api.fortune.example/open", "/e/fortune/year", false),
        HE_LUO_TEN_YEAR("https://api.fortune.example/open", "/e/fortune/tenyear", false),
        HE_LUO_LIFETIME("https://api.fortune.example/open", "/e/fortune/lifetime", false),

        USER_INFO_UPDATE("https://api.fortune.example/open", "/user/info/update", true),
        USER_LOGIN("https://api.fortune.example/open", "/user/login", true),
        USER_LOGOUT("https://api.fortune.example/open", "/user/logout", false),
        CLOSE_ACCOUNT("https://api.fortune.example/open", "/user/destroy", false),
        ORDER_CREATE("https://api.fortune.example/open", "/order/create", true),
        ORDER_DELETE("https://api.fortune.example/open", "/order/delete", false),
        ORDER_LIST("https://api.fortune.example/open", "/order/list", false),
        CONTACTS_LIST("https://api.fortune.example/open", "/e/sizhu/list", false),
        CONTACTS_ADD("https://api.fortune.example/open", "/e/sizhu/add", true),
        CONTACTS_MODIFY("https://api.fortune.example/open", "/e/sizhu/modify", true),
        CONTACTS_DELETE("https://api.fortune.example/open", "/e/sizhu/del", false),
        //设置默认信息
        CONTACTS_SET_DEFAULT("https://api.fortune.example/open", "/e/sizhu/select", false),
        //支付接口
        WX_PAY("https://api.fortune.example", "/wxpay/prepare", true),
        ALI_PAY("https://api.fortune.example", "/alipay/prepare", true),
        ;

        /**
         * Both fields are fixed at construction, and the enum has no setters.
         */
        private String url;
        private boolean isPost;

        /**
         * Inserts a slash only when neither side already supplies a separator. Example: domain "x"
         * with path "y" becomes "x/y", domain "x?" with path "y" becomes "x?y", and domain "x"
         * with path "/y" stays "x/y".
         */
        Service(String domain, String path, boolean isPost) {
            this.isPost = isPost;
            StringBuilder builder = new StringBuilder();
            {
                // 域名与路径之间都没有分隔符时补上 "/"
                boolean hasDomainSplit = domain.endsWith("/")
                        || domain.endsWith("?")
                        || domain.endsWith("&");
                boolean hasPathSplit = path.startsWith("/")
                        || path.startsWith("?")
                        || path.startsWith("&");
                if (hasDomainSplit || hasPathSplit) {
                    builder.append(domain);
                } else {
                    builder.append(domain).append("/");
                }
            }
            builder.append(path);
            url = builder.toString();
        }

        public String getUrl() {
            return url;
        }

        public boolean isPost() {
            return isPost;
        }

    }

}
