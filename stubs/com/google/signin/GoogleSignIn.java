// Stand-in for the Google sign-in SDK (a small API of its own; the first commit names none of its types):
// answers on the main thread with a local account (id token and account id derived from the app's package and
// a random id kept in the app's preferences). Set nextOutcome to "cancel" or "fail" to make the next sign-in
// end that way.
package com.google.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import signin.LocalIdentity;

public class GoogleSignIn {

    public interface Listener {
        void onSuccess(String idToken, String accountId);

        void onCancel();

        void onFailure(String message);
    }

    public static volatile String nextOutcome;

    public static void signIn(Activity activity, final Listener listener) {
        final String outcome = nextOutcome;
        nextOutcome = null;
        final String seed = activity.getPackageName() + ":" + LocalIdentity.id(activity, "google");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("cancel".equals(outcome)) {
                    listener.onCancel();
                } else if ("fail".equals(outcome)) {
                    listener.onFailure("Google sign-in failed");
                } else {
                    listener.onSuccess(UUID.nameUUIDFromBytes((seed + ":token").getBytes()).toString(),
                            String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
                }
            }
        });
    }
}
