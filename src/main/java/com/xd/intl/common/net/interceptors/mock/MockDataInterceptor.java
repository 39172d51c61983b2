/*
 * Lets an OkHttp chain answer requests from locally generated JSON. For each request, intercept
 * asks the generator for a body string. When the string is non-empty, intercept builds a response
 * tied to the original request. Otherwise the request goes on to the network unchanged.
 */
package com.xd.intl.common.net.interceptors.mock;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import java.io.IOException;

/**
 * Serves a JSON body from the generator when it returns one; otherwise the original request goes
 * to chain.proceed unchanged.
 */
public class MockDataInterceptor implements Interceptor {

    /**
     * Supplies the per-request mock body; the same chain passed to intercept is handed to it.
     */
    private final MockResponseGenerator generator;

    private MockDataInterceptor() {
        this(null);
    }

    public MockDataInterceptor(MockResponseGenerator generator) {
        this.generator = generator;
    }

    public String createResponseBodyStr(Interceptor.Chain chain) {
        return generator.getLocalResponse(chain);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String json = createResponseBodyStr(chain);
        // An empty string means no mock for this request.
        if (!json.isEmpty()) {
            // Status 200, HTTP/1.1 and a JSON content type let downstream converters handle the
            // mock like a server reply.
            return new Response.Builder()
                    .code(200).message("ok")
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .body(ResponseBody.create(MediaType.get("application/json"), json.getBytes()))
                    .addHeader("content-type", "application/json")
                    .build();
        } else {
            return chain.proceed(chain.request());
        }
    }
    /**
     * Implementations return the JSON body to serve for the given chain, or an empty string to let
     * the request through.
     */
    public interface MockResponseGenerator{
        String getLocalResponse(Interceptor.Chain chain);
    }
}
