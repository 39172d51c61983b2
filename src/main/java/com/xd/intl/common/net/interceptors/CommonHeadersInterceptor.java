package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.utils.Res;

import f.f.b.g.c0;
import f.f.b.g.e0;
import f.f.b.g.w;

import java.io.IOException;

public class CommonHeadersInterceptor implements w {

    @Override
    public e0 intercept(w.a chain) throws IOException {

        c0 request = chain.request();
        c0.a builder = request.h();
        // This is the same value CommonQueriesRewriteInterceptor sends as sdkLang.
        builder.a("Accept-Language", Res.INSTANCE.getLang());
        request = builder.b();
        return chain.b(request);
    }
}
