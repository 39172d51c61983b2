/*
 * Drives the user centre view. load shows the signed-in user and fills mBindAccounts from the
 * server. handlerBindAccount binds at once or asks the view about unbinding, and unBind runs
 * twice, first through the view's confirm step and then for the server call. bind is static so
 * that XDAccountCore.bindByType uses the same provider authorization and server bind as the user
 * centre. Server calls run on the io scheduler and answer on the main thread, and the callbacks in
 * load, handlerBindAccount and unBind check mView because the view can detach in the meantime.
 */
package com.xd.intl.account.impl;

import android.app.Activity;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.widget.TDSToastManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the user centre: the signed-in account, its bindings from the server, bind, unbind
 * and account deletion.
 */
public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * Used as the context for the loading indicator and as the activity the provider sign-in runs
     * from.
     */
    private final Activity mActivity;
    /**
     * Null between unAttachView and the next attachView, which is why the asynchronous callbacks
     * test it.
     */
    private AccountContract.AccountSafeView mView;
    /**
     * Rows from the last successful load, excluding guest; handlerBindAccount counts the bound
     * rows here, and the same objects go to the view.
     */
    private final List<AccountBindBean> mBindAccounts = new ArrayList<>();

    public AccountSafePresenterImpl(Activity activity) {
        mActivity = activity;
    }

    /**
     * Authorizes with the provider (its token saved like a sign-in) and binds that token to the
     * signed-in account.
     */
    public static void bind(final Activity activity, LoginEntryType type, final CallbackStub<BindStatusBean> callback) {
        TDSXDGAuthorizationComponent.INSTANCE.with(activity).signIn(type, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
                // The indicator stays up until the caller's callback dismisses it, as
                // XDAccountCore.bindByType and handlerBindAccount both do.
                TDSToastManager.instance().showLoading(activity);
            }

            @Override
            public void signInSuccess(LoginEntryType entryType, SignInToken token) {
                // super stores the provider token first, so it stays saved even if the server bind
                // then fails.
                super.signInSuccess(entryType, token);
                // The token is posted to the server, and AbstractSubscriber passes the
                // BindStatusBean or the error to the caller's callback.
                TDSGlobalAccountComponent.INSTANCE.bind(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractSubscriber<>(callback));
            }

            @Override
            public void signInFailed(LoginEntryType entryType, String reason) {
                // super drops this provider's stored token. The error code is the provider number,
                // so a failed GOOGLE sign-in gives code 2.
                super.signInFailed(entryType, reason);
                callback.onCallback(null, new XDGError(entryType.getType(), reason));
            }

            @Override
            public void signInCancel(LoginEntryType entryType) {
                super.signInCancel(entryType);
                // A cancel is reported as an error so callers treat it as not bound.
                callback.onCallback(null, new XDGError(entryType.getType(), "bind cancelled"));
            }
        });
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        mView = null;
    }

    @Override
    public void load() {
        XDGUser user = GlobalUserStore.INSTANCE.getSignedInUser();
        // Without a signed-in user, the view returns to sign-in and no request is made.
        if (user == null) {
            mView.returnSignIn();
            return;
        }
        // The user id is passed as both the uid and the game account id; the guest flag comes from
        // login type 0.
        mView.showCurrentAccountInfo(user.getId(), user.getId(), user.getLoginType() == LoginEntryType.GUEST.getType());
        TDSToastManager.instance().showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.getBindAccountStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<List<BindItemBean>>() {
                    @Override
                    public void onCallback(List<BindItemBean> items, XDGError e) {
                        // The indicator is dismissed before the mView check, so it closes even
                        // when the view is already gone.
                        TDSToastManager.instance().dismiss();
                        if (mView == null) {
                            return;
                        }
                        if (e != null) {
                            mView.showError(e.getMessage());
                            return;
                        }
                        mBindAccounts.clear();
                        // A null list is treated as empty. Types the helper cannot map (null) and
                        // guest rows are skipped.
                        for (BindItemBean item : items != null ? items : new ArrayList<BindItemBean>()) {
                            LoginEntryType type = LoginEntriesHelper.getLoginEntryTypeByType(item.loginType);
                            if (type != null && type != LoginEntryType.GUEST) {
                                // Status 1 marks a bound provider.
                                mBindAccounts.add(new AccountBindBean(type, item.status == 1));
                            }
                        }
                        mView.showBindAccount(mBindAccounts);
                    }
                }));
    }

    /**
     * An unbound entry is bound at once; a bound one asks first, and may be unbound only while
     * another binding (or, for a guest account, the device's guest id) keeps the account reachable.
     */
    @Override
    public void handlerBindAccount(final AccountBindBean bean) {
        if (bean.bound) {
            XDGUser user = GlobalUserStore.INSTANCE.getSignedInUser();
            // A guest account starts the count at 1 because the device's guest id still reaches
            // it. For example, a guest with Google bound counts 2 and may unbind; a non-guest with
            // only Google bound counts 1 and may not.
            int bound = user != null && user.getLoginType() == LoginEntryType.GUEST.getType() ? 1 : 0;
            for (AccountBindBean b : mBindAccounts) {
                if (b.bound) {
                    bound++;
                }
            }
            // The view either refuses (false) or asks, and on confirmation calls unBind with
            // confirmed false.
            mView.showUnBindAccountDialog(bean, bound > 1);
            return;
        }
        bind(mActivity, bean.entryType, new CallbackStub<BindStatusBean>() {
            @Override
            public void onCallback(BindStatusBean result, XDGError e) {
                TDSToastManager.instance().dismiss();
                if (mView == null) {
                    return;
                }
                if (e != null) {
                    mView.showToast(e.getMessage());
                    return;
                }
                // A missing body counts as bound and status 0 as unbound; the shared bean is
                // changed in place and the view relabels its button.
                bean.bound = result == null || result.status == 1;
                mView.updateBindAccountStatus(bean);
            }
        });
    }

    /**
     * Unbinding the provider the user signed in with signs them out, so that asks once more
     * (confirmed false) before the server call (confirmed true).
     */
    public void unBind(final AccountBindBean bean, boolean confirmed) {
        XDGUser user = GlobalUserStore.INSTANCE.getSignedInUser();
        // True when the provider being unbound is the one the user signed in with.
        final boolean current = user != null && user.getLoginType() == bean.entryType.getType();
        if (!confirmed) {
            // The view decides from current whether to ask again, and comes back with confirmed
            // true.
            mView.showConfirmUnBindAccountDialog(bean, current);
            return;
        }
        TDSToastManager.instance().showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.unBind(bean.entryType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onCallback(BindStatusBean result, XDGError e) {
                        TDSToastManager.instance().dismiss();
                        if (e != null) {
                            if (mView != null) {
                                mView.showError(e.getMessage());
                            }
                            return;
                        }
                        // After the server agrees, the locally stored token of that provider is
                        // dropped too.
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken(bean.entryType);
                        // Unlike bind, a missing body here counts as unbound, and status 1 means
                        // the provider is still bound.
                        bean.bound = result != null && result.status == 1;
                        if (current) {
                            // The logout runs even if the view has detached, so the session ends
                            // whatever the UI state.
                            XDGAccount.logout();
                        }
                        if (mView != null) {
                            mView.updateBindAccountStatus(bean);
                            if (current) {
                                mView.returnSignIn();
                            }
                        }
                    }
                }));
    }

    /**
     * Called once the deletion was confirmed: the deletion page takes over from the user centre.
     */
    @Override
    public void deleteAccount() {
        // The deletion page is opened through XDGAccount, and returnSignIn closes the user centre.
        XDGAccount.accountCancellation();
        mView.returnSignIn();
    }
}
