// Stand-in for the Adjust SDK's static entry (com.adjust.sdk.Adjust): onCreate starts it with a config,
// trackEvent tracks an event; keeps each tracked event in memory.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    private static final List<AdjustEvent> EVENTS = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    /** Starts the SDK; the stand-in sends nothing, so there is nothing to set up. */
    public static void onCreate(AdjustConfig config) {
    }

    public static void trackEvent(AdjustEvent event) {
        EVENTS.add(event);
    }

    public static List<AdjustEvent> trackedEvents() {
        return EVENTS;
    }
}
