/*
 * Line sign-in over LineAuthActivity: the base task registers its receiver on the "line" broadcast
 * manager and starts the activity, and onResult maps the success code, the cancel code and every
 * other code onto the callback.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.third.login.ui.LineAuthActivity;

import java.util.Map;

/**
 * Line sign-in through LineAuthActivity; the token is the Line access token and the profile's
 * user id.
 */
public class LineSignInImpl extends AuthActivitySignInTask {

    public LineSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        // The manager name selects the SimpleLocalBroadcastManager the receiver listens on.
        super(fragment, callback, "line", LoginEntryType.LINE);
    }

    @Override
    protected Intent authIntent(Activity activity) {
        return new Intent(activity, LineAuthActivity.class);
    }

    @Override
    protected void onResult(int code, Map<String, ?> data) {
        if (code == LineAuthActivity.LINE_AUTH_SUCCESS) {
            mCallback.signInSuccess(type, new SignInToken(type.getType(),
                    text(data, LineAuthActivity.LINE_TOKEN, ""), text(data, LineAuthActivity.LINE_SECRET, "")));
        } else if (code == LineAuthActivity.LINE_AUTH_CANCEL) {
            mCallback.signInCancel(type);
        } else {
            // Any other code fails with the broadcast's "error" entry as text, e.g. an entry 42
            // becomes "42"; without one the fixed message is used.
            mCallback.signInFailed(type, text(data, "error", "line sign in failed"));
        }
    }
}
