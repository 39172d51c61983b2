package com.xd.intl.account.service;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import f.f.a.d_2;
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
    d_2<XDAccessToken> signIn(@a SignInToken signInToken, @t("eventSessionId") String eventSessionId);

    /**
     * 连接TDS服务。
     */
    @o("/api/login/v1/syn")
    d_2<TapSessionToken> connectTDSServer();


    /**
     * 获取用户信息
     */
    @f_2("/api/account/v1/info")
    d_2<XDGUser> getUserInfo();


    /**
     * Bind and signIn both take a full SignInToken, while unbind takes only the login type wrapped
     * in UnbindTypeBean.
     */
    @o("/api/account/v1/bind")
    d_2<BindStatusBean> bindAccount(@a SignInToken signInToken);

    @o("/api/account/v1/unbind")
    d_2<BindStatusBean> unbindAccount(@a UnbindTypeBean bindTypeBean);

    @f_2("/api/account/v1/bind/list")
    d_2<List<BindItemBean>> getBindAccountStatus();
}
