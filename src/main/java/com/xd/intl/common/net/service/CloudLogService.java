/*
 * Retrofit call that posts a raw request body to the sdk6-test log store's track endpoint.
 */
package com.xd.intl.common.net.service;

import rx.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CloudLogService {

    @POST("/logstores/sdk6-test/track?APIVersion=0.6.0")
    Observable<Object> uploadLog(@Body RequestBody log);

}
