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

import f.f.a.d_2;
import f.f.a.k.h_2;
import f.f.a.p.b.a;
import f.f.a.q.g_2;
import f.f.b.c_2;

import java.util.List;

public class AccountDataSourceImpl implements IAccountDataSource {
    private final AccountService mApiService;

    /**
     * One service is created per instance for the given url and shared by every call below.
     */
    public AccountDataSourceImpl(String url){
        mApiService = c_2.c(url, AccountService.class);
    }

    @Override
    public d_2<BindStatusBean> bind(SignInToken signInToken) {
        return mApiService.bindAccount(signInToken);
    }

    @Override
    public d_2<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }

    @Override
    public d_2<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public d_2<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

    @Override
    public void processSignIn(SignInToken signInToken, String sessionId, final CallbackStub<XDGUser> stub) {
        // sign in first, then attach the access token to the fetched user info
        signIn(signInToken, sessionId)
                .j(new h_2<XDAccessToken, d_2<XDGUser>>() {
                    @Override
                    public d_2<XDGUser> call(final XDAccessToken tempToken) {
                        // tempToken is captured from this sign-in's result, so the returned user
                        // carries the token from this same sign-in, not one stored earlier.
                        return mApiService.getUserInfo().j(new h_2<XDGUser, d_2<XDGUser>>() {
                            @Override
                            public d_2<XDGUser> call(XDGUser user) {
                                // The user object received from getUserInfo is changed in place
                                // before being passed on.
                                user.setAccessToken(tempToken);
                                return d_2.q(user);
                            }
                        });
                    }
                }).K(g_2.d())
                .y(a.c())
                .F(new AbstractSubscriber<>(stub));
    }

    @Override
    public d_2<XDAccessToken> signIn(SignInToken signInToken, String sessionId) {
        return mApiService.signIn(signInToken, sessionId);
    }

    @Override
    public d_2<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        // Only the numeric type of loginEntryType is sent, not any token.
        return mApiService.unbindAccount(new UnbindTypeBean(loginEntryType.getType()));
    }
}
