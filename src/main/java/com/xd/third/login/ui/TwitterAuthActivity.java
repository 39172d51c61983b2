/*
 * Runs Twitter sign-in through the Twitter SDK and reports the result on the local broadcast
 * manager named "twitter". onCreate checks the configured consumer key and secret, initialises the
 * SDK, creates a TwitterAuthClient and starts authorization. The client's callback either
 * broadcasts success with the session's token and secret or broadcasts failure with the SDK's
 * message, and in both cases finishes the activity. onActivityResult hands incoming results to
 * that client so the authorization it started can complete.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Collections;
import java.util.HashMap;

public class TwitterAuthActivity extends Activity {

    /**
     * Only two codes exist, so the failure callback is the sole non-success path, and anything it
     * reports arrives as TWITTER_AUTH_FAIL.
     */
    public static final int TWITTER_AUTH_SUCCESS = 0;
    public static final int TWITTER_AUTH_FAIL = 1;

    public static final String TWITTER_TOKEN = "xdg_twitter_token";
    public static final String TWITTER_SECRET = "xdg_twitter_secret";

    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;

        // Fails before touching the SDK, leaving twitterAuthClient null.
        if (twitterConfig == null) {
            SimpleLocalBroadcastManager.getBroadCastManager("twitter")
                    .sendBroadcast(TWITTER_AUTH_FAIL, Collections.singletonMap("errMsg", "twitter cnofig is empty, please check XDConfig.json file"));
            finish();
            return;
        }

        // Built from the configured consumer key and secret, and passed to Twitter.initialize before the client
        // is created.
        com.twitter.sdk.android.core.TwitterConfig twitterConfigObj =
                new com.twitter.sdk.android.core.TwitterConfig.Builder(this)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))
                        .debug(true)
                        .build();
        Twitter.initialize(twitterConfigObj);

        twitterAuthClient = new TwitterAuthClient();
        // Ends any authorization the client still tracks as in progress before this one starts.
        twitterAuthClient.cancelAuthorize();
        TDSLogger.i("[AuthorizationLogger] Twitter SignIn");
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                TDSLogger.i("[AuthorizationLogger] Twitter SignIn Success");
                HashMap<String, Object> resultMap = new HashMap<>();
                // Token and secret come from the same session object.
                resultMap.put(TWITTER_TOKEN, session.getAuthToken().token);
                resultMap.put(TWITTER_SECRET, session.getAuthToken().secret);
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_SUCCESS, resultMap);
                TwitterAuthActivity.this.finish();
            }

            @Override
            public void failure(TwitterException exception) {
                // The failure map uses the key "errMsg", the same key as in the missing-config
                // case, so listeners read one key for both kinds of failure.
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
        // twitterAuthClient is null only when onCreate returned early on a missing config;
        // otherwise the result goes to the client that started the authorization, which then
        // invokes the callback above.
        if (twitterAuthClient != null)
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

}
