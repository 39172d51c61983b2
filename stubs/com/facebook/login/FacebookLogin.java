// Stand-in for the Facebook login SDK (a small API of its own; the first commit names none of its types): must
// be initialised first, then answers on the main thread with a local account (access token and user id derived
// from the app's package and a random id kept in the app's preferences). Set nextOutcome to "cancel" or "fail"
// to make the next login end that way.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import signin.LocalIdentity;

public class FacebookLogin {

    public interface Listener {
        void onSuccess(String accessToken, String userId);

        void onCancel();

        void onFailure(String message);
    }

    public static volatile String nextOutcome;
    private static volatile String appId;

    public static void initialize(Context context) {
        appId = context.getPackageName();
    }

    public static void logIn(Activity activity, final Listener listener) {
        final String outcome = appId == null ? "uninitialised" : nextOutcome;
        nextOutcome = null;
        final String seed = appId + ":" + LocalIdentity.id(activity, "facebook");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("uninitialised".equals(outcome)) {
                    listener.onFailure("The Facebook SDK has not been initialised");
                } else if ("cancel".equals(outcome)) {
                    listener.onCancel();
                } else if ("fail".equals(outcome)) {
                    listener.onFailure("Facebook login failed");
                } else {
                    listener.onSuccess(UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString(),
                            String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
                }
            }
        });
    }
}
