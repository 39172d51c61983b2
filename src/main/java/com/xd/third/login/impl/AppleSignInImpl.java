package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.AppleAuthActivity;

import java.util.Map;

/**
 * Sign in with Apple through AppleAuthActivity, which redirects to the game server's Apple
 * callback on the current host; the token is the id token and the authorisation code. A missing
 * host or service id makes the activity fail at once.
 */
public class AppleSignInImpl extends AuthActivitySignInTask {

    public AppleSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback, "apple", LoginEntryType.APPLE);
    }

    @Override
    protected Intent authIntent(Activity activity) {
        String host = "";
        try {
            host = HostManager.getInstance().poll().baseUrl;
        } catch (IllegalStateException e) {
            // no host configured; left empty so the activity reports failure
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String serviceId = config == null ? null : config.appleServiceId;
        return new Intent(activity, AppleAuthActivity.class)
                .putExtra(AppleAuthActivity.EXTRA_PARAM_HOST, host)
                .putExtra(AppleAuthActivity.EXTRA_PARAM_SERVICE_ID, serviceId);
    }

    @Override
    protected void onResult(int code, Map<String, ?> data) {
        if (code == AppleAuthActivity.APPLE_AUTH_SUCCESS) {
            mCallback.signInSuccess(type, new SignInToken(type.getType(),
                    text(data, AppleAuthActivity.APPLE_AUTH_TOKEN, ""), text(data, AppleAuthActivity.APPLE_AUTH_CODE, "")));
        } else if (code == AppleAuthActivity.APPLE_AUTH_CANCEL) {
            mCallback.signInCancel(type);
        } else {
            mCallback.signInFailed(type, "apple sign in failed");
        }
    }
}
