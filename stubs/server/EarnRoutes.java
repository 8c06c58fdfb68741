package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Earn: the Mine page's data, daily sign-in and its red packet, tasks and invites.
 * Sign-ins are kept on the account (signDays); invites and opened red packets here, per account.
 * The invite code of an account is its uid.
 */
class EarnRoutes {

    /** each account that entered an invite code, with the account whose code it was */
    static final Map<ServerState.Account, ServerState.Account> masters =
            new HashMap<ServerState.Account, ServerState.Account>();
    /** the day (yyyyMMdd) each account last opened its sign-in red packet */
    private static final Map<ServerState.Account, String> bonusDays = new HashMap<ServerState.Account, String>();

    private static final String HIGHLIGHT = "#ff5a5a";

    static void register(final BackendServer server) {
        final ServerState state = server.state;
        final JsonObject earn = server.data.object("earn");

        server.route("/taskcenter/daySign", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String today = ServerState.today();
                if (a.signDays.contains(today)) {
                    throw new BackendServer.Fail("17", "今天已经签到过了");
                }
                int day = signedInStrip(a) + 1;
                int gold = earn.getAsJsonArray("signGold").get(day - 1).getAsInt();
                a.signDays.add(today);
                a.gold += gold;
                Map<String, Object> bonus = new LinkedHashMap<String, Object>();
                bonus.put("bonusNotice", "第" + day + "天签到红包已送达，打开即可领取零钱");
                bonus.put("adList", req.absolutize(earn.get("bonusAds")));
                Map<String, Object> r = reward(a, gold);
                r.put("bonusInfo", bonus);
                return r;
            }
        });

        server.route("/taskcenter/openBonus", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String today = ServerState.today();
                if (!a.signDays.contains(today)) {
                    throw new BackendServer.Fail("17", "签到后才能打开签到红包");
                }
                if (today.equals(bonusDays.get(a))) {
                    throw new BackendServer.Fail("18", "今天的签到红包已经领过了");
                }
                int fen = earn.get("signBonusFen").getAsInt();
                bonusDays.put(a, today);
                a.cashFen += fen;
                List<Object> replace = new ArrayList<Object>();
                replace.add(highlight(ServerState.yuan(fen)));
                replace.add(highlight(ServerState.yuan(a.cashFen)));
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("rewardMoney", ServerState.yuan(fen));
                r.put("desc", "签到红包<::>元已存入零钱，当前零钱<::>元，分享给好友一起领红包");
                r.put("replaceList", replace);
                r.put("shareList", shareList(req, earn, a, "2", "1", "3"));
                r.put("adList", req.absolutize(earn.get("bonusAds")));
                return r;
            }
        });

        server.route("/taskcenter/newTaskList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                JsonArray tasks = req.absolutize(earn.get("tasks")).getAsJsonArray();
                for (JsonElement task : tasks) {
                    for (JsonElement e : task.getAsJsonObject().getAsJsonArray("childList")) {
                        JsonObject child = e.getAsJsonObject();
                        String type = child.get("childType").getAsString();
                        child.addProperty("childStatus", taskDone(a, type) ? "1" : "0");
                        if ("3".equals(type)) {
                            child.addProperty("childDes", a.readsLeft > 0
                                    ? "今天还可领取" + a.readsLeft + "次阅读奖励" : "今天的阅读奖励已领完");
                        }
                    }
                }
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("gold", String.valueOf(a.gold));
                r.put("earnUrl", req.abs(earn.get("earnUrl").getAsString()));
                r.put("signList", signList(a, earn.getAsJsonArray("signGold")));
                r.put("taskList", tasks);
                return r;
            }
        });

        server.route("/taskcenter/randWithdrawMsg", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                // five records a page, pages from 1; past the last record the page is empty
                int page = Math.max(1, parseInt(req.param("page"), 1));
                JsonArray all = earn.getAsJsonArray("withdrawals");
                List<String> messages = new ArrayList<String>();
                for (int i = (page - 1) * 5; i < all.size() && i < page * 5; i++) {
                    JsonObject w = all.get(i).getAsJsonObject();
                    messages.add("用户" + StartRoutes.mask(w.get("mobile").getAsString()) + "成功提现"
                            + ServerState.yuan(w.get("fen").getAsInt()) + "元");
                }
                return messages;
            }
        });

        server.route("/sys/mineShareConfig", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                JsonObject share = earn.getAsJsonObject("share");
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("activityTitle", share.get("activityTitle").getAsString());
                r.put("activityDesc", share.get("activityDesc").getAsString());
                r.put("shareList", shareList(req, earn, a, "1", "2", "3", "7"));
                return r;
            }
        });

        server.route("/sys/commonAdConfig", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("promoteAdList", req.absolutize(earn.get("promoteAds")));
                return r;
            }
        });
    }

    /** The task centre's sign-in state: "0" before today's sign-in, then "days signed/7". */
    static String signIn(ServerState.Account a) {
        return a.signDays.contains(ServerState.today()) ? signedInStrip(a) + "/7" : "0";
    }

    static int prenticeNum(ServerState.Account a) {
        int n = 0;
        for (ServerState.Account master : masters.values()) {
            if (master == a) {
                n++;
            }
        }
        return n;
    }

    /** Whether the account has entered an invite code (the Mine page then hides that row). */
    static boolean hasMaster(ServerState.Account a) {
        return masters.containsKey(a);
    }

    /**
     * Days of the current 7-day strip signed: the run of consecutive days up to today (up to yesterday
     * while today is not signed), counted in rounds of seven.
     */
    static int signedInStrip(ServerState.Account a) {
        boolean today = a.signDays.contains(ServerState.today());
        Calendar day = Calendar.getInstance();
        if (!today) {
            day.add(Calendar.DATE, -1);
        }
        int run = 0;
        while (a.signDays.contains(new SimpleDateFormat("yyyyMMdd").format(day.getTime()))) {
            run++;
            day.add(Calendar.DATE, -1);
        }
        return today ? (run - 1) % 7 + 1 : run % 7;
    }

    /** The strip: status 2 signed, 1 today's to sign, 0 still to come. */
    private static List<Object> signList(ServerState.Account a, JsonArray gold) {
        boolean today = a.signDays.contains(ServerState.today());
        int done = signedInStrip(a);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < 7; i++) {
            Map<String, Object> day = new LinkedHashMap<String, Object>();
            day.put("condition", "第" + (i + 1) + "天");
            day.put("rewardGold", "+" + gold.get(i).getAsInt());
            day.put("rewardStatus", i < done ? "2" : i == done && !today ? "1" : "0");
            list.add(day);
        }
        return list;
    }

    /** Task types: 1 enter an invite code, 2 take an apprentice, 3 read (today's rewards used up). */
    private static boolean taskDone(ServerState.Account a, String childType) {
        if ("1".equals(childType)) {
            return hasMaster(a);
        }
        if ("2".equals(childType)) {
            return prenticeNum(a) > 0;
        }
        if ("3".equals(childType)) {
            return a.readsLeft <= 0;
        }
        // a link task is done for the day once its extra reward is given (AdRoutes)
        return ServerState.today().equals(a.taskRewardDays.get(childType));
    }

    /** The reward of a task done, as GetTaskBean reads it. */
    private static Map<String, Object> reward(ServerState.Account a, int gold) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("isGetTask", "1");
        r.put("rewardGold", String.valueOf(gold));
        r.put("gold", String.valueOf(a.gold));
        r.put("cash", ServerState.yuan(a.cashFen));
        return r;
    }

    private static Map<String, Object> highlight(String text) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("text", text);
        r.put("color", HIGHLIGHT);
        return r;
    }

    /**
     * The invite shares of the account, one per share type (1 moments, 2 WeChat, 3 QQ, 7 face to face):
     * the invite link carries its invite code, the card image has the link's QR code on it.
     */
    private static List<Object> shareList(BackendServer.Req req, JsonObject earn, ServerState.Account a,
                                          String... types) {
        JsonObject share = earn.getAsJsonObject("share");
        String link = req.abs("/apps/my/invite?code=" + a.uid);
        List<Object> list = new ArrayList<Object>();
        for (String type : types) {
            Map<String, Object> qr = new LinkedHashMap<String, Object>();
            qr.put("type", "1");
            qr.put("share", link);
            qr.put("size", 200);
            qr.put("x", 170);
            qr.put("y", 600);
            List<Object> inserts = new ArrayList<Object>();
            inserts.add(qr);
            Map<String, Object> card = new LinkedHashMap<String, Object>();
            card.put("img", req.abs(share.get("card").getAsString()));
            card.put("convert", "0");
            card.put("insertList", inserts);
            List<Object> thumbs = new ArrayList<Object>();
            thumbs.add(card);
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("type", type);
            s.put("shareTitle", share.get("shareTitle").getAsString());
            s.put("shareSummary", String.format(share.get("shareSummary").getAsString(), a.uid));
            s.put("shareImg", req.abs(share.get("shareImg").getAsString()));
            s.put("shareUrl", link);
            s.put("shareWxurl", link);
            s.put("thumbList", thumbs);
            list.add(s);
        }
        return list;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
