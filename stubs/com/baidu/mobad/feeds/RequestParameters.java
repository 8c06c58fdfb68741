package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): options of a native
 * request.
 */
public class RequestParameters {

    private int downloadAppConfirmPolicy;

    private RequestParameters() {
    }

    public static class Builder {

        private final RequestParameters parameters = new RequestParameters();

        /**
         * Stored but never read, so no download prompt follows from it.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            parameters.downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return parameters;
        }
    }
}
