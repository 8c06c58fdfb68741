package server;

/**
 * Comments and social: comment lists, posting, threads, likes, blocks and follows.
 */
class CommentRoutes {

    static void register(final BackendServer server) {
    }
}
