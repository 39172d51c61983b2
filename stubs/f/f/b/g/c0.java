// Stand-in for the HTTP client's request; wraps okhttp3.Request.
package f.f.b.g;

import okhttp3.Request;

public final class c0 {
    public final Request real;

    public c0(Request real) {
        this.real = real;
    }

    /** method, e.g. "GET" */
    public String g() {
        return real.method();
    }

    /** newBuilder */
    public a h() {
        return new a(real.newBuilder());
    }

    /** url */
    public v k() {
        return new v(real.url());
    }

    public static final class a {
        final Request.Builder b;

        public a() {
            this(new Request.Builder());
        }

        a(Request.Builder b) {
            this.b = b;
        }

        /** url */
        public a r(String url) {
            b.url(url);
            return this;
        }

        /** url */
        public a q(v url) {
            b.url(url.real);
            return this;
        }

        /** addHeader */
        public a a(String name, String value) {
            b.addHeader(name, value);
            return this;
        }

        /** post */
        public a l(d0 body) {
            b.post(body.real);
            return this;
        }

        public c0 b() {
            return new c0(b.build());
        }
    }
}
