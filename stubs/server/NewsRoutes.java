package server;

/**
 * News tab: the feed by channel, the 24-hour hot news, search, the treasure chest and the exit dialog's news.
 */
class NewsRoutes {

    static void register(final BackendServer server) {
    }
}
