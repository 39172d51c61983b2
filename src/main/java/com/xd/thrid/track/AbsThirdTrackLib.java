/*
 * Abstract tracking contract whose static getInstance returns the XDThirdTrackCore singleton, so
 * every caller reaches that one concrete implementation through it.
 */
package com.xd.thrid.track;

import android.app.Activity;

import java.util.Map;

abstract class AbsThirdTrackLib {

    public static AbsThirdTrackLib getInstance() {
        return XDThirdTrackCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract void trackThirdEvent(String eventName, Map<String, Object> params);

    public abstract void setAFCustomerId(String customerId);
}
