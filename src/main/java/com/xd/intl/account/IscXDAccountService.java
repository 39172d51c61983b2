/*
 * Exposes the account facade through the TDS ISC registry under the service name "XDAccount", with
 * each static method registered under a method-name string and delegating straight to the matching
 * XDGAccount call. Other modules can look the service up by name and invoke "login" or "getUser"
 * this way. Renaming an @IscMethod string breaks callers that use the old name when they run, not
 * when they compile. Only some of XDGAccount is registered: bindByType, accountCancellation and
 * isTokenActiveWithType cannot be reached through this service.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;

@IscService("XDAccount")
@Keep
public class IscXDAccountService {

  /**
   * 初始化登录库
   *
   * @param activity activity
   */
  @IscMethod("init")
  public static void init(Activity activity) {
    XDGAccount.init(activity);
  }

  /**
   * 拉起登录
   *
   * @param config 指定拉起的登录列表
   * @param callback 结果回调
   */
  @IscMethod("login")
  public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
    XDGAccount.login(config, callback);
  }

  /**
   * Starts login for a single entry type instead of the list given by a LoginEntriesConfig.
   */
  @IscMethod("loginByType")
  public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
    XDGAccount.loginByType(type, callback);
  }

  /**
   * 注销登录
   */
  @IscMethod("logout")
  public static void logout() {
    XDGAccount.logout();
  }

  /**
   * 获取用户信息
   */
  @IscMethod("getUser")
  public static void getUser(Callback<XDGUser> callback) {
    XDGAccount.getUser(callback);
  }

  /**
   * 打开用户中心
   */
  @IscMethod("openUserCenter")
  public static void openUserCenter() {
    XDGAccount.openUserCenter();
  }

  @IscMethod("addUserStatusChangeCallback")
  public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
    XDGAccount.addUserStatusChangeCallback(callback);
  }

  @IscMethod("getUserStatusChangeCallback")
  public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
    return XDGAccount.getUserStatusChangeCallback();
  }
}
