package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.a0;
import com.twitter.sdk.android.core.e_2;
import com.twitter.sdk.android.core.f_2;
import com.twitter.sdk.android.core.identity.h_2;
import com.twitter.sdk.android.core.n_2;
import com.twitter.sdk.android.core.o;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.v;
import com.twitter.sdk.android.core.y;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Collections;
import java.util.HashMap;

/**
 * Runs Twitter login and reports on the "twitter" manager. Only success (0) and fail (1) exist
 * here; there is no cancel code.
 */
public class TwitterAuthActivity extends Activity {

    public static final int TWITTER_AUTH_SUCCESS = 0;
    public static final int TWITTER_AUTH_FAIL = 1;

    public static final String TWITTER_TOKEN = "xdg_twitter_token";
    public static final String TWITTER_SECRET = "xdg_twitter_secret";

    private h_2 twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;

        // The failure message uses the "errMsg" key, the same key as SDK failures below.
        if (twitterConfig == null) {
            SimpleLocalBroadcastManager.getBroadCastManager("twitter")
                    .sendBroadcast(TWITTER_AUTH_FAIL, Collections.singletonMap("errMsg", "twitter cnofig is empty, please check XDConfig.json file"));
            finish();
            return;
        }

        // Built from the configured consumer key and secret, and passed to q.j before the client
        // is created.
        v twitterConfigObj =
                new v.b(this)
                        .d(new f_2(Log.DEBUG))
                        .e(new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))
                        .b(true)
                        .a();
        q.j(twitterConfigObj);

        twitterAuthClient = new h_2();
        twitterAuthClient.d();
        TDSLogger.i("[AuthorizationLogger] Twitter SignIn");
        twitterAuthClient.a(this, new e_2<a0>() {
            @Override
            public void success(n_2<a0> result) {
                o session = result.a;
                TDSLogger.i("[AuthorizationLogger] Twitter SignIn Success");
                HashMap<String, Object> resultMap = new HashMap<>();
                // Token and secret come from the same session object. Both casts assume
                // session.a() returns a TwitterAuthToken.
                resultMap.put(TWITTER_TOKEN, ((TwitterAuthToken) session.a()).b);
                resultMap.put(TWITTER_SECRET, ((TwitterAuthToken) session.a()).c);
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_SUCCESS, resultMap);
                TwitterAuthActivity.this.finish();
            }

            @Override
            public void failure(y exception) {
                Log.e("Twitter", "Failed to authenticate user " + exception.getMessage());
                HashMap<String, Object> erroMap = new HashMap<>();
                erroMap.put("errMsg", exception.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_FAIL, erroMap);
                TwitterAuthActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers an early return from onCreate when the config was missing. Every
        // result is forwarded to the client, whatever its request code.
        if (twitterAuthClient != null)
            twitterAuthClient.g(requestCode, resultCode, data);
    }

}
