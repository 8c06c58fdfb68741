package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Account: login, registration with SMS codes, passwords and the bound phone.
 * An SMS code is made per phone when the app asks for one and printed in the log
 * ("[backend] SMS code for 139xxxxxxxx: 123456"), where a person reads it.
 */
class AccountRoutes {

    /** coins for binding a phone to an account that had none (an account binds once) */
    static final int BIND_MOBILE_REWARD = 200;

    /** the last code sent to each phone */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** phones whose code passed checkCaptcha, waiting for register */
    private final Set<String> verified = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();

    static void register(final BackendServer server) {
        final ServerState state = server.state;
        final AccountRoutes routes = new AccountRoutes();

        server.route("/user/login", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = state.byMobile(req.param("mobile"));
                if (a == null) {
                    throw new BackendServer.Fail("1", "该手机号未注册");
                }
                if (!a.password.equals(req.param("password"))) {
                    throw new BackendServer.Fail("2", "密码错误");
                }
                state.issueToken(a);
                return StartRoutes.userInfor(a, StartRoutes.dailyLoginReward(a));
            }
        });

        // type 1 find password, 2 change phone, 3 register or bind, 4 change password
        server.route("/user/checkMobile", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String mobile = req.param("mobile");
                String type = req.param("type");
                checkFormat(mobile);
                if ("1".equals(type)) {
                    registered(state, mobile);
                } else if ("3".equals(type)) {
                    free(state, mobile);
                } else if ("2".equals(type)) {
                    own(req.user(), mobile);
                    checkFormat(req.param("newMobile"));
                    free(state, req.param("newMobile"));
                } else if ("4".equals(type)) {
                    own(req.user(), mobile);
                } else {
                    throw new BackendServer.Fail("1", "参数错误");
                }
                return null;
            }
        });

        // type 0 register, 1 find password, 2 bind, 3 change phone (the code goes to the new one), 4 change password
        server.route("/user/sendCode", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String mobile = req.param("mobile");
                String type = req.param("type");
                checkFormat(mobile);
                String to = mobile;
                if ("0".equals(type)) {
                    free(state, mobile);
                } else if ("1".equals(type)) {
                    registered(state, mobile);
                } else if ("2".equals(type)) {
                    req.user();
                    free(state, mobile);
                } else if ("3".equals(type)) {
                    own(req.user(), mobile);
                    to = req.param("newMobile");
                    checkFormat(to);
                    free(state, to);
                } else if ("4".equals(type)) {
                    own(req.user(), mobile);
                } else {
                    throw new BackendServer.Fail("1", "参数错误");
                }
                String code = String.valueOf(100000 + routes.random.nextInt(900000));
                routes.codes.put(to, code);
                BackendServer.log("SMS code for " + to + ": " + code);
                return null;
            }
        });

        server.route("/user/checkCaptcha", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String mobile = req.param("mobile");
                routes.checkCode(mobile, req.param("captcha"));
                routes.verified.add(mobile);
                return null;
            }
        });

        server.route("/user/register", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String mobile = req.param("mobile");
                if (!routes.verified.contains(mobile)) {
                    throw new BackendServer.Fail("1", "请先验证手机号");
                }
                free(state, mobile);
                checkPassword(req.param("password"));
                String name = req.param("name").trim();
                if (name.isEmpty()) {
                    throw new BackendServer.Fail("1", "昵称不能为空");
                }
                routes.verified.remove(mobile);
                routes.codes.remove(mobile);
                ServerState.Account a = state.newAccount(mobile, req.param("password"), name);
                // the new-user red packet, which the app announces after registering
                a.gold += server.data.object("appControl").get("regReward").getAsInt();
                state.issueToken(a);
                return StartRoutes.userInfor(a, StartRoutes.dailyLoginReward(a));
            }
        });

        // type 1 change while logged in, 2 find a forgotten one
        server.route("/user/changePassword", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                String mobile = req.param("mobile");
                ServerState.Account a;
                if ("1".equals(req.param("type"))) {
                    a = req.user();
                    own(a, mobile);
                } else {
                    a = registered(state, mobile);
                }
                checkPassword(req.param("password"));
                routes.checkCode(mobile, req.param("captcha"));
                routes.codes.remove(mobile);
                a.password = req.param("password");
                return null;
            }
        });

        server.route("/user/boundMobile", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String mobile = req.param("mobile");
                if (a.mobile != null && !a.mobile.isEmpty()) {
                    throw new BackendServer.Fail("1", "该帐号已绑定手机号");
                }
                free(state, mobile);
                checkPassword(req.param("password"));
                routes.checkCode(mobile, req.param("captcha"));
                routes.codes.remove(mobile);
                a.mobile = mobile;
                a.password = req.param("password");
                a.gold += BIND_MOBILE_REWARD;
                Map<String, Object> task = new LinkedHashMap<String, Object>();
                task.put("isGetTask", "1");
                task.put("rewardGold", String.valueOf(BIND_MOBILE_REWARD));
                task.put("cash", ServerState.yuan(a.cashFen));
                task.put("gold", String.valueOf(a.gold));
                return task;
            }
        });

        server.route("/user/changeMobile", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Req req) throws BackendServer.Fail {
                ServerState.Account a = req.user();
                String mobile = req.param("mobile");
                free(state, mobile);
                routes.checkCode(mobile, req.param("captcha"));
                routes.codes.remove(mobile);
                a.mobile = mobile;
                return null;
            }
        });
    }

    private void checkCode(String mobile, String captcha) throws BackendServer.Fail {
        String code = codes.get(mobile);
        if (code == null) {
            throw new BackendServer.Fail("1", "请先获取验证码");
        }
        if (!code.equals(captcha)) {
            throw new BackendServer.Fail("1", "验证码错误");
        }
    }

    private static void checkFormat(String mobile) throws BackendServer.Fail {
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendServer.Fail("1", "请输入正确的手机号");
        }
    }

    private static void checkPassword(String password) throws BackendServer.Fail {
        if (password.length() < 6 || password.length() > 20) {
            throw new BackendServer.Fail("1", "请输入6-20位的密码");
        }
    }

    private static ServerState.Account registered(ServerState state, String mobile) throws BackendServer.Fail {
        ServerState.Account a = state.byMobile(mobile);
        if (a == null) {
            throw new BackendServer.Fail("1", "该手机号未注册");
        }
        return a;
    }

    private static void free(ServerState state, String mobile) throws BackendServer.Fail {
        if (state.byMobile(mobile) != null) {
            throw new BackendServer.Fail("1", "该手机号已被注册");
        }
    }

    private static void own(ServerState.Account a, String mobile) throws BackendServer.Fail {
        if (a.mobile == null || !a.mobile.equals(mobile)) {
            throw new BackendServer.Fail("1", "请填写绑定的手机号");
        }
    }
}
