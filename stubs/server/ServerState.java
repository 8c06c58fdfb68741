package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the backend stand-in keeps and the requests change: accounts with their login tokens, coins and
 * cash. Seeded with the accounts of data.json; route groups add their own state here.
 */
public class ServerState {

    /** One user account. Money is kept in coins (gold) and in fen (cashFen). */
    public static class Account {
        public String uid;
        public String mobile;
        public String password;
        public String nickName;
        public String headPic = "";
        public String signature = "";
        /** bound to an Alipay account through Alipay's sign-in; the Alipay account and name the app shows */
        public boolean bindAli;
        public String alipay = "";
        public String autonym = "";
        public String token;
        public String loginType = "1";
        public int gold;
        public int cashFen;
        /** day (yyyyMMdd) of the last daily-login reward */
        public String lastLoginRewardDay = "";
        public int readsLeft;
        /** the ad impressions and clicks logged by this user (serialId|type|adType) */
        public final List<String> adLogs = new ArrayList<String>();
        /** days (yyyyMMdd) of the daily sign-ins, oldest first */
        public List<String> signDays = new ArrayList<String>();
        /** link (ad) task (childType) -> day (yyyyMMdd) its extra reward was last given */
        public final Map<String, String> taskRewardDays = new LinkedHashMap<String, String>();
        /** the level the task centre last reported to the app (0: none yet) */
        public int levelTold;
        /** whether the user has rated the app (the app tells the server nothing when the user rates) */
        public boolean rated;
    }

    static final int DAILY_LOGIN_REWARD = 10;
    static final int READS_PER_DAY = 20;

    final Data data;
    /** the messages sent from the feedback page, oldest first */
    public final List<String> feedbacks = new ArrayList<String>();
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private int nextUid = 10001;

    ServerState(Data data) {
        this.data = data;
        for (JsonElement e : data.array("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(o.get("mobile").getAsString(), o.get("password").getAsString(),
                    o.get("nickName").getAsString());
            a.gold = o.get("gold").getAsInt();
            a.cashFen = o.get("cashFen").getAsInt();
        }
    }

    public Account newAccount(String mobile, String password, String nickName) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.mobile = mobile;
        a.password = password;
        a.nickName = nickName;
        a.readsLeft = READS_PER_DAY;
        accounts.put(a.uid, a);
        return a;
    }

    /** A fresh login token for the account; the old one stops working. */
    public String issueToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    public Account byUid(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    public Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    public Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    public List<Account> all() {
        return new ArrayList<Account>(accounts.values());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Cash in yuan with two decimals, as the app shows it. */
    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
