package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App-wide: update check, the message centre and the feedback page's messages (ServerState.feedbacks).
 * The newest build is data.json's "appVersion": a caller below its versionCode is offered it, forced
 * when below minVersionCode; the build itself is served at /download/. The message centre's notices
 * (type 1) and announcements (type 2) are data.json's "sysMessages", copied into each user's inbox on
 * first use; fetching a page marks its messages read, clearing empties the inbox.
 */
class AppRoutes {

    static final int PAGE_SIZE = 10;

    /** One user's messages; each map is {title, time, content} plus "read". */
    static class Inbox {
        final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> announcements = new ArrayList<Map<String, Object>>();

        List<Map<String, Object>> of(String type) {
            return "2".equals(type) ? announcements : notices;
        }
    }

    /** uid -> inbox */
    static final Map<String, Inbox> inboxes = new HashMap<String, Inbox>();

    static void register(final BackendServer server) {
        final Data data = server.data;
        final JsonObject version = data.object("appVersion");
        final String apkPath = "/download/wantoutiao-" + version.get("versionName").getAsString() + ".apk";
        final byte[] apk = buildApk(version);

        server.route("/sys/versionInfo", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                int callerCode = parseInt(req.param("versioncode"));
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                String status;
                if (callerCode >= version.get("versionCode").getAsInt()) {
                    status = "0";
                } else if (callerCode < version.get("minVersionCode").getAsInt()) {
                    status = "2";
                } else {
                    status = "1";
                }
                v.put("status", status);
                v.put("varsionNum", version.get("versionName").getAsString());
                v.put("updateLog", version.get("updateLog").getAsString());
                v.put("url", req.abs(apkPath));
                v.put("size", String.format("%.1fKB", apk.length / 1024.0));
                return v;
            }
        });

        server.route(apkPath, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return new BackendServer.Raw("application/vnd.android.package-archive", apk);
            }
        });

        server.route("/my/myMsgNum", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                Inbox inbox = inbox(data, req.user());
                Map<String, Object> num = new LinkedHashMap<String, Object>();
                num.put("sysMsgNum", String.valueOf(unread(inbox.notices)));
                num.put("boardMsg", String.valueOf(unread(inbox.announcements)));
                return num;
            }
        });

        server.route("/my/sysInform", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                List<Map<String, Object>> all = inbox(data, req.user()).of(req.param("type"));
                int page = Math.max(1, parseInt(req.param("page")));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
                    Map<String, Object> m = all.get(i);
                    m.put("read", true);
                    Map<String, Object> out = new LinkedHashMap<String, Object>(m);
                    out.remove("read");
                    list.add(out);
                }
                return list;
            }
        });

        server.route("/feedback/send", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                server.state.feedbacks.add(req.param("content"));
                return null;
            }
        });

        server.route("/my/clearSysInform", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                Inbox inbox = inbox(data, req.user());
                String type = req.param("type");
                // an empty type clears both lists
                if (!"2".equals(type)) {
                    inbox.notices.clear();
                }
                if (!"1".equals(type)) {
                    inbox.announcements.clear();
                }
                // a reply of code "0" with a message for the user and no data
                throw new BackendServer.Fail("0", "清空成功");
            }
        });
    }

    static Inbox inbox(Data data, ServerState.Account a) {
        Inbox inbox = inboxes.get(a.uid);
        if (inbox == null) {
            inbox = new Inbox();
            JsonObject messages = data.object("sysMessages");
            copy(messages.getAsJsonArray("notices"), inbox.notices);
            copy(messages.getAsJsonArray("announcements"), inbox.announcements);
            inboxes.put(a.uid, inbox);
        }
        return inbox;
    }

    private static void copy(Iterable<JsonElement> from, List<Map<String, Object>> into) {
        for (JsonElement e : from) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("title", o.get("title").getAsString());
            m.put("time", o.get("time").getAsString());
            m.put("content", o.get("content").getAsString());
            m.put("read", false);
            into.add(m);
        }
    }

    private static int unread(List<Map<String, Object>> list) {
        int n = 0;
        for (Map<String, Object> m : list) {
            if (!Boolean.TRUE.equals(m.get("read"))) {
                n++;
            }
        }
        return n;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The update's installation file: a zip naming the build, as an APK is one. */
    static byte[] buildApk(JsonObject version) {
        // Only version.txt goes in, with no manifest, code or signature, so Android's package
        // installer will not install this file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + version.get("versionCode").getAsInt() + "\nversionName="
                    + version.get("versionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }
}
