package server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sharing: shares reported by the app and the share task's reward.
 */
class ShareRoutes {

    /** Coins of the share task (分享文章; the detail pages offer 30), for the user's first share of the day. */
    static final int SHARE_REWARD = 30;

    /** uid -> day (yyyyMMdd) the share task was last rewarded */
    static final Map<String, String> rewardDay = new HashMap<String, String>();

    static void register(final BackendServer server) {
        final Data data = server.data;

        // MY_SHARE_URL: uid ("0" logged out), shareType (1 Weibo, 2 WeChat, 3 Moments, 4 QQ, 5 QZone),
        // operatorType, articleId. Replies GetTaskBean: the reward if this share earned the day's task.
        server.route("/my/share", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                if (data.news(req.param("articleId")) == null) {
                    throw new BackendServer.Fail("1", "分享的内容不存在");
                }
                ServerState.Account a = "0".equals(req.param("uid")) ? null : req.account();
                int reward = 0;
                if (a != null && !ServerState.today().equals(rewardDay.get(a.uid))) {
                    rewardDay.put(a.uid, ServerState.today());
                    a.gold += SHARE_REWARD;
                    reward = SHARE_REWARD;
                }
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("isGetTask", reward > 0 ? "1" : "0");
                t.put("rewardGold", String.valueOf(reward));
                if (a != null) {
                    t.put("gold", String.valueOf(a.gold));
                    t.put("cash", ServerState.yuan(a.cashFen));
                }
                return t;
            }
        });
    }
}
