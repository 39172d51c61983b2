package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.Map;

/**
 * Sign-in through one of the auth activities of this module: listens on the activity's broadcast
 * manager, starts the activity and passes its outcome to the callback until released.
 */
abstract class AuthActivitySignInTask extends AbstractSignInTask {

    private final String managerName;
    protected final LoginEntryType type;

    private final SimpleLocalBroadcastManager.Receiver receiver = new SimpleLocalBroadcastManager.Receiver() {
        @Override
        public void onReceive(int code, Map<String, ?> data) {
            if (mCallback != null) {
                onResult(code, data);
            }
        }
    };

    AuthActivitySignInTask(Fragment fragment, AuthorizationCallback callback, String managerName, LoginEntryType type) {
        super(fragment, callback);
        this.managerName = managerName;
        this.type = type;
    }

    /** The intent that starts the provider's activity. */
    protected abstract Intent authIntent(Activity activity);

    /** Turns one broadcast of the activity into a callback; mCallback is set. */
    protected abstract void onResult(int code, Map<String, ?> data);

    @Override
    public void login() {
        super.login();
        // Like TapTap: without a fragment attached to an activity nothing starts.
        if (mFragment != null && mFragment.getActivity() != null) {
            SimpleLocalBroadcastManager.getBroadCastManager(managerName).registerReceiver(receiver);
            mFragment.getActivity().startActivity(authIntent(mFragment.getActivity()));
        }
    }

    protected static String text(Map<String, ?> data, String key, String fallback) {
        Object value = data == null ? null : data.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unused: the activity reports through its broadcast manager
    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(managerName).unregisterReceiver(receiver);
        super.release();
    }
}
