// Stand-in for the attribution SDK's entry point: keeps each logged event (name, values, customer id) in memory.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public static List<Event> loggedEvents() {
        return EVENTS;
    }

    public void setDebugLog(boolean debug) {
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
    }

    /**
     * Empty here, whereas the real SDK's start begins tracking.
     */
    public void start(Context context) {
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        // Only kept in memory with a copy of the values; the real SDK sends events to its servers.
        EVENTS.add(new Event(eventName, values == null ? null : new HashMap<>(values), customerUserId));
    }
}
