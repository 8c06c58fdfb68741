package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reading: article, video and gallery details, read rewards, favourites and reports, and the web pages
 * of the articles (/web/article/<id>) and of the coupons (/web/coupon). The reading settings (reward
 * coins and times, the detail pages' picture ad, which videos play in a web page, the coupons) are the
 * "reading" section of data.json.
 */
public class ReadingRoutes {

    /** One report of content. */
    public static class Report {
        public String uid;
        public String objectId;
        public String pageType;
        public String reportType;
        public String reason;
    }

    private static final Map<BackendServer, ReadingRoutes> BY_SERVER = new WeakHashMap<BackendServer, ReadingRoutes>();

    /** favourite article ids by uid, in the order added */
    final Map<String, Set<String>> favourites = new LinkedHashMap<String, Set<String>>();
    /** reports in the order received */
    final List<Report> reports = new ArrayList<Report>();
    /** detail views by article id */
    final Map<String, Integer> views = new LinkedHashMap<String, Integer>();
    /** push-article rewards given today, by uid: "yyyyMMdd:count" */
    final Map<String, String> pushRewards = new LinkedHashMap<String, String>();

    /** The reading state of a running stand-in. */
    public static ReadingRoutes of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    public Set<String> favourites(String uid) {
        Set<String> set = favourites.get(uid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            favourites.put(uid, set);
        }
        return set;
    }

    public List<Report> reports() {
        return reports;
    }

    static void register(final BackendServer server) {
        final ReadingRoutes reading = new ReadingRoutes();
        BY_SERVER.put(server, reading);
        final Data data = server.data;
        final JsonObject settings = data.object("reading");

        server.route("/news/newArcDetail", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                JsonObject item = news(data, req.param("articleId"));
                ServerState.Account a = req.account();
                reading.viewed(item);
                JsonObject c = share(server, req, item);
                c.addProperty("articleType", str(item, "articleType"));
                if (item.has("articleUrl")) {
                    c.addProperty("articleUrl", req.abs(str(item, "articleUrl")));
                }
                c.addProperty("articleContent", articleHtml(req, item));
                c.addProperty("authorName", str(item, "authorName"));
                c.addProperty("authorHeadPic", req.abs(str(item, "authorHeadPic")));
                c.addProperty("shareReward", settings.get("shareReward").getAsString());
                c.addProperty("isReward", a != null && a.readsLeft > 0 ? "1" : "0");
                c.addProperty("readRewardTime", settings.get("readRewardTime").getAsString());
                c.addProperty("rewardScrollRatio", settings.get("rewardScrollRatio").getAsString());
                // not shown whole: the app asks the page for its height and folds a long one
                c.addProperty("showAll", "0");
                c.add("aboutList", related(req, data, item, settings.get("relatedCount").getAsInt(), false));
                c.add("picAdList", req.absolutize(settings.get("picAdList")));
                // the ads above and below the article: the feed's loop ad and its positioned ads (feedAds)
                JsonArray top = new JsonArray();
                top.add(req.absolutize(data.object("feedAds").get("circleAdConfig")));
                c.add("topAdInfo", top);
                c.add("adList", req.absolutize(data.object("feedAds").get("adConfig")));
                return c;
            }
        });

        server.route("/web/article/", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                JsonObject item = news(data, req.path.substring(req.path.lastIndexOf('/') + 1));
                // the page shows the whole article: it tells the app so, which starts the read timer's scrolling
                return BackendServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                        + "<title>" + str(item, "articleTitle") + "</title></head><body>"
                        + articleHtml(req, item)
                        + "<script>window.$=function(s){return document.querySelectorAll(s);};"
                        + "if(window.imagelistner&&window.imagelistner.exspand){window.imagelistner.exspand();}</script>"
                        + "</body></html>");
            }
        });

        server.route("/web/coupon", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                // the coupon page (start-up config couponUrl): a tap opens the item through the app's trade SDK
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>省钱帮</title>"
                        + "</head><body>");
                for (JsonElement e : settings.getAsJsonArray("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    html.append("<p onclick=\"window.weblistner.toTaobaoId('").append(str(c, "itemId")).append("')\">")
                            .append("<img style=\"width:30%\" src=\"").append(req.abs(str(c, "thumb"))).append("\"> ")
                            .append(str(c, "title")).append("</p>");
                }
                return BackendServer.html(html.append("</body></html>").toString());
            }
        });

        server.route("/taskcenter/getReadReward", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String type = req.param("type");
                int gold = 0;
                if ("1".equals(type)) {
                    // reading a pushed article: a few a day
                    String today = ServerState.today();
                    String given = reading.pushRewards.get(a.uid);
                    int count = given != null && given.startsWith(today + ":")
                            ? Integer.parseInt(given.substring(today.length() + 1)) : 0;
                    if (count < settings.get("pushRewardsPerDay").getAsInt()) {
                        reading.pushRewards.put(a.uid, today + ":" + (count + 1));
                        gold = settings.get("pushRewardGold").getAsInt();
                    }
                } else if ("0".equals(type) || "2".equals(type)) {
                    // reading an article or watching a video: one of the rewarded reads left
                    if (a.readsLeft > 0) {
                        a.readsLeft--;
                        gold = settings.get("readRewardGold").getAsInt();
                    }
                } else {
                    throw new BackendServer.Fail("-1", "参数错误");
                }
                a.gold += gold;
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("isGetTask", gold > 0 ? "1" : "0");
                t.put("rewardGold", String.valueOf(gold));
                t.put("cash", ServerState.yuan(a.cashFen));
                t.put("gold", String.valueOf(a.gold));
                return t;
            }
        });

        server.route("/news/galleryDetail", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                JsonObject item = news(data, req.param("articleId"));
                if (!"2".equals(str(item, "articleType"))) {
                    throw new BackendServer.Fail("-1", "图集不存在");
                }
                ServerState.Account a = req.account();
                reading.viewed(item);
                JsonObject g = share(server, req, item);
                g.addProperty("authorHeadPic", req.abs(str(item, "authorHeadPic")));
                g.addProperty("isCollect", a != null && reading.favourites(a.uid).contains(str(item, "articleId")) ? "1" : "0");
                // the next gallery in the data file, after the last one the first
                List<JsonObject> galleries = ofType(data, "2");
                int at = indexOf(galleries, item);
                g.addProperty("nextArticleId", galleries.size() > 1
                        ? str(galleries.get((at + 1) % galleries.size()), "articleId") : "");
                g.add("galleryList", req.absolutize(item.get("galleryList")));
                return g;
            }
        });

        server.route("/news/galleryList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                JsonObject item = news(data, req.param("articleId"));
                JsonArray list = new JsonArray();
                for (JsonObject other : ofType(data, "2")) {
                    if (!str(other, "articleId").equals(str(item, "articleId"))) {
                        JsonObject r = new JsonObject();
                        r.addProperty("articleId", str(other, "articleId"));
                        r.addProperty("articleTitle", str(other, "articleTitle"));
                        r.add("articleThumb", req.absolutize(other.get("articleThumb")));
                        list.add(r);
                    }
                }
                return list;
            }
        });

        server.route("/news/videoDetail", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                JsonObject item = news(data, req.param("articleId"));
                if (!"3".equals(str(item, "articleType"))) {
                    throw new BackendServer.Fail("-1", "视频不存在");
                }
                ServerState.Account a = req.account();
                String id = str(item, "articleId");
                JsonObject v = share(server, req, item);
                v.addProperty("articleTitle", str(item, "articleTitle"));
                v.addProperty("articleTime", time(item));
                v.addProperty("clickNum", reading.viewed(item) + "次播放");
                v.addProperty("shareReward", settings.get("shareReward").getAsString());
                v.addProperty("plotImg", req.abs(item.getAsJsonArray("articleThumb").get(0).getAsString()));
                String video = req.abs(str(item, "videoUrl"));
                if (contains(settings.getAsJsonArray("webPlayedVideos"), id)) {
                    // played in a web page
                    v.addProperty("urlStatus", "1");
                    v.addProperty("videoUrl", video);
                } else {
                    // played by the app's player
                    v.addProperty("urlStatus", "3");
                    v.addProperty("videoCurl", video);
                }
                v.addProperty("isCollect", a != null && reading.favourites(a.uid).contains(id) ? "1" : "0");
                v.addProperty("isReward", a != null && a.readsLeft > 0 ? "1" : "0");
                v.addProperty("readRewardTime", settings.get("readRewardTime").getAsInt());
                v.add("relatedVideo", related(req, data, item, settings.get("relatedCount").getAsInt(), true));
                return v;
            }
        });

        server.route("/my/addFavorite", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                JsonObject item = news(data, req.param("articleId"));
                reading.favourites(a.uid).add(str(item, "articleId"));
                return null;
            }
        });

        server.route("/my/delFavorites", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                if (!reading.favourites(a.uid).remove(req.param("articleId"))) {
                    throw new BackendServer.Fail("-1", "未收藏该文章");
                }
                return null;
            }
        });

        server.route("/comment/report", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                if (req.param("objectId").isEmpty() || req.param("reason").isEmpty()) {
                    throw new BackendServer.Fail("-1", "举报内容不完整");
                }
                ServerState.Account a = req.account();
                Report r = new Report();
                r.uid = a == null ? "" : a.uid;
                r.objectId = req.param("objectId");
                r.pageType = req.param("pageType");
                r.reportType = req.param("reportType");
                r.reason = req.param("reason");
                reading.reports.add(r);
                return null;
            }
        });
    }

    /** Counts a view of the item's detail; returns the views so far. */
    int viewed(JsonObject item) {
        String id = str(item, "articleId");
        Integer n = views.get(id);
        views.put(id, n == null ? 1 : n + 1);
        return views.get(id);
    }

    static JsonObject news(Data data, String id) throws BackendServer.Fail {
        JsonObject item = data.news(id);
        if (item == null) {
            throw new BackendServer.Fail("-1", "内容不存在或已删除");
        }
        return item;
    }

    /** The share fields (ShareBean) of a news item, with its comment count. */
    static JsonObject share(BackendServer server, BackendServer.Req req, JsonObject item) {
        JsonObject s = new JsonObject();
        s.addProperty("commentNum", String.valueOf(CommentRoutes.of(server).commentCount(str(item, "articleId"))));
        s.addProperty("articleId", str(item, "articleId"));
        s.addProperty("shareType", str(item, "articleType"));
        s.addProperty("shareTitle", str(item, "articleTitle"));
        s.addProperty("shareSummary", str(item, "authorName"));
        s.addProperty("shareImg", req.abs(item.getAsJsonArray("articleThumb").get(0).getAsString()));
        s.addProperty("shareUrl", req.abs("/web/article/" + str(item, "articleId")));
        s.addProperty("shareWxurl", req.abs("/web/article/" + str(item, "articleId")));
        return s;
    }

    /**
     * The article's body as the detail pages show it: title, author, text and its pictures; a tap on a
     * picture opens the pictures full screen through the app (openImage, the urls joined by "。").
     */
    static String articleHtml(BackendServer.Req req, JsonObject item) {
        StringBuilder urls = new StringBuilder();
        JsonArray thumbs = item.has("galleryList") ? new JsonArray() : item.getAsJsonArray("articleThumb");
        for (JsonElement t : thumbs) {
            urls.append(urls.length() == 0 ? "" : "。").append(req.abs(t.getAsString()));
        }
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"art-det\"><h2>").append(str(item, "articleTitle")).append("</h2>")
                .append("<p>").append(str(item, "authorName")).append(" ").append(time(item)).append("</p>")
                .append(str(item, "articleContent"));
        for (int i = 0; i < thumbs.size(); i++) {
            String url = req.abs(thumbs.get(i).getAsString());
            html.append("<p><img style=\"width:100%\" src=\"").append(url).append("\" data-original=\"").append(url)
                    .append("\" onclick=\"window.imagelistner.openImage('").append(urls).append("','").append(i)
                    .append("')\"></p>");
        }
        return html.append("</div>").toString();
    }

    /** Other items that share a channel with this one: videos for a video, else articles and galleries. */
    static JsonArray related(BackendServer.Req req, Data data, JsonObject item, int max, boolean videos) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.array("news")) {
            JsonObject other = e.getAsJsonObject();
            if (list.size() >= max || str(other, "articleId").equals(str(item, "articleId"))
                    || "3".equals(str(other, "articleType")) != videos
                    || !shareChannel(item.getAsJsonArray("channels"), other.getAsJsonArray("channels"))) {
                continue;
            }
            JsonObject n = new JsonObject();
            n.addProperty("articleId", str(other, "articleId"));
            n.addProperty("articleType", str(other, "articleType"));
            n.addProperty("articleTitle", str(other, "articleTitle"));
            n.add("articleThumb", req.absolutize(other.get("articleThumb")));
            n.addProperty("articleTime", time(other));
            if (other.has("videoUrl")) {
                n.addProperty("videoCurl", req.abs(str(other, "videoUrl")));
            }
            list.add(n);
        }
        return list;
    }

    static List<JsonObject> ofType(Data data, String type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.array("news")) {
            if (type.equals(str(e.getAsJsonObject(), "articleType"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static int indexOf(List<JsonObject> items, JsonObject item) {
        for (int i = 0; i < items.size(); i++) {
            if (str(items.get(i), "articleId").equals(str(item, "articleId"))) {
                return i;
            }
        }
        return -1;
    }

    static boolean shareChannel(JsonArray a, JsonArray b) {
        for (JsonElement x : a) {
            if (contains(b, x.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement x : array) {
            if (x.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String time(JsonObject item) {
        int hours = item.get("publishHoursAgo").getAsInt();
        return hours < 24 ? hours + "小时前" : hours / 24 + "天前";
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
