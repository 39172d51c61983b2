/*
 * Retrofit GET to /myloc2 whose result is delivered as a String.
 */
package com.xd.intl.common.net.service;

import rx.Observable;
import retrofit2.http.GET;

public interface IpApiService {

    @GET("/myloc2")
    Observable<String> getAreaInformation();

}
