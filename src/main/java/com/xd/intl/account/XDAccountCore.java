/*
 * Routes the game's account calls to presenters, dialogs and the two token stores. init keeps the
 * activity weakly and starts both components and the log uploader, and each later call gets that
 * activity back through activity() or fails early. Sign-in runs through
 * AccountSignInPresenterImpl, and loginCallback closes the loading indicator and writes a log line
 * before the caller hears the result. Logout clears both token stores and the LeanCloud user, then
 * tells the single registered status callback; getUser also triggers a logout when the server
 * answers 401.
 */
package com.xd.intl.account;

import android.app.Activity;
import android.net.Uri;

import com.tapsdk.bootstrap.account.TDSUser;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.log.AccountLogger;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.intl.account.ui.SignInDialogFragment;
import com.xd.intl.account.ui.UserCenterDialogFragment;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The account backend behind XDGAccount: sign-in through AccountSignInPresenterImpl, the sign-in
 * and user-centre screens, binding, logout and account deletion. Every call but logout and the
 * status callback needs init to have run; sign-in, binding and the screens also need its activity
 * alive.
 */
class XDAccountCore extends AbsAccountLib {
    /**
     * Path of the account-deletion page on the game host.
     */
    static final String CANCELLATION_PATH = "/account/cancellation";
    /**
     * Error text, with code -1, for calls that find no initialized account component or no live
     * activity.
     */
    private static final String NOT_INIT = "you must init sdk first!";

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile XDAccountCore INSTANCE;

    /**
     * Held weakly so the singleton does not keep a finished activity alive; once the activity is
     * collected, get() returns null and activity() treats that like a missing init.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Only one listener is kept, and addUserStatusChangeCallback replaces any earlier one; logout
     * is the only place here that calls it.
     */
    private XDGUserStatusChangeCallback mUserStatusChangeCallback;

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static XDAccountCore getInstance() {
        if (INSTANCE == null) {
            synchronized (XDAccountCore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new XDAccountCore();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void init(Activity activity) {
        // Replaces the activity from any earlier init; every later call runs on this one.
        mWeakRefActivity = new WeakReference<>(activity);
        // This component's initialized() is the gate that activity(), logout, getUser and
        // isTokenActiveWithType all test.
        TDSGlobalAccountComponent.INSTANCE.init();
        TDSXDGAuthorizationComponent.INSTANCE.init();
        // start returns early after its first call, so calling init again does not start a second
        // log thread.
        AccountLogger.start(activity);
    }

    /**
     * The activity calls run on, or null (logged) before init or once it is gone.
     */
    private Activity activity() {
        // The component flag is checked first; while it is false the weak reference is not read,
        // and before init that reference is still null.
        Activity activity = TDSGlobalAccountComponent.INSTANCE.initialized() ? mWeakRefActivity.get() : null;
        if (activity == null) {
            TDSLogger.e(NOT_INIT);
        }
        return activity;
    }

    /**
     * Hands the presenter's result to the caller, closing the loading indicator first.
     */
    private CallbackStub<XDGUser> loginCallback(final Callback<XDGUser> callback) {
        return new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError error) {
                // Closes any loading indicator still showing from the sign-in before the caller's
                // own code runs.
                TDSToastManager.instance().dismiss();
                // A non-null result counts as success; otherwise the error's text goes into the
                // log line.
                AccountLogger.write(result != null ? "login success" : "login failed: " + error, "login");
                callback.onCallback(result, error);
            }
        };
    }

    @Override
    public void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        Activity activity = activity();
        if (activity == null) {
            callback.onCallback(null, new XDGError(-1, NOT_INIT));
            return;
        }
        // A fresh presenter is made for each call, so results from an earlier sign-in cannot reach
        // this callback.
        AccountSignInPresenterImpl presenter = new AccountSignInPresenterImpl(activity, loginCallback(callback));
        // A null config becomes a config with a null list, which offers every entry; the dialog
        // cannot be cancelled by the user.
        SignInDialogFragment.newInstance(presenter, config != null ? config : new LoginEntriesConfig(null))
                .show(activity.getFragmentManager(), SignInDialogFragment.TAG);
    }

    @Override
    public void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        Activity activity = activity();
        if (activity == null) {
            callback.onCallback(null, new XDGError(-1, NOT_INIT));
            return;
        }
        // No screen is shown: the presenter signs in straight away with the given provider.
        new AccountSignInPresenterImpl(activity, loginCallback(callback)).login(type);
    }

    @Override
    public void bindByType(LoginEntryType type, final XDGBindResultCallback callback) {
        Activity activity = activity();
        // A signed-in user is required because the provider is bound to that account; without an
        // activity the error text is NOT_INIT, otherwise it says no user is signed in.
        if (activity == null || GlobalUserStore.INSTANCE.getSignedInUser() == null) {
            callback.onBindResult(false, new XDGError(-1, activity == null ? NOT_INIT : "no user signed in"));
            return;
        }
        AccountSafePresenterImpl.bind(activity, type, new CallbackStub<BindStatusBean>() {
            @Override
            public void onCallback(BindStatusBean result, XDGError error) {
                TDSToastManager.instance().dismiss();
                // The bind counts as successful when there is no error and either the body is
                // missing or its status is 1. For example, a status 0 with no error reports false.
                callback.onBindResult(error == null && (result == null || result.status == 1), error);
            }
        });
    }

    @Override
    public void logout() {
        // clearToken drops the user together with the access token.
        if (GlobalUserStore.INSTANCE.isInitialized()) {
            // Each store is cleared only if it is initialized, while the LeanCloud logout, the log
            // line and the callback run in every case.
            GlobalUserStore.INSTANCE.clearToken();
        }
        if (TDSGlobalAccountComponent.INSTANCE.initialized()) {
            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        }
        TDSUser.logOut();
        AccountLogger.write("logout", "logout");
        if (mUserStatusChangeCallback != null) {
            // The listener receives the LOGOUT code with the text "logout".
            mUserStatusChangeCallback.userStatusChange(XDGUserStatusChangeCallback.LOGOUT, "logout");
        }
    }

    /**
     * Opens the deletion page for the signed-in user; the page logs out once it reports success.
     */
    @Override
    public void accountCancellation() {
        Activity activity = activity();
        XDGUser user = GlobalUserStore.INSTANCE.getSignedInUser();
        if (activity == null || user == null) {
            return;
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        Map<String, String> data = new HashMap<>();
        data.put("userId", user.getId());
        // When no config has been loaded, appId is sent as an empty string.
        data.put("appId", config != null ? config.appId : "");
        data.put("lang", Res.INSTANCE.getLang());
        // The path of the polled host's base URL is replaced by CANCELLATION_PATH;
        // HttpUtils.buildUri then takes this page together with the userId, appId and lang values.
        Uri page = Uri.parse(HostManager.getInstance().poll().baseUrl).buildUpon().path(CANCELLATION_PATH).build();
        Uri url = HttpUtils.buildUri(page, data);
        AccountCancellationDialogFragment.newInstance(url.toString())
                .show(activity.getFragmentManager(), AccountCancellationDialogFragment.class.getSimpleName());
    }

    /**
     * The signed-in user, refreshed from the server. Offline the stored user is returned; a 401
     * ends the session.
     */
    @Override
    public void getUser(final Callback<XDGUser> callback) {
        final XDGUser cached = GlobalUserStore.INSTANCE.getSignedInUser();
        boolean initialized = TDSGlobalAccountComponent.INSTANCE.initialized();
        // Before init the error text is NOT_INIT; with no stored user or no access token it is "no
        // user signed in".
        if (!initialized || cached == null || GlobalUserStore.INSTANCE.getCurrentAccessToken() == null) {
            callback.onCallback(null, new XDGError(-1, initialized ? "no user signed in" : NOT_INIT));
            return;
        }
        // The request runs on the io scheduler and the answer arrives on the main thread, so the
        // callback may touch the UI.
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser result, XDGError error) {
                        if (result != null) {
                            callback.onCallback(result, null);
                        } else if (error.getCode() == 401) {
                            logout();
                            callback.onCallback(null, error);
                        } else {
                            callback.onCallback(cached, null);
                        }
                    }
                }));
    }

    @Override
    public void openUserCenter() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        // The activity is checked first so the toast has a context to show in.
        if (GlobalUserStore.INSTANCE.getSignedInUser() == null) {
            TDSToastManager.instance().showShortMessage(activity, "Please sign in first");
            return;
        }
        UserCenterDialogFragment.newInstance().show(activity.getFragmentManager(), UserCenterDialogFragment.TAG);
    }

    @Override
    public void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        mUserStatusChangeCallback = callback;
    }

    @Override
    public XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return mUserStatusChangeCallback;
    }

    /**
     * True while a user is signed in and a token of this provider is stored.
     */
    @Override
    public boolean isTokenActiveWithType(LoginEntryType loginEntryType) {
        // The checks short-circuit in order: the token store is only asked once the component is
        // initialized and a user is signed in.
        return TDSGlobalAccountComponent.INSTANCE.initialized() && GlobalUserStore.INSTANCE.getSignedInUser() != null
                && TDSXDGAuthorizationComponent.INSTANCE.getToken(loginEntryType.getType()) != null;
    }
}
