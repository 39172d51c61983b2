/*
 * Singleton account facade over an AccountDataSourceImpl built with "tds". init() must run first,
 * because each data method calls checkInit, which throws IllegalArgumentException until then.
 * processSignIn chains signIn with getUserInfo: the returned access token is saved to
 * GlobalUserStore, then the user info request runs. The combined stream is subscribed on the io
 * scheduler, and its result reaches the caller's callback on the main thread through
 * AbstractSubscriber. getUserInfo enriches and saves each fetched user before emitting it.
 */
package com.xd.intl.account.impl;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public enum TDSGlobalAccountComponent implements IAccountDataSource {
    INSTANCE;

    private IAccountDataSource mAccountDataSource;
    private boolean init;

    public void checkInit() {
        if (!init) {
            throw new IllegalArgumentException("AccountComponent must be init!");
        }
    }

    /**
     * Calling init again replaces the data source with a new instance.
     */
    public void init() {
        mAccountDataSource = new AccountDataSourceImpl("tds");
        init = true;
    }

    public boolean initialized() {
        return init;
    }

    @Override
    public void processSignIn(SignInToken signInToken, String sessionId , final CallbackStub<XDGUser> callback){
        checkInit();
        signIn(signInToken, sessionId )
                .flatMap(new Func1<XDAccessToken, Observable<XDGUser>>() {
                    @Override
                    public Observable<XDGUser> call(final XDAccessToken t) {
                        // Saved before getUserInfo is built, so that method, which reads the
                        // current access token from GlobalUserStore, can attach it to the fetched
                        // user.
                        GlobalUserStore.INSTANCE.saveAccessToken(t);
                        return getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(callback));
    }

    //region IAccountDataSource

    @Override
    public Observable<XDGUser> getUserInfo() {
        checkInit();

        // The stored user is read once, when the observable is built; a lookup that throws
        // IllegalArgumentException is logged and leaves it null.
        XDGUser referenceUser = null;
        try {
            referenceUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
        }
        final XDGUser finalReferenceUser = referenceUser;
        return mAccountDataSource
                .getUserInfo()
                .flatMap(new Func1<XDGUser, Observable<? extends XDGUser>>() {
                    @Override
                    public Observable<? extends XDGUser> call(final XDGUser t) {

                        // The fetched user gets the stored token and the stored user's login type
                        // only when an access token is stored. For example, stored type X with a
                        // token present makes the fetched user's type X.
                        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                            t.setAccessToken(GlobalUserStore.INSTANCE.getCurrentAccessToken());

                            if (finalReferenceUser != null){
                                t.setLoginType(finalReferenceUser.getLoginType());
                                t.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(finalReferenceUser.getLoginType()).getName());
                            }
                        }
                        // The entry name is always recomputed from the user's final login type,
                        // after which the user is saved and emitted.
                        t.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(t.getLoginType()).getName());
                        GlobalUserStore.INSTANCE.saveXDUser(t);
                        return Observable.just(t);
                    }
                });
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        checkInit();
        return mAccountDataSource.getBindAccountStatus();
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        checkInit();
        return mAccountDataSource.bind(signInToken);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType type) {
        checkInit();
        return mAccountDataSource.unBind(type);
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken signInToken, String sessionId) {
        checkInit();
        return mAccountDataSource.signIn(signInToken, sessionId);
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        checkInit();
        return mAccountDataSource.connectTDSServer();
    }

    //endregion
}
