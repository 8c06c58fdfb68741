package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Profile: avatar upload and presets, nickname, signature and Alipay binding.
 * An uploaded avatar is kept here and served at /user/file?name=...
 */
class ProfileRoutes {

    static final int NICKNAME_MAX_BYTES = 16;
    static final int SIGNATURE_MAX_BYTES = 40;

    /** uploaded files by name */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextFile = 1;
    /** uid -> the target id of the Alipay sign-in string last issued to the account */
    private final Map<String, String> aliTargets = new HashMap<String, String>();

    static void register(final BackendServer server) {
        final Data data = server.data;
        final ProfileRoutes routes = new ProfileRoutes();

        // multipart: the picture in the part "filename", type 1 = the avatar
        server.route("/user/upFile", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                Map<String, byte[]> parts = multipart(req);
                byte[] file = parts.get("file:filename");
                if (file == null || !isImage(file)) {
                    throw new BackendServer.Fail("1", "请上传图片");
                }
                String name = a.uid + "_" + routes.nextFile++ + (file[0] == (byte) 0xFF ? ".jpg" : ".png");
                routes.files.put(name, file);
                String url = req.abs("/user/file?name=" + name);
                if ("1".equals(text(parts.get("type")))) {
                    a.headPic = url;
                }
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("url", url);
                return result;
            }
        });

        server.route("/user/file", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                byte[] file = routes.files.get(req.param("name"));
                if (file == null) {
                    throw new BackendServer.Fail("1", "文件不存在");
                }
                // a file the stand-in keeps (an uploaded picture), sent as it is
                return new BackendServer.Raw("application/octet-stream", file);
            }
        });

        server.route("/user/defaultHeadList", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) {
                return req.absolutize(data.array("avatars"));
            }
        });

        server.route("/user/changeHead", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                for (JsonElement e : req.absolutize(data.array("avatars")).getAsJsonArray()) {
                    JsonObject avatar = e.getAsJsonObject();
                    if (avatar.get("headId").getAsString().equals(req.param("headId"))) {
                        a.headPic = avatar.get("url").getAsString();
                        return avatar;
                    }
                }
                throw new BackendServer.Fail("1", "头像不存在");
            }
        });

        server.route("/user/editNickname", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String nickname = req.param("nickname").trim();
                if (nickname.isEmpty()) {
                    throw new BackendServer.Fail("1", "昵称不能为空");
                }
                if (byteLength(nickname) > NICKNAME_MAX_BYTES) {
                    throw new BackendServer.Fail("1", "昵称最多8个汉字或16个字母");
                }
                a.nickName = nickname;
                return null;
            }
        });

        server.route("/user/editSign", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String signature = req.param("signature").trim();
                if (byteLength(signature) > SIGNATURE_MAX_BYTES) {
                    throw new BackendServer.Fail("1", "签名最多20个汉字");
                }
                a.signature = signature;
                return null;
            }
        });

        // the sign-in string the Alipay client authorises with; it names the account and the time
        server.route("/aliauth/accredit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                routes.aliTargets.put(a.uid, a.uid + "_" + System.currentTimeMillis());
                return "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&app_name=mc"
                        + "&biz_type=openservice&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT"
                        + "&target_id=" + routes.aliTargets.get(a.uid);
            }
        });

        // the auth code must be the one the Alipay client (its stand-in AuthTask) makes for the string
        // last issued to the account; the account is then bound, under its nickname as the Alipay name
        server.route("/aliauth/accreditVerify", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                if (!routes.aliTargets.containsKey(a.uid)
                        || !req.param("authCode").equals("auth_" + routes.aliTargets.get(a.uid))) {
                    throw new BackendServer.Fail("1", "支付宝授权无效,请重试");
                }
                a.bindAli = true;
                a.autonym = a.nickName;
                return a.autonym;
            }
        });

        server.route("/user/editAliPay", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                a.alipay = req.param("alipay");
                a.autonym = req.param("autonym");
                return null;
            }
        });
    }

    /** ASCII counts 1, any other character 2, as the app's MaxByteLengthEditText counts */
    static int byteLength(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    static boolean isImage(byte[] b) {
        return b.length > 4 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)
                || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'));
    }

    static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name; a file part as "file:" + name. */
    static Map<String, byte[]> multipart(BackendServer.Req req) throws BackendServer.Fail {
        String type = req.contentType == null ? "" : req.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new BackendServer.Fail("1", "请上传图片");
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so the file bytes pass unchanged
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int headStart = start + boundary.length() + 2;
            int next = body.indexOf("\r\n" + boundary, headStart);
            int headEnd = body.indexOf("\r\n\r\n", headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = body.substring(headStart, headEnd);
            String name = attribute(head, "name");
            if (name != null) {
                byte[] content = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(attribute(head, "filename") != null ? "file:" + name : name, content);
            }
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        String marker = " " + key + "=\"";
        int at = head.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = head.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return head.substring(from, head.indexOf('"', from));
    }
}
