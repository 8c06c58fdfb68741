package server;

/**
 * Profile: avatar upload and presets, nickname, signature and Alipay binding.
 */
class ProfileRoutes {

    static void register(final BackendServer server) {
    }
}
