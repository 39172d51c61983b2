// Stand-in for the HTTP client's response; wraps okhttp3.Response.
package f.f.b.g;

import okhttp3.Protocol;
import okhttp3.Response;

public final class e0 implements java.io.Closeable {
    public final Response real;

    public e0(Response real) {
        this.real = real;
    }

    /** isSuccessful: code in 200..299 */
    public boolean E0() {
        return real.isSuccessful();
    }

    /** Releases the body and its connection. */
    @Override
    public void close() {
        real.close();
    }

    public static final class a {
        final Response.Builder b = new Response.Builder();

        /** code */
        public a g(int code) {
            b.code(code);
            return this;
        }

        /** message */
        public a k(String message) {
            b.message(message);
            return this;
        }

        /** request */
        public a q(c0 request) {
            b.request(request.real);
            return this;
        }

        /** protocol */
        public a n(a0 protocol) {
            b.protocol(Protocol.valueOf(protocol.name()));
            return this;
        }

        /** body */
        public a b(f0 body) {
            b.body(body.real);
            return this;
        }

        /** addHeader */
        public a a(String name, String value) {
            b.addHeader(name, value);
            return this;
        }

        public e0 c() {
            return new e0(b.build());
        }
    }
}
