package server;

/**
 * Reading: article, video and gallery details, read rewards, favourites and reports.
 */
class ReadingRoutes {

    static void register(final BackendServer server) {
    }
}
