package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.net.HostManager;

import f.f.b.g.c0;
import f.f.b.g.e0;
import f.f.b.g.v;
import f.f.b.g.w;

import java.io.IOException;

public class ChangeHostInterceptor implements w {

    @Override
    public e0 intercept(w.a chain) throws IOException {
        c0 request = chain.request();
        c0.a builder = request.h();
        // HostManager.poll() is read again for every request, so the host is chosen per call.
        v httpUrl = v.u(HostManager.getInstance().poll().baseUrl);
        v newUrl = request.k().s()
                .H(httpUrl.P())
                .q(httpUrl.p())
                .x(httpUrl.E()).h();
        request = builder.q(newUrl).b();
        return chain.b(request);
    }
}
