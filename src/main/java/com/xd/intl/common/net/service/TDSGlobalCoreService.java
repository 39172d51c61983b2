/*
 * Retrofit endpoints for fetching the core SDK config and confirming agreements, each returned as
 * an RxJava Observable. Both config methods call the same path; the second passes clientId,
 * sdkLang and countryCode as explicit query values.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * TDS Global Core 服务端接口
 */
public interface TDSGlobalCoreService {

    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchConfigWithoutCommonParams(@Query("clientId") String appId, @Query("sdkLang") String sdkLang, @Query("countryCode") String countryCode);

    /**
     * Sends the confirmation object as the request body and returns the server's result.
     */
    @POST("/api/account/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body AgreementConfirmParam agreementConfirmParam);

}
