// Stand-in for the HTTP client's interceptor; the client builder adapts it into an okhttp3.Interceptor.
package f.f.b.g;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

public interface w {
    e0 intercept(a chain) throws IOException;

    /** The interceptor chain; wraps okhttp3.Interceptor.Chain. */
    final class a {
        public final Interceptor.Chain real;

        public a(Interceptor.Chain real) {
            this.real = real;
        }

        public c0 request() {
            return new c0(real.request());
        }

        /** proceed: hands the request on to the rest of the chain */
        public e0 b(c0 request) throws IOException {
            return new e0(real.proceed(request.real));
        }

        public a withConnectTimeout(int timeout, TimeUnit unit) {
            return new a(real.withConnectTimeout(timeout, unit));
        }

        public a withReadTimeout(int timeout, TimeUnit unit) {
            return new a(real.withReadTimeout(timeout, unit));
        }

        public a withWriteTimeout(int timeout, TimeUnit unit) {
            return new a(real.withWriteTimeout(timeout, unit));
        }
    }
}
