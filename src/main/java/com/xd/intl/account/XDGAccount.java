/*
 * Serves as the public static entry point for account features: each method fetches the shared
 * AbsAccountLib instance on every call and forwards its arguments unchanged, returning its result
 * where there is one. Results of login, user lookup and binding come back through the callbacks
 * passed in rather than as return values, so callers read them there. Whether other calls depend
 * on init having run is decided by the instance, not here.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;

public class XDGAccount {
  /**
   * 初始化登录库
   *
   * @param activity activity
   */
  public static void init(Activity activity) {
    AbsAccountLib.getInstance().init(activity);
  }

  /**
   * 拉起登录
   *
   * @param config 指定拉起的登录列表
   * @param callback 结果回调
   */
  public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().login(config, callback);
  }

  public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().loginByType(type, callback);
  }

  public static void bindByType(LoginEntryType type, XDGBindResultCallback callback) {
    AbsAccountLib.getInstance().bindByType(type, callback);
  }

  /**
   * 注销登录
   */
  public static void logout() {
    AbsAccountLib.getInstance().logout();
  }

  /**
   * Takes no callback, so its outcome is not reported through this facade.
   */
  public static void accountCancellation() {
    AbsAccountLib.getInstance().accountCancellation();
  }

  /**
   * 获取用户信息
   */
  public static void getUser(Callback<XDGUser> callback) {
    AbsAccountLib.getInstance().getUser(callback);
  }

  /**
   * Unlike login and getUser, this answer comes back as a direct boolean.
   */
  public static boolean isTokenActiveWithType(LoginEntryType loginEntryType) {
    return AbsAccountLib.getInstance().isTokenActiveWithType(loginEntryType);
  }

  public static void openUserCenter() {
    AbsAccountLib.getInstance().openUserCenter();
  }

  public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
    AbsAccountLib.getInstance().addUserStatusChangeCallback(callback);
  }

  /**
   * Returns the status-change callback the instance holds, as a single object.
   */
  public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
    return AbsAccountLib.getInstance().getUserStatusChangeCallback();
  }
}
