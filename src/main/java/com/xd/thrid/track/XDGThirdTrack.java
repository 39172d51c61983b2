/*
 * Static facade whose methods pass their arguments unchanged to the shared implementation returned
 * by AbsThirdTrackLib.getInstance.
 */
package com.xd.thrid.track;

import android.app.Activity;

import java.util.Map;

public class XDGThirdTrack {


    public static void init(Activity activity) {
        AbsThirdTrackLib.getInstance().init(activity);
    }

    public static void setAFCustomerId(String customerId) {
        AbsThirdTrackLib.getInstance().setAFCustomerId(customerId);
    }

    /**
     * Events sent before init has run are ignored, because the core's enable flags start out
     * false.
     */
    public static void trackThirdEvent(String eventName, Map<String, Object> params) {
        AbsThirdTrackLib.getInstance().trackThirdEvent(eventName, params);
    }

}
