// Stand-in for the HTTP client's logging interceptor; hands on to okhttp3.logging.HttpLoggingInterceptor.
package f.f.b.f;

import java.io.IOException;

import f.f.b.g.e0;
import f.f.b.g.w;
import okhttp3.logging.HttpLoggingInterceptor;

public class a implements w {
    private final HttpLoggingInterceptor real = new HttpLoggingInterceptor();

    /** setLevel */
    public void f(a_2 level) {
        real.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public e0 intercept(w.a chain) throws IOException {
        return new e0(real.intercept(chain.real));
    }

    /** How much of each call is logged. */
    public enum a_2 {
        NONE, BODY
    }
}
