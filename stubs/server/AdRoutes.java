package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ads: impression and click logs and the ad task's extra reward.
 */
class AdRoutes {

    /** the ad logs of callers that are not logged in (a logged-in user's go to Account.adLogs) */
    private final List<String> anonymousLogs = new ArrayList<String>();

    static void register(final BackendServer server) {
        final AdRoutes ads = new AdRoutes();
        final Data data = server.data;

        server.route("/sys/adLog", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String serialId = req.param("serialId");
                if (serialId.isEmpty()) {
                    throw new BackendServer.Fail("1", "缺少广告编号");
                }
                // one entry per impression or click: the ad's serial id, then the log type and ad type sent
                String entry = serialId + "|" + req.param("type") + "|" + req.param("adType");
                ServerState.Account a = req.account();
                List<String> logs = a != null ? a.adLogs : ads.anonymousLogs;
                synchronized (logs) {
                    logs.add(entry);
                    return String.valueOf(logs.size());
                }
            }
        });

        server.route("/taskcenter/extraReward", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String childType = req.param("type");
                JsonObject task = null;
                for (JsonElement e : data.array("adTasks")) {
                    if (e.getAsJsonObject().get("childType").getAsString().equals(childType)) {
                        task = e.getAsJsonObject();
                    }
                }
                if (task == null) {
                    throw new BackendServer.Fail("1", "任务不存在");
                }
                // each ad task's extra reward is given once a day
                String today = ServerState.today();
                int reward = 0;
                if (!today.equals(a.taskRewardDays.get(childType))) {
                    a.taskRewardDays.put(childType, today);
                    reward = task.get("rewardGold").getAsInt();
                    a.gold += reward;
                }
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("isGetTask", reward > 0 ? "1" : "0");
                r.put("rewardGold", String.valueOf(reward));
                r.put("gold", String.valueOf(a.gold));
                r.put("cash", ServerState.yuan(a.cashFen));
                return r;
            }
        });
    }
}
