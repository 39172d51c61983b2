/*
 * Exposes the three facade calls under the service name XDThirdTrack and the method names init,
 * setAFCustomerId and trackThirdEvent, each passing straight through to XDGThirdTrack.
 */
package com.xd.thrid.track.isc;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.thrid.track.XDGThirdTrack;

import java.util.Map;

@Keep
@IscService("XDThirdTrack")
public class IscThirdTrackService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGThirdTrack.init(activity);
    }

    @IscMethod("setAFCustomerId")
    public static void setAFCustomerId(String customerId) {
        XDGThirdTrack.setAFCustomerId(customerId);
    }

    @IscMethod("trackThirdEvent")
    public static void trackThirdEvent(String eventType, Map<String, Object> map) {
        XDGThirdTrack.trackThirdEvent(eventType, map);
    }

}
