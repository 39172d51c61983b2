// Stand-in for the REST proxy's instance: turns an annotated service method call into an HTTP request and hands it to the call adapter.
package f.f.b.i;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import f.f.b.i.q.a.h_2;
import f.f.b.i.s.a;
import f.f.b.i.s.f_2;
import f.f.b.i.s.o;
import f.f.b.i.s.t;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class n_2 {
    private final HttpUrl baseUrl;
    private final OkHttpClient client;
    private final e_2.a converters;
    private final h_2 adapter;

    private n_2(b b) {
        baseUrl = b.baseUrl;
        client = b.client;
        converters = b.converters;
        adapter = b.adapter;
    }

    /**
     * One call of a service method: @f_2 (GET) or @o (POST) path resolved against the base URL, @t query
     * parameters added, the @a body converted; the result is the adapter's stream of the converted answer.
     */
    @SuppressWarnings("unchecked")
    public Object call(Method m, Object[] args) throws IOException {
        Annotation[] ma = m.getAnnotations();
        f_2 get = m.getAnnotation(f_2.class);
        String path = get != null ? get.value() : m.getAnnotation(o.class).value();
        HttpUrl.Builder url = baseUrl.resolve(path).newBuilder();
        RequestBody body = null;
        Annotation[][] pa = m.getParameterAnnotations();
        Type[] pt = m.getGenericParameterTypes();
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation an : pa[i]) {
                if (an instanceof t && args[i] != null) {
                    url.addQueryParameter(((t) an).value(), String.valueOf(args[i]));
                } else if (an instanceof a) {
                    body = args[i] instanceof RequestBody ? (RequestBody) args[i]
                            : ((e_2<Object, RequestBody>) converters.requestBodyConverter(pt[i], pa[i], ma, this)).convert(args[i]);
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (get == null) {
            request.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
        Type type = ((ParameterizedType) m.getGenericReturnType()).getActualTypeArguments()[0];
        return adapter.adapt(client, request.build(), converters.responseBodyConverter(type, ma, this));
    }

    public static final class b {
        HttpUrl baseUrl;
        OkHttpClient client;
        e_2.a converters;
        h_2 adapter;

        /** base URL */
        public b d(String url) {
            baseUrl = HttpUrl.get(url);
            return this;
        }

        /** HTTP client */
        public b i(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** converter factory */
        public b b(e_2.a factory) {
            converters = factory;
            return this;
        }

        /** call adapter */
        public b a(h_2 adapter) {
            this.adapter = adapter;
            return this;
        }

        public n_2 e() {
            return new n_2(this);
        }
    }
}
