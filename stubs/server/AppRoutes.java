package server;

/**
 * App-wide: update check and the message centre.
 */
class AppRoutes {

    static void register(final BackendServer server) {
    }
}
