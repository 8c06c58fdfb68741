package server;

/**
 * Account: login, registration with SMS codes, passwords and the bound phone.
 */
class AccountRoutes {

    static void register(final BackendServer server) {
        final ServerState state = server.state;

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
    }
}
