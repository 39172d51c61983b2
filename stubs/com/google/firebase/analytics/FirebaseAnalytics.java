// Stand-in for the analytics SDK of the app platform: keeps each logged event (name, parameters) in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Map.Entry<String, Bundle>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public static List<Map.Entry<String, Bundle>> loggedEvents() {
        return EVENTS;
    }

    public void logEvent(String name, Bundle params) {
        // Only stored in memory, unchecked; the real SDK validates the name and parameters and
        // uploads the event.
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? null : new Bundle(params)));
    }
}
