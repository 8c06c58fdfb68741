package server;

/**
 * Ads: impression and click logs and the ad task's extra reward.
 */
class AdRoutes {

    static void register(final BackendServer server) {
    }
}
