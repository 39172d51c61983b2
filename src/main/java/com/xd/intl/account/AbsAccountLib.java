/*
 * Declares the account operations that the public XDGAccount facade forwards to, as a
 * package-private abstract class whose shared instance comes from XDAccountCore. Callers reach it
 * only through getInstance, so the facade holds no reference of its own.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;

abstract class AbsAccountLib {

  /**
   * Returns whatever XDAccountCore.getInstance yields, so that type must extend this class.
   */
  public static AbsAccountLib getInstance() {
    return XDAccountCore.getInstance();
  }

  public abstract void init(Activity activity);

  public abstract void login(LoginEntriesConfig config, Callback<XDGUser> callback);

  public abstract void loginByType(LoginEntryType type, Callback<XDGUser> callback);

  public abstract void bindByType(LoginEntryType type, XDGBindResultCallback callback);

  public abstract void logout();

  public abstract void accountCancellation();

  public abstract void getUser(Callback<XDGUser> callback);

  public abstract void openUserCenter();

  public abstract void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback);

  public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();

  public abstract boolean isTokenActiveWithType(LoginEntryType loginEntryType);
}
