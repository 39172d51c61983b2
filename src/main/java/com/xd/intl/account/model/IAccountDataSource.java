package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import rx.Observable;

import java.util.List;

/**
 * processSignIn is the only method that returns nothing and reports through a CallbackStub; every
 * other method returns an Observable to the caller.
 */
public interface IAccountDataSource {
    Observable<XDAccessToken> signIn(SignInToken signInToken, String sessionId);

    void processSignIn(SignInToken signInToken, String sessionId, CallbackStub<XDGUser> stub);

    Observable<TapSessionToken> connectTDSServer();

    Observable<XDGUser> getUserInfo();

    Observable<BindStatusBean> bind(SignInToken signInToken);

    Observable<BindStatusBean> unBind(LoginEntryType loginEntryType);

    Observable<List<BindItemBean>> getBindAccountStatus();
}
