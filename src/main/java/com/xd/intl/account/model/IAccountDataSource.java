package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import f.f.a.d_2;

import java.util.List;

/**
 * processSignIn is the only method that returns nothing and reports through a CallbackStub; every
 * other method returns a d_2 to the caller.
 */
public interface IAccountDataSource {
    d_2<XDAccessToken> signIn(SignInToken signInToken, String sessionId);

    void processSignIn(SignInToken signInToken, String sessionId, CallbackStub<XDGUser> stub);

    d_2<TapSessionToken> connectTDSServer();

    d_2<XDGUser> getUserInfo();

    d_2<BindStatusBean> bind(SignInToken signInToken);

    d_2<BindStatusBean> unBind(LoginEntryType loginEntryType);

    d_2<List<BindItemBean>> getBindAccountStatus();
}
