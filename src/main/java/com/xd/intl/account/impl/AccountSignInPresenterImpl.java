/*
 * Drives the sign-in screen. login() checks the network, an in-progress flag and double clicks,
 * then asks TDSXDGAuthorizationComponent for a third-party token. On success, processLoginByToken
 * exchanges that token through TDSGlobalAccountComponent for an XDGUser and saves it to
 * GlobalUserStore. When the current TDSUser is missing or has a different object id, syncTDSServer
 * fetches a session token and syncWithSessionToken builds the TDSUser before reporting. Results go
 * through mCallback, whose wrapper sets loginStatus back to 0, so a new login() is accepted only
 * after the previous attempt has reported.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {

    /**
     * Login gate: 0 when idle and LOGIN_PROCESSING while an authorization is running. It is set to
     * 1 in signInStart and back to 0 whenever the wrapped mCallback fires.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    private Activity mActivity;

    private static final int LOGIN_PROCESSING = 1;


    private AccountContract.AccountSignInView mView;

    private CallbackStub<XDGUser> mCallback;

    /**
     * Leaves mCallback null, so setLoginCallback must be called before login(), which reports
     * network and authorization failures through mCallback.
     */
    public AccountSignInPresenterImpl(Activity activity) {
        mActivity = activity;
    }

    /**
     * Wraps the caller's callback so the login gate is reopened before the result is forwarded;
     * without this reset every later login() would be dropped as still processing.
     */
    public AccountSignInPresenterImpl(Activity activity,final CallbackStub<XDGUser> callback) {
        mActivity = activity;
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError e) {
                resetLoginStatus(0);
                callback.onCallback(result,e);
            }
        };
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        mView = view;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig config) {

        // Passes the configured entry list to the view unchanged; attachView must have run first
        // because mView is used without a null check.
        mView.showSignIn(config.getLoginEntryList());

    }

    @Override
    public void login(final LoginEntryType loginType) {
        // 暂存登录方式
        CloudLogHelper.tempLoginType = loginType.getName();
        // Checked before the in-progress gate, so an offline tap is always reported, with the
        // entry type's int as the error code.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().
                    showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            mCallback.onCallback(null, new XDGError(loginType.getType(), Res.getStringValue(mActivity, "tds_network_error_login")));
            return;
        }
        // Drops taps while an authorization started by signInStart has not yet reported back.
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        // Debounces rapid repeated taps; what counts as fast is decided inside CheckClickHelper.
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }
        // Starts the provider flow for this entry type. The stub below receives start, success,
        // failure and cancel, and each handler calls its super method first.
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity)
                .signIn(loginType, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInSuccess(final LoginEntryType entryType, final SignInToken token) {
                        super.signInSuccess(entryType, token);
                        TDSLogger.i("Authorization Success," + entryType.getName() + " Start to SignIn TDS Account");
                        // The third-party token is only an intermediate step; the login result is
                        // reported later from processLoginByToken's callback, not here.
                        processLoginByToken(token);
                        LoginLogger.getInstance().login2AuthorizeSuccess();
                    }

                    @Override
                    public void signInFailed(LoginEntryType entryType, String reason) {
                        super.signInFailed(entryType, reason);
                        final String message = "Login failed:" + loginType.getName();
                        TDSLogger.i(message);
                        TDSToastManager.instance().
                                showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                        // The provider's reason is used as both the message and the detail text of
                        // the error.
                        mCallback.onCallback(null, new XDGError(entryType.getType(), reason, reason));
                        LoginLogger.getInstance().login2AuthorizeFailed(reason);
                    }

                    @Override
                    public void signInCancel(LoginEntryType entryType) {
                        super.signInCancel(entryType);
                        final String message = "Login signInCancel:" + loginType.getName();
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                        TDSLogger.i(message);
                        mCallback.onCallback(null, new XDGError(entryType.getType(), Res.getStringValue(mActivity, "tds_authorization_cancel")));
                        LoginLogger.getInstance().login2AuthorizeFailed(message);
                    }

                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mActivity);
                        // The gate is closed here, before the provider UI returns, so repeat taps
                        // are ignored from this point on.
                        resetLoginStatus(LOGIN_PROCESSING);
                        LoginLogger.getInstance().login2Authorize();
                    }
                });

    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    /**
     * Public overload used by the callback wrappers; any int can be stored, but login() only
     * blocks on LOGIN_PROCESSING.
     */
    public void resetLoginStatus(int value) {
        loginStatus.set(value);
    }


    @Override
    public void unAttachView() {
        // Callbacks still in flight after this skip dismissSignIn because they check mView; the
        // login gate is left as it is.
        mView = null;
        mActivity = null;
    }

    /**
     * 使用第三方授权得到的token登录TDS账号
     */
    private void processLoginByToken(final SignInToken token) {
        TDSGlobalAccountComponent.INSTANCE
                .processSignIn(token, LoginLogger.getInstance().getEventSessionId(), new CallbackStub<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser result, XDGError e) {
                        if (result != null) {
                            TDSLogger.i("SignIn TDS Account success!");
                            LoginLogger.getInstance().loginPreLoginSuccess();

                            // The login type comes from the token, not from the server response,
                            // and the entry name is looked up from it before the user is saved.
                            result.setLoginType(token.getLoginType());
                            result.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(token.getLoginType()).getName());
                            GlobalUserStore.INSTANCE.saveXDUser(result);

                            try {
                                // 判断TDS服务器是否存在有效登录态
                                LCObject localUser = TDSUser.getCurrentUser();
                                // Reuses the current TDSUser only if its object id equals the new
                                // user's id. For example, no local user, or a local id that
                                // differs from the result id, goes to syncTDSServer, which reports
                                // later; hence the return.
                                if (localUser == null || !TextUtils.equals(localUser.getObjectId(), result.getId())) {
                                    syncTDSServer(result);
                                    return;
                                }
                                mCallback.onCallback(result, null);
                                if (mView != null) {
                                    mView.dismissSignIn();
                                }
                            } catch (Throwable e1) {
                                // Any failure while reading the local TDSUser is logged, and the
                                // sign-in is still reported as a success with the saved user.
                                e1.printStackTrace();
                                TDSLogger.e(e1.getMessage());
                                mCallback.onCallback(result, null);
                                if (mView != null) {
                                    mView.dismissSignIn();
                                }
                            }

                        } else {
                            // A null result is expected to come with a non-null error, which is
                            // read here without a check.
                            LoginLogger.getInstance().loginPreLoginFailed(e.getDetailDebugMsg());
                            TDSLogger.i("SignIn TDS Account failed code:[" + e.getCode() + "] message:[" + e.getMessage() + "]");
                            // A 401 code also clears the stored token before the error is shown
                            // and reported.
                            if (e.getCode() == 401) {
                                GlobalUserStore.INSTANCE.clearToken();
                            }
                            TDSToastManager.instance().
                                    showShortMessage(mActivity, e.getMessage());
                            mCallback.onCallback(null, e);
                        }

                    }
                });
    }


    private void syncTDSServer(final XDGUser xdUser) {
        // The session-token request runs on the io scheduler, and its result is delivered on the
        // main thread, where the toasts and view calls are made.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<TapSessionToken>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        TDSToastManager.instance().showLoading(mActivity);
                    }

                    @Override
                    public void onCallback(TapSessionToken token, XDGError exception) {
                        TDSLogger.i("connect TDSServer successful : " + (exception == null));
                        syncWithSessionToken(token, exception, xdUser);
                    }
                }));
    }

    private void syncWithSessionToken(TapSessionToken token, XDGError e, XDGUser xdUser) {
        // A transport error is passed through as is; a response without a session token becomes
        // error 9999.
        if (e != null) {
            mCallback.onCallback(null, e);
            return;
        }
        if (token == null || TextUtils.isEmpty(token.sessionToken)) {
            mCallback.onCallback(null, new XDGError(9999, "fetch tap session token error"));
            return;
        }
        try {
            // Builds the TDSUser from the session token, using the XDGUser id as its object id; a
            // null result clears the stored token and reports error 1028.
            TDSUser tdsUser = LCUser.createWithSessionToken(TDSUser.class, xdUser.getId(), token.sessionToken);
            if (tdsUser != null) {
                mCallback.onCallback(xdUser, null);
                if (mView != null) {
                    mView.dismissSignIn();
                }
            } else {
                GlobalUserStore.INSTANCE.clearToken();
                TDSToastManager.instance().
                        showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                mCallback.onCallback(null, new XDGError(1028, "login failed while create TDSUser"));
            }
        } catch (Throwable e1) {
            try {
                // An LCException is handled like a null TDSUser. If that handling itself throws,
                // the code falls through to the generic path below.
                if (e1 instanceof LCException) {

                    GlobalUserStore.INSTANCE.clearToken();
                    TDSToastManager.instance().
                            showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                    mCallback.onCallback(null, new XDGError(1028, "login failed while create TDSUser"));
                    return;
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
                TDSLogger.e(e2.getMessage());
            }
            // Any other failure is only logged, and the sign-in is still reported as a success
            // with xdUser.
            e1.printStackTrace();
            TDSLogger.e(e1.getMessage());
            mCallback.onCallback(xdUser, null);
            if (mView != null) {
                mView.dismissSignIn();
            }
        }
    }

    public void setLoginCallback(final CallbackStub<XDGUser> callback) {
        // Replaces the current callback with the same reset-then-forward wrapper that the
        // two-argument constructor builds.
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError e) {
                resetLoginStatus(0);
                callback.onCallback(result,e);
            }
        };
    }
}
