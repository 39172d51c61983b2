/*
 * Shortens the connect, read and write timeouts to five seconds for requests whose URL contains
 * the init config path; all other requests keep the client's defaults.
 */
package com.xd.intl.common.net.interceptors;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DynamicTimeoutInterceptor implements Interceptor {

    /**
     * Value in seconds.
     */
    private static final int DEFINE_TIME_OUT_SECONDS = 5;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();


        String url = request.url().toString();
        // The check is a substring match on the full URL, query included.
        if (!TextUtils.isEmpty(url) && url.contains("/api/init/v1/config")) {
            // Each with... call returns a new chain, and this reassignment is what makes proceed
            // use the shorter timeouts.
            chain = chain.withConnectTimeout(DEFINE_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .withReadTimeout(DEFINE_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .withWriteTimeout(DEFINE_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        }

        return chain.proceed(request);
    }
}
