/*
 * Adds an Accept-Language header taken from the SDK's Res language to every request.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.utils.Res;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class CommonHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends, so a request that already has Accept-Language carries both values.
        builder.addHeader("Accept-Language", Res.INSTANCE.getLang());
        request = builder.build();
        return chain.proceed(request);
    }
}
