/*
 * Starts a sign-in. It reuses or adds a SignInFragment that has no view container, gives it a task
 * built by SignInFactory for the chosen entry type, then calls start.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.ui.SignInFragment;

public class AuthorizationTask {

  private Activity activity;

  public AuthorizationTask(Activity activity) {
    this.activity = activity;
  }

  public AuthorizationTask(Fragment fragment) {
    this(fragment.getActivity());
  }

  public void signIn(LoginEntryType loginEntryType, AuthorizationSaveThirdTokenStub stub) {

    // Looking the fragment up by TAG keeps at most one per activity. A repeated call swaps in a
    // new task instead of adding a second fragment.
    SignInFragment signInFragment =
        (SignInFragment) activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
    if (signInFragment == null) {

      signInFragment = SignInFragment.newInstance();
      // If SignInFactory.create throws IllegalArgumentException here, nothing has been added yet.
      signInFragment.updateSignInTask(SignInFactory.create(signInFragment, loginEntryType, stub));
      FragmentTransaction ft =
          activity.getFragmentManager().beginTransaction().add(signInFragment, SignInFragment.TAG);

      // On API 24 and later the commit runs at once, so start below sees an added fragment; older
      // versions only schedule the commit. Both forms allow state loss.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        ft.commitNowAllowingStateLoss();
      } else {
        ft.commitAllowingStateLoss();
      }
    } else {
      signInFragment.updateSignInTask(SignInFactory.create(signInFragment, loginEntryType, stub));
    }

    signInFragment.start();
  }
}
