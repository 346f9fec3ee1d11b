/*
 * Answers HTTP requests on the loopback address through a single handler: handle reads the path,
 * the decoded query and the whole body, and computes a result inside a lock on the server object.
 * It then picks the reply from the result's type: a protobuf message, HTML when the text starts
 * with "<" (otherwise JSON), PNG bytes, or an Integer status, where null becomes 404. An
 * IOException or RuntimeException becomes a 400 whose body is the exception text. Login creates or
 * reuses a user by code and issues a fresh random token. Paths under /open/user/ and /open/order/
 * return 401 unless header U names a user and header T equals that user's live token. A liu-yao
 * request is kept under a strictly increasing id, returned as its end time, which explain later
 * looks up. Derived values come from the mix hash: 12 bits, where the low six pick a name from
 * NAMES and the high six mark moving lines. The config's cacheList MD5 is taken over the same PNG
 * bytes the /img/ route returns for that path.
 */
package com.quasalio.stub;

import com.google.protobuf.MessageLite;
import com.quasalio.divination.pb.Baiyuan;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's back end, which can't be had: the open API (api.fortune.example/open),
 * the config files (img.fortune.example/c/), the news feed (m.fortune.example/ghost) and the order
 * H5 page. A small JDK HTTP server on 127.0.0.1 that the app reaches in test mode (see
 * com.quasalio.b.AppConfig). It keeps users, tokens, orders and liu-yao readings in memory and
 * computes every answer from the request: hexagram bits, names, scores and texts are derived from
 * birth time, gender, date and the bits sent. Not the real service.
 *
 * Standalone (port 8080 by default, 0 for a free one), after mvn -q compile:
 * java -cp target/classes:$HOME/.m2/repository/com/google/protobuf/protobuf-javalite/4.33.5/protobuf-javalite-4.33.5.jar
 * com.quasalio.stub.StubServer [port]
 * The app goes to it in test mode: "common" prefs debug_order true and debug_server 127.0.0.1:PORT.
 */
public class StubServer implements HttpHandler {
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
    private static final long DAY = 24 * 3600 * 1000L;
    // Hexagram names by [upper][lower] trigram, trigram index as in BaGua: 坤 艮 坎 巽 震 离 兑 乾.
    private static final String[][] NAMES = {
            {"坤", "谦", "师", "升", "复", "明夷", "临", "泰"},
            {"剥", "艮", "蒙", "蛊", "颐", "贲", "损", "大畜"},
            {"比", "蹇", "坎", "井", "屯", "既济", "节", "需"},
            {"观", "渐", "涣", "巽", "益", "家人", "中孚", "小畜"},
            {"豫", "小过", "解", "恒", "震", "丰", "归妹", "大壮"},
            {"晋", "旅", "未济", "鼎", "噬嗑", "离", "睽", "大有"},
            {"萃", "咸", "困", "大过", "随", "革", "兑", "夬"},
            {"否", "遁", "讼", "姤", "无妄", "同人", "履", "乾"}};
    private static final String[] LEVELS = {"大凶", "凶", "平", "吉", "大吉"};
    private static final String[] TRENDS = {"多有阻滞，宜守不宜进", "起伏不定，谨慎行事", "平稳，按部就班即可",
            "顺遂，可稳中求进", "旺盛，宜把握时机"};

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> userByCode = new HashMap<>();
    private final Map<Long, Baiyuan.LiuYaoRequest> readings = new HashMap<>();
    private long lastUserId = 10000;
    private long lastOrderId = 0;
    private long lastReadingId = 0;

    private static class User {
        String id;
        String code;
        String token;
        Baiyuan.UserInfo.Builder info = Baiyuan.UserInfo.newBuilder();
        List<Baiyuan.Order> orders = new ArrayList<>();
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + stub.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            Object answer;
            synchronized (this) {
                answer = answer(exchange, path, query, body);
            }
            if (answer instanceof MessageLite) {
                send(exchange, 200, "application/x-protobuf", ((MessageLite) answer).toByteArray());
            } else if (answer instanceof String) {
                String text = (String) answer;
                send(exchange, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else {
                send(exchange, answer == null ? 404 : (Integer) answer, "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A message, JSON or HTML text, PNG bytes, or an Integer HTTP status (null = 404). */
    private Object answer(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        User user = authorized(exchange);
        switch (path) {
            case "/c/conf_192.json":
                return config(base, false);
            case "/c/test.json":
                return config(base, true);
            case "/ghost/api/v0.1/posts/":
                return feed(base, parseInt(query.get("limit"), 2));
            case "/h5/hl/2019/fortune":
                return "<html><body><h3>订单</h3><pre>" + escape(query.get("order")) + "</pre></body></html>";
            case "/open/e/fortune":
                return fortune(query);
            case "/open/e/pray":
                return pray(Baiyuan.PrayRequest.parseFrom(body), user);
            case "/open/e/liuyao/req":
                return liuYao(Baiyuan.LiuYaoRequest.parseFrom(body));
            case "/open/e/liuyao/explain":
                return explain(parseLong(query.get("id"), 0));
            case "/open/e/fortune/month":
            case "/open/e/fortune/year":
            case "/open/e/fortune/tenyear":
            case "/open/e/fortune/lifetime":
                return heLuo(path.substring(path.lastIndexOf('/') + 1), query);
            case "/open/user/login":
                return login(Baiyuan.UserLoginRequest.parseFrom(body));
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return png(path.hashCode());
        }
        if (path.startsWith("/news/")) {
            return "<html><body><h3>" + escape(path.substring(6)) + "</h3></body></html>";
        }
        if (!path.startsWith("/open/user/") && !path.startsWith("/open/order/")) {
            return null;
        }
        if (user == null) {
            return 401;
        }
        Baiyuan.DeleteOrderResponse.Builder ack = Baiyuan.DeleteOrderResponse.newBuilder().setSuccess(true);
        switch (path) {
            case "/open/user/info/update":
                Baiyuan.UpdateUserInfoRequest update = Baiyuan.UpdateUserInfoRequest.parseFrom(body);
                user.info.setTime(update.getTime()).setHeadImg(update.getHeadImg()).setHasBirthday(update.getHasBirthday())
                        .setName(update.getName()).setGender(update.getGender());
                return ack.build();
            case "/open/user/logout":
                user.token = null;
                return ack.build();
            case "/open/user/destroy":
                users.remove(user.id);
                userByCode.remove(user.code);
                return ack.build();
            case "/open/order/list":
                return Baiyuan.OrderListResponse.newBuilder().addAllOrder(user.orders).build();
            case "/open/order/create":
                Baiyuan.Order order = Baiyuan.Order.parseFrom(body).toBuilder().setOrderId(++lastOrderId)
                        .setCreateTs(System.currentTimeMillis()).setStatus(1).build();
                user.orders.add(0, order);
                return order;
            case "/open/order/delete":
                long id = parseLong(query.get("id"), -1);
                for (Iterator<Baiyuan.Order> it = user.orders.iterator(); it.hasNext(); ) {
                    if (it.next().getOrderId() == id) {
                        it.remove();
                        return ack.build();
                    }
                }
                return ack.setSuccess(false).build();
        }
        return null;
    }

    /** The user whose live token is in header T and id in header U, or null. */
    private User authorized(HttpExchange exchange) {
        User user = users.get(exchange.getRequestHeaders().getFirst("U"));
        String token = exchange.getRequestHeaders().getFirst("T");
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    private Baiyuan.UserLoginResponse login(Baiyuan.UserLoginRequest request) {
        if (request.getCode().isEmpty()) {
            return Baiyuan.UserLoginResponse.getDefaultInstance();
        }
        User user = users.get(userByCode.get(request.getCode()));
        if (user == null) {
            user = new User();
            user.id = String.valueOf(++lastUserId);
            user.code = request.getCode();
            user.info.setUserId(user.id).setNickName("用户" + user.id);
            users.put(user.id, user);
            userByCode.put(user.code, user.id);
        }
        user.token = UUID.randomUUID().toString();
        return Baiyuan.UserLoginResponse.newBuilder().setUserInfo(user.info.setToken(user.token)).build();
    }

    private Baiyuan.PrayResponse pray(Baiyuan.PrayRequest request, User user) {
        // The nonce is a random fraction; signed-in users get 9-12, others 5-9.
        double nonce = Math.abs(Double.parseDouble(request.getNonce())) % 1;
        float rate = user != null ? (float) (9 + 3 * nonce) : (float) (5 + 4 * nonce);
        return Baiyuan.PrayResponse.newBuilder().setRate(rate).build();
    }

    private Baiyuan.FortuneResponse fortune(Map<String, String> query) {
        if (!query.containsKey("date")) {
            return Baiyuan.FortuneResponse.getDefaultInstance();
        }
        long birth = parseLong(query.get("date"), 0);
        int gender = parseInt(query.get("gender"), 0);
        Calendar day = startOf(System.currentTimeMillis(), Calendar.DAY_OF_MONTH);
        Calendar month = startOf(System.currentTimeMillis(), Calendar.MONTH);
        Calendar year = startOf(System.currentTimeMillis(), Calendar.YEAR);
        return Baiyuan.FortuneResponse.newBuilder().setData(Baiyuan.FortuneResult.newBuilder()
                .setUuid(mix(birth, gender))
                .setToday(period(birth, gender, day, Calendar.DAY_OF_MONTH))
                .setMonth(period(birth, gender, month, Calendar.MONTH))
                .setYear(period(birth, gender, year, Calendar.YEAR))).build();
    }

    private Baiyuan.Period period(long birth, int gender, Calendar start, int field) {
        int bits = bits(birth, gender, start.getTimeInMillis());
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);
        int summary = 45 + Integer.bitCount(bits & 0x3F) * 7 + (int) (mix(bits, 1) % 13);
        int career = score(bits, 2), wealth = score(bits, 3), love = score(bits, 4);
        String level = LEVELS[Math.min(4, Math.max(0, (summary - 40) / 12))];
        return Baiyuan.Period.newBuilder().setSymbol(bits).setName(name(bits))
                .setStartTime(start.getTimeInMillis()).setEndTime(end.getTimeInMillis() - 1)
                .setScore(Baiyuan.Score.newBuilder().setSummary(summary).setCareer(career).setWealth(wealth)
                        .setLove(love).setHealth(score(bits, 5)))
                .setContent(Baiyuan.Content.newBuilder().setJiXiong(level)
                        .setDesc("得「" + name(bits) + "」卦，变「" + name(changed(bits)) + "」卦，"
                                + Integer.bitCount(bits >> 6 & 0x3F) + "爻动。")
                        .setShortComment(name(bits) + "卦，" + level)
                        .setAdvice(advice(summary))
                        .setCareer(aspect("事业", career)).setTreasure(aspect("财运", wealth))
                        .setEmotion(aspect("感情", love))).build();
    }

    private Baiyuan.LiuYaoResponse liuYao(Baiyuan.LiuYaoRequest request) {
        Integer.parseInt(request.getGua()); // a gua that is no number is refused (400)
        long now = System.currentTimeMillis();
        // The end time is the reading's id, so it is kept unique.
        long id = Math.max(now, lastReadingId + 1);
        lastReadingId = id;
        readings.put(id, request);
        return Baiyuan.LiuYaoResponse.newBuilder().setStartTime(now).setEndTime(id)
                .setResult(Baiyuan.LiuYaoResult.getDefaultInstance()).build();
    }

    private Baiyuan.LiuYaoExplainResponse explain(long id) {
        Baiyuan.LiuYaoRequest request = readings.get(id);
        if (request == null) {
            return Baiyuan.LiuYaoExplainResponse.getDefaultInstance();
        }
        int bits = Integer.parseInt(request.getGua()) & 0xFFF;
        int moving = Integer.bitCount(bits >> 6 & 0x3F);
        String topic = request.getQTypeValue() == 1 ? "感情" : request.getQTypeValue() == 5 ? "学业"
                : request.getQTypeValue() == 9 ? "事业" : request.getQTypeValue() == 10 ? "运势" : "财运";
        String summary = "所问" + topic + "，本卦「" + name(bits) + "」，变卦「" + name(changed(bits)) + "」。"
                + (moving == 0 ? "六爻安静，以本卦断之，" : moving + "爻发动，以变卦为归，")
                + topic + TRENDS[Math.min(4, Integer.bitCount(changed(bits)) * 5 / 7)] + "。";
        return Baiyuan.LiuYaoExplainResponse.newBuilder().setExplain(Baiyuan.Explain.newBuilder()
                .setBenGua(Baiyuan.Gua.newBuilder().setName(name(bits)))
                .setChangeGua(Baiyuan.Gua.newBuilder().setName(name(changed(bits))))
                .setSummary(summary)).build();
    }

    private MessageLite heLuo(String kind, Map<String, String> query) {
        boolean valid = query.containsKey("date");
        long birth = parseLong(query.get("date"), 0);
        int gender = parseInt(query.get("gender"), 0);
        long now = System.currentTimeMillis();
        if ("month".equals(kind)) {
            Baiyuan.MonthFortuneResponse.Builder month = Baiyuan.MonthFortuneResponse.newBuilder().setSuccess(valid);
            if (valid) {
                int bits = bits(birth, gender, startOf(now, Calendar.MONTH).getTimeInMillis());
                month.setData(Baiyuan.FortuneReport.newBuilder().setHexagramBits(bits).setTitle(name(bits) + "卦")
                        .setSubtitle("本月得「" + name(bits) + "」卦，运势" + trend(bits, 1))
                        .setCareer(aspect("事业", score(bits, 2))).setWealth(aspect("财运", score(bits, 3)))
                        .setEmotion(aspect("感情", score(bits, 4))).setLuckAdvice(advice(score(bits, 1))));
            }
            return month.build();
        }
        if ("lifetime".equals(kind)) {
            boolean wealth = parseInt(query.get("type"), 0) == 1;
            String topic = wealth ? "财运" : "运势";
            Baiyuan.InnateFortuneResponse.Builder data = Baiyuan.InnateFortuneResponse.newBuilder().setValid(valid);
            if (valid) {
                int bits = bits(birth, gender, wealth ? 1 : 0);
                data.setIndex(bits).setSummary(text(bits, "先天" + topic, 1));
                for (int age = 0; age < 80; age += 10) {
                    int ageBits = bits(birth, gender, wealth ? 1000 + age : age);
                    data.addItems(Baiyuan.AgeFortuneItem.newBuilder().setHexagramBits(ageBits)
                            .setStartAge(age).setEndAge(age + 9).setText(text(ageBits, age + "岁起" + topic, age)));
                }
            }
            return Baiyuan.LifetimeFortuneResponse.newBuilder().setSuccess(valid).setData(data).build();
        }
        // year: the year then its twelve months; tenyear: ten years from this one
        boolean ten = "tenyear".equals(kind);
        List<Baiyuan.YearFortuneItem> items = new ArrayList<>();
        Calendar yearStart = startOf(now, Calendar.YEAR);
        for (int i = 0; valid && i < (ten ? 10 : 13); i++) {
            int field = ten || i == 0 ? Calendar.YEAR : Calendar.MONTH;
            Calendar start = (Calendar) yearStart.clone();
            start.add(field, ten ? i : Math.max(0, i - 1));
            Calendar end = (Calendar) start.clone();
            end.add(field, 1);
            int bits = bits(birth, gender, start.getTimeInMillis() + field);
            String when = field == Calendar.YEAR ? start.get(Calendar.YEAR) + "年" : (start.get(Calendar.MONTH) + 1) + "月";
            items.add(Baiyuan.YearFortuneItem.newBuilder().setHexagramBits(bits).setText(text(bits, when, i))
                    .setStartTime(start.getTimeInMillis()).setEndTime(end.getTimeInMillis() - 1).build());
        }
        if (ten) {
            return Baiyuan.TenYearFortuneResponse.newBuilder().addAllItems(items).build();
        }
        return Baiyuan.YearFortuneResponse.newBuilder().setSuccess(valid).addAllItems(items).build();
    }

    private static Baiyuan.HexagramText text(int bits, String when, long salt) {
        return Baiyuan.HexagramText.newBuilder().setTitle(name(bits) + "卦")
                .setSubtitle(when + "得「" + name(bits) + "」卦，" + trend(bits, salt)).build();
    }

    private static String config(String base, boolean test) {
        String v = test ? "test" : "192";
        String png = base + "/img/cache_bg.png";
        return "{\"version\":\"" + v + "\",\"key\":\"conf_" + v + "\",\"feedSum\":3,"
                + "\"splash\":" + item(base, "splash", test ? "今日运势（测试配置）" : "今日运势", "看看今天的运势", "qiyun://fortune", null) + ","
                + "\"popular\":[" + item(base, "popular_fortune", "每日运势", "今日宜忌", "qiyun://fortune", null) + ","
                + item(base, "popular_zengyun", "增运", "扫一扫增福运", "qiyun://zengyun", null) + "],"
                + "\"hot\":[" + item(base, "hot_month", "月运", "本月运势", "qiyun://heluo?type=1", null) + ","
                + item(base, "hot_treasure", "求财", "六爻问财", "qiyun://liuyao?type=3", null) + ","
                + item(base, "hot_compass", "罗盘", "吉神方位", "qiyun://compass?gods=31", null) + "],"
                + "\"otherHot\":[" + item(base, "other_year", "流年", "一年运程", "qiyun://heluo?type=0", null) + ","
                + item(base, "other_career", "问事业", "六爻问事业", "qiyun://liuyao?type=9", null) + "],"
                + "\"rise\":[" + item(base, "rise_fortune", "看运势", "福运+", "qiyun://fortune", "?type=运势") + ","
                + item(base, "rise_compass", "看罗盘", "福运+", "qiyun://compass?gods=31", "?type=方位") + "],"
                + "\"cs_page\":[{\"title\":\"推荐\",\"extra\":\"?type=banner\",\"list\":["
                + item(base, "cs_banner", "终身运势", "先天运势", "qiyun://heluo?type=3", null) + "]},"
                + "{\"title\":\"河洛\",\"extra\":\"?type=row\",\"list\":["
                + item(base, "cs_year", "流年", "一年运程", "qiyun://heluo?type=0", "?subType=single") + ","
                + item(base, "cs_month", "月运", "本月运势", "qiyun://heluo?type=1", "?subType=multi") + ","
                + item(base, "cs_ten", "十年大运", "十年运程", "qiyun://heluo?type=2", "?subType=multi") + ","
                + item(base, "cs_wealth", "终身财运", "先天财运", "qiyun://heluo?type=4", "?subType=multi") + "]},"
                + "{\"title\":\"六爻\",\"extra\":\"?type=grid\",\"list\":["
                + item(base, "cs_treasure", "求财", "", "qiyun://liuyao?type=3", null) + ","
                + item(base, "cs_career", "事业", "", "qiyun://liuyao?type=9", null) + ","
                + item(base, "cs_emotion", "感情", "", "qiyun://liuyao?type=1", null) + ","
                + item(base, "cs_study", "学业", "", "qiyun://liuyao?type=5", null) + ","
                + item(base, "cs_qi", "运势", "", "qiyun://liuyao?type=10", null) + "]}],"
                + "\"reward\":{\"1001\":3,\"1002\":3,\"1003\":5,\"1004\":8,\"1005\":8,\"2001\":3,\"2002\":3,"
                + "\"2003\":3,\"2004\":3,\"2005\":3},"
                + "\"schemaList\":[\"weixin://\",\"alipays://\"],"
                + "\"cacheList\":[{\"url\":\"" + png + "\",\"img\":\"" + md5(png(png.substring(base.length()).hashCode()))
                + "\",\"extra\":\"?mime=image/png&encoding=\"}]}";
    }

    private static String item(String base, String img, String title, String content, String url, String extra) {
        return "{\"img\":\"" + base + "/img/" + img + ".png\",\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"url\":\"" + url + "\"" + (extra == null ? "" : ",\"extra\":\"" + extra + "\"") + "}";
    }

    /** Ghost posts JSON: one post per day back from today, limit posts. */
    private static String feed(String base, int limit) {
        StringBuilder posts = new StringBuilder();
        Calendar day = startOf(System.currentTimeMillis(), Calendar.DAY_OF_MONTH);
        for (int i = 0; i < limit; i++) {
            String id = String.valueOf(day.getTimeInMillis() / DAY);
            String title = (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 "
                    + name(bits(day.getTimeInMillis(), 0, 0)) + "卦 · 每日一卦";
            posts.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"").append(title)
                    .append("\",\"m_url\":\"").append(base).append("/news/").append(id)
                    .append("\",\"feature_image\":\"").append(base).append("/img/news_").append(id).append(".png\"}");
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return "{\"posts\":[" + posts + "]}";
    }

    // ---- derivations

    private static int bits(long birth, int gender, long salt) {
        return (int) (mix(birth, gender, salt) & 0xFFF);
    }

    /** Bit n+6 marks line bit n as moving; the changed hexagram flips the moving lines. */
    private static int changed(int bits) {
        return (bits ^ (bits >> 6)) & 0x3F;
    }

    private static String name(int bits) {
        // bits 3-5 are the lower trigram (bit 5 the bottom line), bits 0-2 the upper, as in Hexagram
        return NAMES[bits & 7][(bits >> 3) & 7];
    }

    private static int score(int bits, int aspect) {
        return 40 + (int) (mix(bits, aspect) % 60);
    }

    private static String trend(int bits, long salt) {
        return TRENDS[(int) (mix(bits, salt) % TRENDS.length)];
    }

    private static String aspect(String topic, int score) {
        return topic + score + "分，" + TRENDS[Math.min(4, (score - 40) / 12)] + "。";
    }

    private static String advice(int score) {
        return score >= 76 ? "宜主动出击，把握良机。" : score >= 60 ? "宜守成，稳中求进。" : "宜静不宜动，多听少言。";
    }

    private static long mix(long... parts) {
        long h = 0x9E3779B97F4A7C15L;
        for (long part : parts) {
            h = (h ^ part) * 0xBF58476D1CE4E5B9L;
            h ^= h >>> 31;
        }
        return h & Long.MAX_VALUE;
    }

    private static Calendar startOf(long time, int field) {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (field != Calendar.DAY_OF_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return calendar;
    }

    /** A 16x16 PNG of one colour taken from seed. */
    private static byte[] png(int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(0x60 + (seed >> 16 & 0x7F));
                    raw.write(0x60 + (seed >> 8 & 0x7F));
                    raw.write(0x60 + (seed & 0x7F));
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[2048];
            byte[] data = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", data);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP helpers

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int parseInt(String value, int fallback) {
        return (int) parseLong(value, fallback);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
