// Stand-in for the HTTP client's response body; wraps okhttp3.ResponseBody.
package f.f.b.g;

import java.io.Closeable;
import java.io.Reader;

import okhttp3.ResponseBody;

public final class f0 implements Closeable {
    public final ResponseBody real;

    public f0(ResponseBody real) {
        this.real = real;
    }

    public static f0 C0(x type, byte[] content) {
        return new f0(ResponseBody.create(type == null ? null : type.real, content));
    }

    /** The body as characters (charStream). */
    public Reader Y() {
        return real.charStream();
    }

    @Override
    public void close() {
        real.close();
    }
}
