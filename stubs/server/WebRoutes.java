package server;

import com.app.utils.util.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's web pages (ApiUrls' WTT_BASE_URL pages and the hosts the screens name) and for the
 * pages this stand-in hands out (the start-up config's agreements and 活动 page, own ads' landing pages
 * /web/ad/<id>), as plain HTML. Each page's title and texts are in data.json "web"; a page marked "account"
 * is for the account its signature names (uid, timestamp, verifyMsg, as WebActivity.signUrl makes them) and
 * shows that account's figures.
 */
class WebRoutes {

    static void register(final BackendServer server) {
        final ServerState state = server.state;
        final JsonObject web = server.data.object("web");
        final JsonObject earn = server.data.object("earn");
        final JsonObject control = server.data.object("appControl");

        BackendServer.Route page = new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                JsonObject p = web.getAsJsonObject(req.path);
                StringBuilder body = new StringBuilder();
                for (JsonElement line : p.has("text") ? p.getAsJsonArray("text") : new JsonArray()) {
                    body.append("<p>").append(line.getAsString()).append("</p>");
                }
                if (p.has("account")) {
                    ServerState.Account a = state.byUid(req.param("uid"));
                    String verifyMsg = req.param("verifyMsg");
                    String sign = NumberUtils.encrypt("uid=" + req.param("uid") + "&timestamp=" + req.param("timestamp")
                            + "&YOUR_SIGN_SALT");
                    String fault = verifyMsg.isEmpty() ? "页面未签名，请在应用内打开"
                            : !verifyMsg.equals(sign) ? "页面签名错误，请在应用内重新打开" : a == null ? "请先登录" : null;
                    body.append(fault != null ? "<p>" + fault + "</p>" : figures(req, a, state, earn, control));
                }
                return html(p.get("title").getAsString(), body);
            }
        };
        for (String path : web.keySet()) {
            server.route(path, page);
        }

        server.route("/web/ad/", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                // an own ad's landing page: each ad of the stand-in's ad lists that links here
                StringBuilder body = new StringBuilder();
                ads(server.data.root, req, body);
                return html("广告", body.length() > 0 ? body : "<p>广告不存在</p>");
            }
        });
    }

    /** The account's own part of the page at req.path. */
    private static String figures(BackendServer.Req req, ServerState.Account a, ServerState state, JsonObject earn,
                                  JsonObject control) {
        String money = "<p>金币：" + a.gold + "</p><p>零钱：" + ServerState.yuan(a.cashFen) + "元</p>";
        StringBuilder s = new StringBuilder();
        switch (req.path) {
            case "/web/activity":
                return "<p>本轮已连续签到" + EarnRoutes.signedInStrip(a) + "天，今天"
                        + (a.signDays.contains(ServerState.today()) ? "已签到" : "还未签到") + "</p>" + money;
            case "/apps/my/myearn":
                s.append(money).append("<h4>收入记录</h4><ul>");
                for (String day : a.signDays) {
                    s.append("<li>").append(day).append(" 签到</li>");
                }
                if (EarnRoutes.hasMaster(a)) {
                    s.append("<li>填写邀请码 +").append(earn.get("inviteGold").getAsInt()).append("金币</li>");
                }
                return s.append("</ul>").append(friends(a)).toString();
            case "/apps/my/sChangeList":
                List<ServerState.Account> all = state.all();
                Collections.sort(all, new Comparator<ServerState.Account>() {
                    @Override
                    public int compare(ServerState.Account x, ServerState.Account y) {
                        return y.cashFen - x.cashFen;
                    }
                });
                s.append("<p>我的排名：第").append(all.indexOf(a) + 1).append("名，零钱")
                        .append(ServerState.yuan(a.cashFen)).append("元</p><ol>");
                for (int i = 0; i < all.size() && i < 10; i++) {
                    s.append("<li>").append(all.get(i).nickName).append(" ")
                            .append(ServerState.yuan(all.get(i).cashFen)).append("元</li>");
                }
                return s.append("</ol>").toString();
            case "/apps/my/withdrawalsInformation":
                return "<p>可提现零钱：" + ServerState.yuan(a.cashFen) + "元</p>";
            case "/apps/my/withdrawalsList":
                for (JsonElement e : earn.getAsJsonArray("withdrawals")) {
                    if (e.getAsJsonObject().get("mobile").getAsString().equals(a.mobile)) {
                        s.append("<li>提现").append(ServerState.yuan(e.getAsJsonObject().get("fen").getAsInt()))
                                .append("元</li>");
                    }
                }
                return s.length() > 0 ? "<ul>" + s + "</ul>" : "<p>暂无提现记录</p>";
            case "/apps/apprentice/list":
                return friends(a);
            case "/pages/rule/reward.html":
                return "<p>每邀请一位好友得" + earn.get("apprenticeGold").getAsInt() + "金币，好友填写邀请码得"
                        + earn.get("inviteGold").getAsInt() + "金币</p>" + friends(a);
            case "/app/task/bask":
                return money + "<p>晒收入奖励：" + control.get("baskReward").getAsString() + "金币</p>";
            default:
                return invite(req, a, state, earn);
        }
    }

    /**
     * The invite pages: a request that carries a friend's code (inviteCode) enters it; the page shows the invite
     * of the code it names (code, as in a shared invite link) or else the account's own, and the account's friends.
     */
    private static String invite(BackendServer.Req req, ServerState.Account a, ServerState state, JsonObject earn) {
        StringBuilder s = new StringBuilder();
        String entered = req.param("inviteCode").trim();
        if (!entered.isEmpty()) {
            s.append("<p>").append(enter(a, state.byUid(entered), earn)).append("</p>");
        }
        ServerState.Account inviter = state.byUid(req.param("code"));
        inviter = inviter == null ? a : inviter;
        s.append("<p>邀请码：").append(inviter.uid).append("</p><p>邀请链接：")
                .append(req.abs("/apps/my/invite?code=" + inviter.uid)).append("</p>");
        ServerState.Account master = EarnRoutes.masters.get(a);
        s.append(master != null ? "<p>我的邀请人：" + master.nickName + "（邀请码" + master.uid + "）</p>"
                : "<form method=\"post\"><input name=\"inviteCode\" placeholder=\"填写好友的邀请码\" value=\""
                + (inviter == a ? "" : inviter.uid) + "\"><button>提交</button></form>");
        return s.append(friends(a)).toString();
    }

    /** Enters the master's invite code for the account; returns what the page tells. */
    private static String enter(ServerState.Account a, ServerState.Account master, JsonObject earn) {
        if (master == null) {
            return "邀请码不存在";
        }
        if (master == a) {
            return "不能填写自己的邀请码";
        }
        if (EarnRoutes.hasMaster(a)) {
            return "您已经填写过邀请码了";
        }
        EarnRoutes.masters.put(a, master);
        a.gold += earn.get("inviteGold").getAsInt();
        master.gold += earn.get("apprenticeGold").getAsInt();
        return "填写成功，获得" + earn.get("inviteGold").getAsInt() + "金币";
    }

    /** The account's friends: the accounts that entered its invite code. */
    private static String friends(ServerState.Account a) {
        StringBuilder s = new StringBuilder();
        int n = 0;
        for (Map.Entry<ServerState.Account, ServerState.Account> m : EarnRoutes.masters.entrySet()) {
            if (m.getValue() == a) {
                n++;
                s.append("<li>").append(m.getKey().nickName).append("（ID ").append(m.getKey().uid).append("）</li>");
            }
        }
        return "<p>已邀请好友：" + n + "位</p>" + (n > 0 ? "<ul>" + s + "</ul>" : "");
    }

    /** Appends the title and link of each ad (an object with a serialId) in e that links to the page. */
    private static void ads(JsonElement e, BackendServer.Req req, StringBuilder body) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                ads(x, req, body);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("serialId") && o.has("jumpUrl") && req.path.equals(o.get("jumpUrl").getAsString())) {
                body.append("<h4>").append(o.get("title").getAsString()).append("</h4><p>链接：")
                        .append(req.abs(req.path)).append("</p>");
            }
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                ads(m.getValue(), req, body);
            }
        }
    }

    private static BackendServer.Raw html(String title, CharSequence body) {
        return BackendServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }
}
