// Stand-in for the Twitter SDK's auth client: authorize, onActivityResult takes the activity result,
// cancelAuthorize drops a pending authorization. Its auth "screen" answers at once: authorize builds the result
// data and hands it to onActivityResult, which parses it as an activity result. The user is local: token and secret derived from the consumer key and a random id kept
// in the app's preferences. Set nextOutcome to "cancel" or "fail" to make the next authorization end that way.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

import signin.LocalIdentity;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;
    public static volatile String nextOutcome;

    private Callback<TwitterSession> pending;

    public void cancelAuthorize() {
        pending = null;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterConfig config = Twitter.config();
        if (config == null || config.twitterAuthConfig == null) {
            callback.failure(new TwitterException("Twitter must be initialised with app credentials before authorize"));
            return;
        }
        pending = callback;
        String outcome = nextOutcome;
        nextOutcome = null;
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        if ("cancel".equals(outcome)) {
            resultCode = Activity.RESULT_CANCELED;
        } else if ("fail".equals(outcome)) {
            data.putExtra("auth_error", "Twitter authorization failed");
        } else {
            String seed = config.twitterAuthConfig.consumerKey + ":" + LocalIdentity.id(activity, "twitter");
            data.putExtra("tk", UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString());
            data.putExtra("ts", UUID.nameUUIDFromBytes((seed + ":secret").getBytes()).toString());
        }
        onActivityResult(REQUEST_CODE, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException(data == null ? "Authorization failed" : data.getStringExtra("auth_error")));
        }
    }
}
