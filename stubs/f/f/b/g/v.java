// Stand-in for the HTTP client's URL; wraps okhttp3.HttpUrl.
package f.f.b.g;

import okhttp3.HttpUrl;

public final class v {
    public final HttpUrl real;

    public v(HttpUrl real) {
        this.real = real;
    }

    /** Parses a URL; throws IllegalArgumentException if it is not http(s). */
    public static v u(String url) {
        return new v(HttpUrl.get(url));
    }

    /** scheme */
    public String P() {
        return real.scheme();
    }

    /** host */
    public String p() {
        return real.host();
    }

    /** port */
    public int E() {
        return real.port();
    }

    /** encoded path, e.g. "/api/x" */
    public String h() {
        return real.encodedPath();
    }

    /** encoded query without '?', or null */
    public String j() {
        return real.encodedQuery();
    }

    public a s() {
        return new a(real.newBuilder());
    }

    @Override
    public String toString() {
        return real.toString();
    }

    public static final class a {
        final HttpUrl.Builder b;

        a(HttpUrl.Builder b) {
            this.b = b;
        }

        /** scheme */
        public a H(String scheme) {
            b.scheme(scheme);
            return this;
        }

        /** host */
        public a q(String host) {
            b.host(host);
            return this;
        }

        /** port */
        public a x(int port) {
            b.port(port);
            return this;
        }

        /** addQueryParameter */
        public a g(String name, String value) {
            b.addQueryParameter(name, value);
            return this;
        }

        public v h() {
            return new v(b.build());
        }
    }
}
