/*
 * Implements the account data source by forwarding each call to an AccountService obtained from
 * Skynet.getService for the given key. Most methods hand back the service's Observable untouched,
 * so scheduling and subscribing stay with the caller. processSignIn alone chains the sign-in and
 * user-info requests, runs them on the IO scheduler, delivers on the Android main thread and
 * reports through a CallbackStub wrapped in an AbstractSubscriber.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.service.AccountService;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import skynet.Skynet;

import java.util.List;

public class AccountDataSourceImpl implements IAccountDataSource {
    private final AccountService mApiService;

    /**
     * One service is created per instance for the given client key and shared by every call below.
     */
    public AccountDataSourceImpl(String key){
        mApiService = Skynet.getService(key, AccountService.class);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        return mApiService.bindAccount(signInToken);
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

    @Override
    public void processSignIn(SignInToken signInToken, String sessionId, final CallbackStub<XDGUser> stub) {
        // sign in first, then attach the access token to the fetched user info
        signIn(signInToken, sessionId)
                .flatMap(new Func1<XDAccessToken, Observable<XDGUser>>() {
                    @Override
                    public Observable<XDGUser> call(final XDAccessToken tempToken) {
                        return mApiService.getUserInfo().flatMap(new Func1<XDGUser, Observable<XDGUser>>() {
                            @Override
                            public Observable<XDGUser> call(XDGUser user) {
                                // The token is set on the user object that getUserInfo emitted, so
                                // the stub receives one object carrying both the profile and the
                                // token.
                                user.setAccessToken(tempToken);
                                return Observable.just(user);
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(stub));
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken signInToken, String sessionId) {
        return mApiService.signIn(signInToken, sessionId);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        // Only the integer type of the entry is sent, wrapped in an UnbindTypeBean as the request
        // body.
        return mApiService.unbindAccount(new UnbindTypeBean(loginEntryType.getType()));
    }
}
