/*
 * Starts a Facebook login on the fragment's activity and maps the library listener's success,
 * cancel and failure onto the authorization callback, always tagged LoginEntryType.FACEBOOK.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.login.FacebookLogin;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

/**
 * Facebook login (XDGThirdLogin.init must have run); the token is the access token and the user
 * id. The result arrives through a listener, so outcomes after release are dropped.
 */
public class FacebookSignInImpl extends AbstractSignInTask {

    public FacebookSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        // With no fragment, or a fragment not attached to an activity, nothing starts and no
        // callback method is called at all.
        if (mFragment != null && mFragment.getActivity() != null) {
            FacebookLogin.logIn(mFragment.getActivity(), new FacebookLogin.Listener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    if (mCallback != null) {
                        // The token holds the FACEBOOK type number, then the access token, then
                        // the user id, in that order.
                        mCallback.signInSuccess(LoginEntryType.FACEBOOK, new SignInToken(LoginEntryType.FACEBOOK.getType(), accessToken, userId));
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.FACEBOOK);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (mCallback != null) {
                        // The library's message becomes the failure text as it is, with no
                        // fallback text.
                        mCallback.signInFailed(LoginEntryType.FACEBOOK, message);
                    }
                }
            });
        }
    }

    /**
     * Nothing is read here; the outcome reaches the callback only through the listener given to
     * FacebookLogin.logIn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unused
    }
}
