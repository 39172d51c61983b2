package com.xd.intl.account.service;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import rx.Observable;
import f.f.b.i.s.a;
import f.f.b.i.s.f_2;
import f.f.b.i.s.o;
import f.f.b.i.s.t;

import java.util.List;

public interface AccountService {

    /**
     * 通过登录凭证获取 XDAccessToken。
     */
    @o("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@a SignInToken signInToken, @t("eventSessionId") String eventSessionId);

    /**
     * 连接TDS服务。
     */
    @o("/api/login/v1/syn")
    Observable<TapSessionToken> connectTDSServer();


    /**
     * 获取用户信息
     */
    @f_2("/api/account/v1/info")
    Observable<XDGUser> getUserInfo();


    /**
     * Bind and signIn both take a full SignInToken, while unbind takes only the login type wrapped
     * in UnbindTypeBean.
     */
    @o("/api/account/v1/bind")
    Observable<BindStatusBean> bindAccount(@a SignInToken signInToken);

    @o("/api/account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@a UnbindTypeBean bindTypeBean);

    @f_2("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindAccountStatus();
}
