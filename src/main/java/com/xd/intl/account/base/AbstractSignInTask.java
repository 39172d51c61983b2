/*
 * Holds the hosting Fragment and AuthorizationCallback for sign-in tasks. login reports
 * signInStart, and release clears both references so the task no longer keeps them alive.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.xd.intl.account.callback.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {

  protected Fragment mFragment;
  protected AuthorizationCallback mCallback;

  public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
    this.mFragment = fragment;
    this.mCallback = callback;
  }

  @Override public void login() {
    // A subclass that overrides login without calling super skips signInStart. Calling login after
    // release fails on the null callback.
    mCallback.signInStart();
  }

  @Override public void release() {
    this.mCallback = null;
    this.mFragment = null;
  }
}
