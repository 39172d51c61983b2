// Stand-in for the TapTap bootstrap's login tracker: keeps each tracked step in memory.
package com.tapsdk.bootstrap.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginTrackerHelper {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static List<String> trackedEvents() {
        return EVENTS;
    }

    public static void authorizationStart() {
        EVENTS.add("authorization_start");
    }

    public static void authorizationSuccess() {
        EVENTS.add("authorization_success");
    }

    public static void authorizationCancel() {
        EVENTS.add("authorization_cancel");
    }

    public static void authorizationFail(String message) {
        EVENTS.add("authorization_fail:" + message);
    }
}
