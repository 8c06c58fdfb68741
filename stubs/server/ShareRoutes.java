package server;

/**
 * Sharing: shares reported by the app and the share task's reward.
 */
class ShareRoutes {

    static void register(final BackendServer server) {
    }
}
