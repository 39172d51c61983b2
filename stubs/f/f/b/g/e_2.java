// Stand-in for the HTTP client's call; wraps okhttp3.Call.
package f.f.b.g;

import java.io.IOException;

import okhttp3.Call;

public final class e_2 {
    public final Call real;

    public e_2(Call real) {
        this.real = real;
    }

    public c0 request() {
        return new c0(real.request());
    }

    /** Runs the call on this thread. */
    public e0 execute() throws IOException {
        return new e0(real.execute());
    }
}
