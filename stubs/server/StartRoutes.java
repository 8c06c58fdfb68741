package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start-up: the app's remote config, the channel list, the campaign pop-ups, the silent re-login and
 * the user's task centre (coins, cash, level).
 */
class StartRoutes {

    static void register(final BackendServer server) {
        final ServerState state = server.state;
        final Data data = server.data;

        server.route("/sys/appStartUp", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                JsonObject control = req.absolutize(data.object("appControl")).getAsJsonObject();
                // the channel list's version: the app fetches the list again when it changes
                control.addProperty("appChannelData", navVersion(data));
                return control;
            }
        });

        server.route("/news/appNavList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return data.object("channels");
            }
        });

        server.route("/user/userActivity", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                // the campaign pop-ups; the app keeps the date each was last shown itself
                return req.absolutize(data.array("activities")).getAsJsonArray();
            }
        });

        server.route("/user/weiLogin", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = state.byUid(req.param("uid"));
                String token = req.headers.get("token");
                if (a == null || a.token == null || !a.token.equals(token)) {
                    throw new BackendServer.Fail("-100", "登录已过期,请重新登录");
                }
                state.issueToken(a);
                return userInfor(a, dailyLoginReward(a));
            }
        });

        server.route("/taskcenter/fightCenter", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                return userTask(req.user());
            }
        });
    }

    /** Gives the daily login coins once a day; returns the coins given (0 if already given today). */
    static int dailyLoginReward(ServerState.Account a) {
        String today = ServerState.today();
        if (today.equals(a.lastLoginRewardDay)) {
            return 0;
        }
        a.lastLoginRewardDay = today;
        a.gold += ServerState.DAILY_LOGIN_REWARD;
        return ServerState.DAILY_LOGIN_REWARD;
    }

    /** The account as the app's UserInfor reads it. */
    static Map<String, Object> userInfor(ServerState.Account a, int rewardGold) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("uid", a.uid);
        u.put("token", a.token);
        u.put("nickName", a.nickName);
        u.put("headPic", a.headPic);
        u.put("signature", a.signature);
        u.put("bindAli", a.bindAli ? "1" : "0");
        u.put("alipay", a.alipay);
        u.put("autonym", a.autonym);
        u.put("mobile", a.mobile);
        u.put("jiamiphone", mask(a.mobile));
        u.put("loginType", a.loginType);
        u.put("isGetTask", rewardGold > 0 ? "1" : "0");
        u.put("rewardGold", String.valueOf(rewardGold));
        return u;
    }

    /** The account's task centre as the app's UserTask reads it. */
    static Map<String, Object> userTask(ServerState.Account a) {
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("gold", String.valueOf(a.gold));
        t.put("militarPay", String.valueOf(a.gold));
        t.put("cash", ServerState.yuan(a.cashFen));
        int level = 1 + a.gold / 1000;
        t.put("level", String.valueOf(level));
        t.put("rankName", "LV" + level);
        // a level reached since the task centre last told the app: the app shows its level-up dialog
        if (a.levelTold > 0 && level > a.levelTold) {
            t.put("isLevelUp", "1");
            t.put("prevRankName", "LV" + a.levelTold);
        }
        a.levelTold = level;
        t.put("mobileBind", a.mobile == null || a.mobile.isEmpty() ? "0" : "1");
        t.put("remainReadNum", String.valueOf(a.readsLeft));
        t.put("signIn", EarnRoutes.signIn(a));
        t.put("prenticeNum", String.valueOf(EarnRoutes.prenticeNum(a)));
        t.put("isBbonus", EarnRoutes.hasMaster(a) ? "1" : "0");
        // "1": the app asks the user to rate it (once per app version, which the app keeps)
        t.put("isEvaluated", a.rated ? "0" : "1");
        return t;
    }

    static String mask(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return "";
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    static String navVersion(Data data) {
        return Integer.toHexString(data.object("channels").toString().hashCode());
    }
}
