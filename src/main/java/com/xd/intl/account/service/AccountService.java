/*
 * Declares the Retrofit endpoints of the account backend, each returning an RxJava Observable that
 * the caller subscribes to. Sign-in posts the token as the JSON body with eventSessionId as a
 * query parameter; the other calls are plain GET or POST requests whose bodies, where present, are
 * the given beans.
 */
package com.xd.intl.account.service;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface AccountService {

    /**
     * 通过登录凭证获取 XDAccessToken。
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken signInToken, @Query("eventSessionId") String eventSessionId);

    /**
     * 连接TDS服务。
     */
    @POST("/api/login/v1/syn")
    Observable<TapSessionToken> connectTDSServer();


    /**
     * 获取用户信息
     */
    @GET("/api/account/v1/info")
    Observable<XDGUser> getUserInfo();


    /**
     * Posts the same SignInToken body type that signIn uses, but without the session query
     * parameter.
     */
    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bindAccount(@Body SignInToken signInToken);

    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@Body UnbindTypeBean unbindTypeBean);

    /**
     * Returns every bound account item as a list.
     */
    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindAccountStatus();
}
