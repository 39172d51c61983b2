// Stand-in for the HTTP client's request body; wraps okhttp3.RequestBody.
package f.f.b.g;

import okhttp3.RequestBody;

public final class d0 {
    public final RequestBody real;

    public d0(RequestBody real) {
        this.real = real;
    }

    public static d0 e(x type, String content) {
        return new d0(RequestBody.create(type == null ? null : type.real, content));
    }
}
