// Stand-in for the HTTP client's media type; wraps okhttp3.MediaType.
package f.f.b.g;

import okhttp3.MediaType;

public final class x {
    public final MediaType real;

    public x(MediaType real) {
        this.real = real;
    }

    /** Parses e.g. "application/json; charset=utf-8". */
    public static x d(String type) {
        return new x(MediaType.get(type));
    }
}
