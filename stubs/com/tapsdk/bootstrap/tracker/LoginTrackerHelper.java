// Stand-in for the TapTap bootstrap's login tracker: reports each step of a TapTap sign-in to the vendor; the
// stand-in reports to no one, so each step is dropped.
package com.tapsdk.bootstrap.tracker;

public class LoginTrackerHelper {

    public static void authorizationStart() {
    }

    public static void authorizationSuccess() {
    }

    public static void authorizationCancel() {
    }

    public static void authorizationFail(String message) {
    }
}
