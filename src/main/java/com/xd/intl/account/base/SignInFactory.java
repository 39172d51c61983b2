/*
 * Picks the ISignInTask for a login entry type. Guest and TapTap tasks are built directly. Google,
 * Facebook, Twitter, LINE and Apple tasks come from the "XDThirdLogin" ISC service by method name,
 * called with the fragment and stub. An IscException is logged, not rethrown. Any type that yields
 * no task ends in IllegalArgumentException, so callers get a task or an exception, never null.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.account.impl.TapTapSignInImpl;
import com.xd.intl.common.utils.TDSLogger;

public class SignInFactory {

  public static ISignInTask create(Fragment fragment, LoginEntryType loginEntryType,
      AuthorizationSaveThirdTokenStub stub) {
    ISignInTask signInTask = null;

    if (loginEntryType == LoginEntryType.GUEST) {
      signInTask = new GuestSignInImpl(stub);
    } else if (loginEntryType == LoginEntryType.TAP_TAP) {
      signInTask = new TapTapSignInImpl(fragment, stub);
    } else {
      try {
        Service service = IscServiceManager.service("XDThirdLogin");
        if (loginEntryType == LoginEntryType.GOOGLE) {
          // The result is cast, so a service that returns another type raises ClassCastException,
          // which is not caught here.
          signInTask = (ISignInTask) service.method("getGoogleImpl").call(fragment, stub);
        } else if (loginEntryType == LoginEntryType.FACEBOOK) {
          signInTask = (ISignInTask) service.method("getFacebookImpl").call(fragment, stub);
        } else if (loginEntryType == LoginEntryType.TWITTER) {
          signInTask = (ISignInTask) service.method("getTwitterImpl").call(fragment, stub);
        } else if (loginEntryType == LoginEntryType.LINE) {
          signInTask = (ISignInTask) service.method("getLineImpl").call(fragment, stub);
        } else if (loginEntryType == LoginEntryType.APPLE) {
          signInTask = (ISignInTask) service.method("getAppleImpl").call(fragment, stub);
        }
      } catch (IscException e) {
        TDSLogger.w("get XDThirdLogin impl error: " + e.getMessage());
      }
    }

    if (signInTask != null) {
      return signInTask;
    } else {
      // For example, if the LINE lookup throws IscException, the warning is logged, signInTask
      // stays null and this throws with no message. An entry type not listed above ends the same
      // way.
      throw new IllegalArgumentException();
    }
  }
}
