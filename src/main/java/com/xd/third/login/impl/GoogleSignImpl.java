/*
 * Starts Google sign-in on the fragment's activity and maps the listener's success, cancel and
 * failure onto the authorization callback, each tagged LoginEntryType.GOOGLE.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;

import com.google.signin.GoogleSignIn;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

/**
 * Google sign-in; the token is the id token and the account id. The result arrives through a
 * listener, so outcomes after release are dropped.
 */
public class GoogleSignImpl extends AbstractSignInTask {

    public GoogleSignImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        // The base task's login runs first, even when no activity is attached and nothing else
        // happens.
        super.login();
        // A missing or detached fragment means no sign-in starts and the callback is never
        // answered.
        if (mFragment != null && mFragment.getActivity() != null) {
            GoogleSignIn.signIn(mFragment.getActivity(), new GoogleSignIn.Listener() {
                @Override
                public void onSuccess(String idToken, String accountId) {
                    if (mCallback != null) {
                        // Argument order matters: the id token goes in the first token slot and
                        // the account id in the second.
                        mCallback.signInSuccess(LoginEntryType.GOOGLE, new SignInToken(LoginEntryType.GOOGLE.getType(), idToken, accountId));
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.GOOGLE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (mCallback != null) {
                        // The failure message from GoogleSignIn is forwarded unchanged.
                        mCallback.signInFailed(LoginEntryType.GOOGLE, message);
                    }
                }
            });
        }
    }

    /**
     * Left empty: results come only through the listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unused
    }
}
