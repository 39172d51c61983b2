// Stand-in for the TapTap login SDK: answers on the main thread with a local account (kid derived from the app's
// package and a random id kept in the app's preferences). Set nextOutcome to "cancel" or "fail" to make the
// next login end that way.
package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import signin.LocalIdentity;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static volatile String nextOutcome;
    private static TapLoginResultCallback callback;

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        final TapLoginResultCallback cb = callback;
        final String outcome = nextOutcome;
        nextOutcome = null;
        final String seed = activity.getPackageName() + ":" + LocalIdentity.id(activity, "taptap");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if ("cancel".equals(outcome)) {
                    cb.onLoginCancel();
                } else if ("fail".equals(outcome)) {
                    cb.onLoginError(new AccountGlobalError("TapTap login failed"));
                } else {
                    cb.onLoginSuccess(new AccessToken(UUID.nameUUIDFromBytes(seed.getBytes()).toString(),
                            UUID.nameUUIDFromBytes((seed + ":mac").getBytes()).toString()));
                }
            }
        });
    }
}
