// Stand-in for the engine bridge's JSON helper; hands on to Gson, keeping null values so that every key a bridge
// method puts in its answer (e.g. "products" on an error) reaches the engine.
package com.tds.common.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BridgeJsonHelper {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
