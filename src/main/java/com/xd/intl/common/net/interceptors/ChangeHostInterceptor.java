/*
 * Rewrites each outgoing request to the scheme, host and port of the base URL from HostManager,
 * keeping its path, query, headers and body.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.net.HostManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;

public class ChangeHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // poll runs once for every request, so the target host is chosen anew each time rather
        // than fixed when the client is built.
        HttpUrl httpUrl = HttpUrl.get(HostManager.getInstance().poll().baseUrl);
        HttpUrl newUrl = request.url().newBuilder()
                .scheme(httpUrl.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port()).build();
        request = builder.url(newUrl).build();
        return chain.proceed(request);
    }
}
