package com.xd.intl.account.ui;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.ISignInLifecycle;
import com.xd.intl.account.base.ISignInTask;

/**
 * Headless fragment that hosts the current sign-in task, so the task has an attached fragment to
 * start provider screens from and receives their activity results.
 */
public class SignInFragment extends Fragment implements ISignInLifecycle {
    public static final String TAG = SignInFragment.class.getSimpleName();

    private ISignInTask mSignInTask;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    /**
     * Replaces the task; the previous one is released first.
     */
    public void updateSignInTask(ISignInTask signInTask) {
        if (mSignInTask != null && mSignInTask != signInTask) {
            mSignInTask.release();
        }
        mSignInTask = signInTask;
    }

    @Override
    public void start() {
        if (mSignInTask != null) {
            mSignInTask.login();
        }
    }

    @Override
    public void destroy() {
        if (mSignInTask != null) {
            mSignInTask.release();
            mSignInTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSignInTask != null) {
            mSignInTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }
}
