/*
 * TapTap sign-in task. login() registers a TapLoginHelper result listener, then starts the TapTap
 * login with permissions from the XD config, falling back to public_profile. The listener turns
 * success, cancel and error into signInSuccess, signInCancel and signInFailed on mCallback. Every
 * tracker call is wrapped so that a tracker failure is only logged.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.List;

public class TapTapSignInImpl extends AbstractSignInTask {

    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        // Without an attached fragment and activity nothing is registered or started, and no
        // callback fires.
        if (mFragment != null && mFragment.getActivity() != null) {
            // Registered before startTapLogin so that the listener is in place when the result
            // arrives.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    TDSLogger.i("TDSUser login success");
                    try {
                        LoginTrackerHelper.authorizationSuccess();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }
                    // Each result is forwarded only while mCallback is non-null.
                    if (mCallback != null) {
                        // The token holds the TAP_TAP type, the access token's kid and its
                        // mac_key.
                        mCallback.signInSuccess(LoginEntryType.TAP_TAP, new SignInToken(LoginEntryType.TAP_TAP.getType(), accessToken.kid, accessToken.mac_key));
                    }
                }

                @Override
                public void onLoginCancel() {
                    TDSLogger.w("login taptap cancelled");
                    try {
                        LoginTrackerHelper.authorizationCancel();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.TAP_TAP);
                    }
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    TDSLogger.e("login taptap failed by reason: " + error.getMessage());
                    try {
                        LoginTrackerHelper.authorizationFail(error.getMessage());
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInFailed(LoginEntryType.TAP_TAP, error.getMessage());
                    }
                }
            });

            List<String> permissions = null;
            XDConfig config = XDConfigManager.getInstance().getXdConfig();
            if (config != null) {
                TapSdkConfig tapSdkConfig = config.tapSdkConfig;
                if (tapSdkConfig != null) {
                    permissions = tapSdkConfig.permissionList;
                }
            }
            // An absent config, tapSdkConfig or permission list, or an empty list, falls back to
            // the single public_profile permission. For example, a list of two names gives a
            // two-element array.
            String[] permissionsArray = permissions != null && permissions.size() > 0 ? permissions.toArray(new String[permissions.size()]) : new String[]{"public_profile"};

            TapLoginHelper.startTapLogin(mFragment.getActivity(), permissionsArray);
            try {
                // The start event is tracked after the login UI is launched.
                LoginTrackerHelper.authorizationStart();
            } catch (Throwable e) {
                TDSLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unused
    }

    @Override
    public void release() {
        super.release();
    }
}
