package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.third.login.ui.TwitterAuthActivity;

import java.util.Map;

/**
 * Twitter sign-in through TwitterAuthActivity; the token is the Twitter token and secret. The
 * activity has no cancel code, so a cancelled authorisation arrives as a failure.
 */
public class TwitterSignInImpl extends AuthActivitySignInTask {

    public TwitterSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback, "twitter", LoginEntryType.TWITTER);
    }

    @Override
    protected Intent authIntent(Activity activity) {
        return new Intent(activity, TwitterAuthActivity.class);
    }

    @Override
    protected void onResult(int code, Map<String, ?> data) {
        if (code == TwitterAuthActivity.TWITTER_AUTH_SUCCESS) {
            mCallback.signInSuccess(type, new SignInToken(type.getType(),
                    text(data, TwitterAuthActivity.TWITTER_TOKEN, ""), text(data, TwitterAuthActivity.TWITTER_SECRET, "")));
        } else {
            mCallback.signInFailed(type, text(data, "errMsg", "twitter sign in failed"));
        }
    }
}
