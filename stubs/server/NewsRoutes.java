package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * News tab: the feed by channel, the 24-hour hot news, search, the treasure chest and the exit dialog's news.
 * Each news item of data.json was published its publishHoursAgo before the request; the section "newsTab"
 * holds the page size, the carousels, the exit dialog's ad and the chest's interval and reward.
 */
class NewsRoutes {

    /** Per search word: how often it was searched and found something. */
    private final Map<String, Integer> searchCounts = new HashMap<String, Integer>();
    /** Per uid: when the chest opens next (seconds); absent = open now. */
    private final Map<String, Long> chestOpensAt = new HashMap<String, Long>();

    private final Data data;

    private NewsRoutes(Data data) {
        this.data = data;
    }

    static void register(final BackendServer server) {
        final NewsRoutes news = new NewsRoutes(server.data);

        server.route("/news/newsList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return news.newsList(req);
            }
        });

        server.route("/news/importantNews", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return news.importantNews(req);
            }
        });

        server.route("/news/hotWords", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return news.hotWords();
            }
        });

        server.route("/news/newsSearch", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return news.search(req);
            }
        });

        server.route("/taskcenter/treasureBox", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return news.treasureBox(req, req.user());
            }
        });

        server.route("/news/outAppNews", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return news.outAppNews(req);
            }
        });
    }

    /**
     * A page of the channel (type): page N (mark 0) is the N-th pageSize items of the channel, newest first; new
     * items at the top (mark 1) are the channel's last pageSize items, so pages stay as they are. Each reply
     * carries the feed's ad configs (data.json's feedAds); the first page also the channel's carousel.
     */
    private Map<String, Object> newsList(BackendServer.Req req) {
        String channel = req.param("type");
        boolean pullDown = "1".equals(req.param("mark"));
        boolean firstPage = "1".equals(req.param("page")) && !pullDown;
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : newestFirst()) {
            if (inChannel(item, channel)) {
                items.add(item);
            }
        }
        int size = settings().get("pageSize").getAsInt();
        int from = pullDown ? Math.max(0, items.size() - size)
                : Math.min(items.size(), (Math.max(1, parseInt(req.param("page"), 1)) - 1) * size);
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("newsList", entities(req, items.subList(from, Math.min(items.size(), from + size))));
        for (Map.Entry<String, JsonElement> ads : data.object("feedAds").entrySet()) {
            list.put(ads.getKey(), req.absolutize(ads.getValue()));
        }
        if (firstPage && settings().getAsJsonObject("carousel").has(channel)) {
            List<JsonObject> carousel = new ArrayList<JsonObject>();
            for (JsonElement id : settings().getAsJsonObject("carousel").getAsJsonArray(channel)) {
                carousel.add(data.news(id.getAsString()));
            }
            list.put("carouselList", entities(req, carousel));
        }
        return list;
    }

    /** The items published today and yesterday (server time), newest first, each day under its title row. */
    private Map<String, Object> importantNews(BackendServer.Req req) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long todayStart = midnight.getTimeInMillis();
        long yesterdayStart = todayStart - 24 * 3600 * 1000L;
        List<JsonObject> today = new ArrayList<JsonObject>();
        List<JsonObject> yesterday = new ArrayList<JsonObject>();
        for (JsonObject item : newestFirst()) {
            long published = publishedAt(item);
            if (published >= todayStart) {
                today.add(item);
            } else if (published >= yesterdayStart) {
                yesterday.add(item);
            }
        }
        Map<String, Object> hot = new LinkedHashMap<String, Object>();
        hot.put("todayList", titled("今天", entities(req, today)));
        hot.put("yesterdayList", titled("昨天", entities(req, yesterday)));
        return hot;
    }

    /** The hot words of data.json, the most searched first. */
    private Map<String, Object> hotWords() {
        List<String> words = new ArrayList<String>();
        for (JsonElement w : data.array("hotWords")) {
            words.add(w.getAsString());
        }
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return count(b) - count(a);
            }
        });
        Map<String, Object> hot = new LinkedHashMap<String, Object>();
        hot.put("hotWordsList", words);
        return hot;
    }

    private int count(String word) {
        Integer n = searchCounts.get(word);
        return n == null ? 0 : n;
    }

    /** The items whose title holds the keywords (any case), newest first, a page at a time; none for no keywords. */
    private Map<String, Object> search(BackendServer.Req req) {
        String keywords = req.param("keywords").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (!keywords.isEmpty()) {
            for (JsonObject item : newestFirst()) {
                if (item.get("articleTitle").getAsString().toLowerCase().contains(keywords)) {
                    found.add(item);
                }
            }
        }
        int size = settings().get("searchPageSize").getAsInt();
        int page = Math.max(1, parseInt(req.param("page"), 1));
        if (page == 1 && !found.isEmpty()) {
            searchCounts.put(keywords, count(keywords) + 1);
        }
        List<JsonObject> slice = found.subList(Math.min(found.size(), (page - 1) * size),
                Math.min(found.size(), page * size));
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("newsList", entities(req, slice));
        return list;
    }

    /**
     * The chest of the caller: type "" or "1" tells when it opens next; "2" opens it if its time has come,
     * adding the reward to the account's coins and starting the next interval.
     */
    private Map<String, Object> treasureBox(BackendServer.Req req, ServerState.Account a) throws BackendServer.Fail {
        JsonObject chest = settings().getAsJsonObject("treasureBox");
        long now = System.currentTimeMillis() / 1000;
        Long opensAt = chestOpensAt.get(a.uid);
        Map<String, Object> box = new LinkedHashMap<String, Object>();
        if ("2".equals(req.param("type"))) {
            if (opensAt != null && now < opensAt) {
                throw new BackendServer.Fail("-1", "宝箱还未到开启时间");
            }
            int reward = chest.get("reward").getAsInt();
            a.gold += reward;
            opensAt = now + chest.get("intervalSeconds").getAsLong();
            chestOpensAt.put(a.uid, opensAt);
            box.put("militarPay", String.valueOf(reward));
            box.put("gold", String.valueOf(a.gold));
            box.put("cash", ServerState.yuan(a.cashFen));
            box.put("shareDesc", chest.get("shareDesc").getAsString());
            box.put("shareBtn", chest.get("shareBtn").getAsString());
            List<JsonElement> shares = new ArrayList<JsonElement>();
            for (String type : new String[]{"1", "2", "3"}) {
                JsonObject share = req.absolutize(chest.getAsJsonObject("share")).getAsJsonObject();
                share.addProperty("type", type);
                shares.add(share);
            }
            box.put("shareList", shares);
        }
        box.put("curTime", String.valueOf(now));
        box.put("nextOpenTime", String.valueOf(opensAt == null ? now : opensAt));
        return box;
    }

    /** The newest items for the exit dialog, with the ad it shows between them. */
    private Map<String, Object> outAppNews(BackendServer.Req req) {
        List<JsonObject> items = newestFirst();
        int count = Math.min(items.size(), settings().get("exitNewsCount").getAsInt());
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("newsList", entities(req, items.subList(0, count)));
        list.put("circleAdConfig", req.absolutize(settings().get("exitAd")));
        return list;
    }

    private JsonObject settings() {
        return data.object("newsTab");
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : data.array("news")) {
            items.add(e.getAsJsonObject());
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("publishHoursAgo").getAsInt() - b.get("publishHoursAgo").getAsInt();
            }
        });
        return items;
    }

    private static boolean inChannel(JsonObject item, String channel) {
        for (JsonElement c : item.getAsJsonArray("channels")) {
            if (c.getAsString().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    private static String id(JsonObject item) {
        return item.get("articleId").getAsString();
    }

    private static long publishedAt(JsonObject item) {
        return System.currentTimeMillis() - item.get("publishHoursAgo").getAsLong() * 3600 * 1000L;
    }

    /** The items as the app's NewsEntity reads them. */
    private static List<JsonObject> entities(BackendServer.Req req, List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            JsonObject e = new JsonObject();
            e.addProperty("articleId", id(item));
            e.addProperty("articleType", item.get("articleType").getAsString());
            e.addProperty("articleTitle", item.get("articleTitle").getAsString());
            e.add("articleThumb", req.absolutize(item.get("articleThumb")));
            e.addProperty("articleAttr", "0");
            e.addProperty("articleTime", timeText(item.get("publishHoursAgo").getAsInt(), publishedAt(item)));
            if (item.has("videoUrl")) {
                e.addProperty("videoUrl", req.abs(item.get("videoUrl").getAsString()));
                e.addProperty("urlStatus", "1");
            }
            list.add(e);
        }
        return list;
    }

    /** A day's items under a title row (id "-1" with the day as its slogan); none without items. */
    private static List<JsonObject> titled(String day, List<JsonObject> items) {
        if (!items.isEmpty()) {
            JsonObject title = new JsonObject();
            title.addProperty("articleId", "-1");
            title.addProperty("slogan", day);
            items.add(0, title);
        }
        return items;
    }

    private static String timeText(int hoursAgo, long publishedAt) {
        if (hoursAgo < 1) {
            return "刚刚";
        }
        if (hoursAgo < 24) {
            return hoursAgo + "小时前";
        }
        return new SimpleDateFormat("M月d日").format(new Date(publishedAt));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
