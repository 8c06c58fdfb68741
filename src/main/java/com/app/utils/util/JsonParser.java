/*
 * Lazily creates a single process-wide holder of a default-configured Gson, using double-checked
 * locking on a volatile field, so every caller that parses server replies shares the same Gson
 * instance.
 */
package com.app.utils.util;

import com.google.gson.Gson;

/**
 * One shared Gson for parsing server replies.
 */
public class JsonParser {

    private static volatile JsonParser instance;

    private final Gson gson = new Gson();

    private JsonParser() {
    }

    public static JsonParser getInstance() {
        if (instance == null) {
            synchronized (JsonParser.class) {
                if (instance == null) {
                    instance = new JsonParser();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
