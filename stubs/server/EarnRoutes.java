package server;

/**
 * Earn: the Mine page's data, daily sign-in and its red packet, tasks and invites.
 */
class EarnRoutes {

    static void register(final BackendServer server) {
    }
}
