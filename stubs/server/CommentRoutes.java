package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Comments and social: comment lists, posting, threads, likes, blocks and follows. Keeps the comments
 * (with their replies and likes), each user's blocked users and each user's followed users; every list
 * is computed from them.
 */
class CommentRoutes {

    static final int PAGE_SIZE = 10;
    /** likers, followed users and blocked users per page */
    static final int USER_PAGE_SIZE = 20;
    /** a comment with at least this many likes is a hot comment; the first page carries at most HOT_MAX */
    static final int HOT_MIN_PRAISES = 2;
    static final int HOT_MAX = 3;
    /** likers shown in a thread's header */
    static final int THREAD_PRAISERS = 10;

    /** A comment on an article, or a reply to a comment (parentId not "0"). */
    static class Comment {
        String id;
        String articleId;
        String parentId;
        String uid;
        String content;
        long time;
        /** who liked it, oldest first: account uids, or "device:" + deviceId for a logged-out liker */
        final List<String> praisers = new ArrayList<String>();
    }

    private static final Map<BackendServer, CommentRoutes> INSTANCES = new WeakHashMap<BackendServer, CommentRoutes>();

    final ServerState state;
    final Data data;
    /** in posting order */
    final List<Comment> comments = new ArrayList<Comment>();
    /** uid -> blocked uids, in blocking order */
    final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
    /** uid -> followed uids, in following order */
    final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private int nextId = 1;

    private CommentRoutes(BackendServer server) {
        state = server.state;
        data = server.data;
    }

    /** The comment state of a server, e.g. for an article's comment count. */
    static synchronized CommentRoutes of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** Top-level comments of an article (called, like the routes, under the server state's lock). */
    int commentCount(String articleId) {
        return topLevel(articleId).size();
    }

    static void register(final BackendServer server) {
        final CommentRoutes c = new CommentRoutes(server);
        synchronized (CommentRoutes.class) {
            INSTANCES.put(server, c);
        }

        server.route("/comment/newCmtList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.commentList(req);
            }
        });
        server.route("/comment/publishComment", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.publish(req);
            }
        });
        server.route("/comment/commentDetail", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.detail(req);
            }
        });
        server.route("/comment/praise", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.praise(req);
            }
        });
        server.route("/comment/praiseList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.praiseList(req);
            }
        });
        server.route("/my/operateBlack", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.operateBlack(req);
            }
        });
        server.route("/my/blackList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account me = req.user();
                List<String> uids = new ArrayList<String>(c.set(c.blocks, me.uid));
                // the blacklist screen asks page by page; without a page the whole list (BlacklistHelper)
                return c.users(req, me, req.param("page").isEmpty() ? uids : page(uids, req, USER_PAGE_SIZE));
            }
        });
        server.route("/my/follow", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return c.follow(req);
            }
        });
        server.route("/my/myAttention", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account me = req.user();
                List<String> uids = page(new ArrayList<String>(c.set(c.follows, me.uid)), req, USER_PAGE_SIZE);
                return c.users(req, me, uids);
            }
        });
    }

    /** Page 1 carries the hot comments; every page carries PAGE_SIZE of the newest comments. */
    private Map<String, Object> commentList(BackendServer.Req req) throws BackendServer.Fail {
        String articleId = req.param("articleId");
        article(articleId);
        List<Comment> newest = topLevel(articleId);
        List<Comment> hot = new ArrayList<Comment>();
        if (pageNumber(req) == 1) {
            for (Comment cm : newest) {
                if (cm.praisers.size() >= HOT_MIN_PRAISES) {
                    hot.add(cm);
                }
            }
            // most liked first; equal likes keep newest first (the sort is stable)
            Collections.sort(hot, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    return b.praisers.size() - a.praisers.size();
                }
            });
            hot = hot.subList(0, Math.min(HOT_MAX, hot.size()));
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("hotCmtList", json(req, hot));
        list.put("normalCmtList", json(req, page(newest, req, PAGE_SIZE)));
        return list;
    }

    private JsonObject publish(BackendServer.Req req) throws BackendServer.Fail {
        ServerState.Account me = req.user();
        String articleId = req.param("articleId");
        article(articleId);
        String content = req.param("content").trim();
        if (content.isEmpty()) {
            throw new BackendServer.Fail("-1", "评论内容不能为空");
        }
        String parentId = req.param("parentCmtId");
        if (parentId.isEmpty()) {
            parentId = "0";
        }
        if (!"0".equals(parentId)) {
            Comment parent = comment(parentId);
            if (!parent.articleId.equals(articleId)) {
                throw new BackendServer.Fail("-1", "评论不存在");
            }
        }
        Comment cm = new Comment();
        cm.id = String.valueOf(nextId++);
        cm.articleId = articleId;
        cm.parentId = parentId;
        cm.uid = me.uid;
        cm.content = content;
        cm.time = System.currentTimeMillis();
        comments.add(cm);
        return json(req, cm);
    }

    /** A comment with its article, its latest likers and a page of its replies (newest first). */
    private JsonObject detail(BackendServer.Req req) throws BackendServer.Fail {
        Comment cm = comment(req.param("commentId"));
        JsonObject news = article(cm.articleId);
        JsonObject d = json(req, cm);
        List<String> likers = new ArrayList<String>();
        for (int i = cm.praisers.size() - 1; i >= 0 && likers.size() < THREAD_PRAISERS; i--) {
            if (state.byUid(cm.praisers.get(i)) != null) {
                likers.add(cm.praisers.get(i));
            }
        }
        d.add("praiseList", praisers(req, likers));
        List<Comment> replies = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).parentId.equals(cm.id)) {
                replies.add(comments.get(i));
            }
        }
        d.add("childList", json(req, page(replies, req, PAGE_SIZE)));
        String type = news.get("articleType").getAsString();
        d.addProperty("newsId", cm.articleId);
        d.addProperty("articleType", type);
        d.addProperty("commentTypeName", "2".equals(type) ? "图集" : "3".equals(type) ? "视频" : "资讯");
        d.addProperty("articleTitle", news.get("articleTitle").getAsString());
        d.add("articleThumb", req.absolutize(news.get("articleThumb")));
        return d;
    }

    /** One like per account, or per device for a logged-out user. */
    private Map<String, Object> praise(BackendServer.Req req) throws BackendServer.Fail {
        Comment cm = comment(req.param("commentId"));
        ServerState.Account me = req.account();
        String praiser = me != null ? me.uid : req.param("deviceId").isEmpty() ? null : "device:" + req.param("deviceId");
        if (praiser == null) {
            throw new BackendServer.Fail("-100", "请先登录");
        }
        if (cm.praisers.contains(praiser)) {
            throw new BackendServer.Fail("-1", "您已经赞过");
        }
        cm.praisers.add(praiser);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("praiseNum", String.valueOf(cm.praisers.size()));
        return r;
    }

    /** The accounts that liked a comment, newest first; the notice counts the logged-out likers. */
    private Map<String, Object> praiseList(BackendServer.Req req) throws BackendServer.Fail {
        Comment cm = comment(req.param("commentId"));
        List<String> likers = new ArrayList<String>();
        int guests = 0;
        for (int i = cm.praisers.size() - 1; i >= 0; i--) {
            if (state.byUid(cm.praisers.get(i)) != null) {
                likers.add(cm.praisers.get(i));
            } else {
                guests++;
            }
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("notice", guests > 0 ? "另有" + guests + "位未登录的用户赞过" : "");
        r.put("praiseList", praisers(req, page(likers, req, USER_PAGE_SIZE)));
        return r;
    }

    /** operateType 1 blocks blackUid, 0 unblocks. */
    private Map<String, Object> operateBlack(BackendServer.Req req) throws BackendServer.Fail {
        ServerState.Account me = req.user();
        ServerState.Account other = other(me, req.param("blackUid"), "不能拉黑自己");
        if ("1".equals(req.param("operateType"))) {
            set(blocks, me.uid).add(other.uid);
        } else {
            set(blocks, me.uid).remove(other.uid);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** type 1 follows toUid, 2 unfollows; the reply carries the new status. */
    private Map<String, Object> follow(BackendServer.Req req) throws BackendServer.Fail {
        ServerState.Account me = req.user();
        ServerState.Account other = other(me, req.param("toUid"), "不能关注自己");
        String type = req.param("type");
        if ("1".equals(type)) {
            set(follows, me.uid).add(other.uid);
        } else if ("2".equals(type)) {
            set(follows, me.uid).remove(other.uid);
        } else {
            throw new BackendServer.Fail("-1", "参数错误");
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", followStatus(me.uid, other.uid));
        return r;
    }

    /** "0" not followed, "1" followed, "2" followed both ways. */
    private String followStatus(String uid, String other) {
        if (!set(follows, uid).contains(other)) {
            return "0";
        }
        return set(follows, other).contains(uid) ? "2" : "1";
    }

    /** The users as the app's AttentionAndFansBean reads them, seen by me. */
    private JsonArray users(BackendServer.Req req, ServerState.Account me, List<String> uids) {
        JsonArray list = new JsonArray();
        for (String uid : uids) {
            ServerState.Account a = state.byUid(uid);
            if (a == null) {
                continue;
            }
            JsonObject u = new JsonObject();
            u.addProperty("uid", a.uid);
            u.addProperty("nickName", a.nickName);
            u.addProperty("headPic", req.abs(a.headPic));
            u.addProperty("signature", a.signature);
            u.addProperty("isAuthor", "0");
            u.addProperty("status", followStatus(me.uid, a.uid));
            u.addProperty("inBlacklist", set(blocks, me.uid).contains(a.uid));
            list.add(u);
        }
        return list;
    }

    private JsonArray praisers(BackendServer.Req req, List<String> uids) {
        JsonArray list = new JsonArray();
        for (String uid : uids) {
            ServerState.Account a = state.byUid(uid);
            JsonObject p = new JsonObject();
            p.addProperty("uid", a.uid);
            p.addProperty("nickName", a.nickName);
            p.addProperty("headPic", req.abs(a.headPic));
            list.add(p);
        }
        return list;
    }

    /** A comment as the app's NewsComment / NormalComment reads it. */
    private JsonObject json(BackendServer.Req req, Comment cm) {
        ServerState.Account a = state.byUid(cm.uid);
        int level = 1 + a.gold / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("id", cm.id);
        o.addProperty("uid", cm.uid);
        o.addProperty("articleId", cm.articleId);
        o.addProperty("nickName", a.nickName);
        o.addProperty("headPic", req.abs(a.headPic));
        o.addProperty("rankName", "LV" + level);
        o.addProperty("rankIcon", req.abs("/img/f5a623_16_16.png"));
        o.addProperty("content", cm.content);
        o.addProperty("publishTime", timeText(cm.time));
        o.addProperty("praiseNum", String.valueOf(cm.praisers.size()));
        return o;
    }

    private JsonArray json(BackendServer.Req req, List<Comment> list) {
        JsonArray a = new JsonArray();
        for (Comment cm : list) {
            a.add(json(req, cm));
        }
        return a;
    }

    static String timeText(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /** Top-level comments of the article, newest first. */
    private List<Comment> topLevel(String articleId) {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment cm = comments.get(i);
            if (cm.articleId.equals(articleId) && "0".equals(cm.parentId)) {
                list.add(cm);
            }
        }
        return list;
    }

    private JsonObject article(String articleId) throws BackendServer.Fail {
        JsonObject news = articleId.isEmpty() ? null : data.news(articleId);
        if (news == null) {
            throw new BackendServer.Fail("-1", "文章不存在");
        }
        return news;
    }

    private Comment comment(String id) throws BackendServer.Fail {
        for (Comment cm : comments) {
            if (cm.id.equals(id)) {
                return cm;
            }
        }
        throw new BackendServer.Fail("-1", "该评论已删除");
    }

    private ServerState.Account other(ServerState.Account me, String uid, String selfMsg) throws BackendServer.Fail {
        ServerState.Account other = state.byUid(uid);
        if (other == null) {
            throw new BackendServer.Fail("-1", "用户不存在");
        }
        if (other == me) {
            throw new BackendServer.Fail("-1", selfMsg);
        }
        return other;
    }

    private Set<String> set(Map<String, Set<String>> map, String uid) {
        Set<String> s = map.get(uid);
        if (s == null) {
            s = new LinkedHashSet<String>();
            map.put(uid, s);
        }
        return s;
    }

    private static int pageNumber(BackendServer.Req req) {
        try {
            return Math.max(1, Integer.parseInt(req.param("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, BackendServer.Req req, int size) {
        int from = (pageNumber(req) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
