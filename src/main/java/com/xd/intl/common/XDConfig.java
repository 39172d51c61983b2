package com.xd.intl.common;

import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.entities.TwitterConfig;

import java.util.List;

/**
 * Contents of assets/XDConfig.json, read by XDConfigManager. A missing section stays null and
 * turns its feature off.
 */
public class XDConfig {
    public String appId;
    public String channel;
    /** "CN" for the mainland region, anything else for global. */
    public String regionType;
    /** "test" selects testHostList and debug logging; anything else is the release environment. */
    public String env;
    public String webPayUrl;
    public String reportUrl;
    /** Base URLs of the game server, most preferred first. */
    public List<String> hostList;
    public List<String> testHostList;
    public LineConfig lineConfig;
    public TwitterConfig twitterConfig;
    public TapSdkConfig tapSdkConfig;
    /** Service id of Sign in with Apple. */
    public String appleServiceId;
    public AppsFlyerConfig appsFlyerConfig;
    public FirebaseConfig firebaseConfig;
    public AdjustConfig adjustConfig;

    public static class AppsFlyerConfig {
        public String devKey;
    }
}
