// Stand-in for the Twitter SDK's auth client: a = authorize, g = take the activity result, d = drop a pending
// authorization. Its auth "screen" answers at once: a builds the result data and hands it to g, which parses it
// as an activity result. The user is local: token and secret derived from the consumer key and a random id kept
// in the app's preferences. Set nextOutcome to "cancel" or "fail" to make the next authorization end that way.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.a0;
import com.twitter.sdk.android.core.e_2;
import com.twitter.sdk.android.core.n_2;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.v;
import com.twitter.sdk.android.core.y;

import java.util.UUID;

import signin.LocalIdentity;

public class h_2 {

    public static final int REQUEST_CODE = 140;
    public static volatile String nextOutcome;

    private e_2<a0> pending;

    public void d() {
        pending = null;
    }

    public void a(Activity activity, e_2<a0> callback) {
        v config = q.config();
        if (config == null || config.authConfig == null) {
            callback.failure(new y("Twitter must be initialised with app credentials before authorize"));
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
            String seed = config.authConfig.consumerKey + ":" + LocalIdentity.id(activity, "twitter");
            data.putExtra("tk", UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString());
            data.putExtra("ts", UUID.nameUUIDFromBytes((seed + ":secret").getBytes()).toString());
        }
        g(REQUEST_CODE, resultCode, data);
    }

    public void g(int requestCode, int resultCode, Intent data) {
        e_2<a0> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            callback.success(new n_2<>(new a0(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new y("Authorization failed, request was canceled."));
        } else {
            callback.failure(new y(data == null ? "Authorization failed" : data.getStringExtra("auth_error")));
        }
    }
}
