package com.xd.intl.common.net.interceptors.mock;

import f.f.b.g.a0;
import f.f.b.g.e0;
import f.f.b.g.f0;
import f.f.b.g.w;
import f.f.b.g.x;

import java.io.IOException;

/**
 * Serves a JSON body from the generator when it returns one; otherwise the original request goes
 * to chain.b unchanged.
 */
public class MockDataInterceptor implements w {

    private final MockResponseGenerator generator;

    private MockDataInterceptor() {
        this(null);
    }

    public MockDataInterceptor(MockResponseGenerator generator) {
        this.generator = generator;
    }

    public String createResponseBodyStr(w.a chain) {
        return generator.getLocalResponse(chain);
    }

    @Override
    public e0 intercept(w.a chain) throws IOException {
        String json = createResponseBodyStr(chain);
        // An empty string means no mock. A null return would throw here, so generators must return
        // "" instead.
        if (!json.isEmpty()) {
            return new e0.a()
                    .g(200).k("ok")
                    .q(chain.request())
                    .n(a0.HTTP_1_1)
                    .b(f0.C0(x.d("application/json"), json.getBytes()))
                    .a("content-type", "application/json")
                    .c();
        } else {
            return chain.b(chain.request());
        }
    }
    public interface MockResponseGenerator{
        String getLocalResponse(w.a chain);
    }
}
