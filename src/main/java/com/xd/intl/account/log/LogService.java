/*
 * Retrofit interface whose uploadLog posts a raw body and emits the reply as an Observable of
 * String.
 */
package com.xd.intl.account.log;

import rx.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogService {
    @POST("/logstores/tds-sdk-logs/track")
    Observable<String> uploadLog(@Body  RequestBody body);
}
