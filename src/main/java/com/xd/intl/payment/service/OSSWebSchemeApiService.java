package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.WebSchemesConfig;

import rx.Observable;
import retrofit2.http.GET;

public interface OSSWebSchemeApiService {

    /**
     * 获取 webview 内允许跳转外部应用的 intent scheme 配置
     *
     * @return .
     */
    @GET("/sdk6.0/webview/android-scheme.json")
    Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}
