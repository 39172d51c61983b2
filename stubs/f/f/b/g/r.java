// Stand-in for the HTTP client's event listener; the client builder adapts it into an okhttp3.EventListener.
package f.f.b.g;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public abstract class r {
    public void callStart(e_2 call) {
    }

    public void connectStart(e_2 call, InetSocketAddress address, Proxy proxy) {
    }

    public void connectEnd(e_2 call, InetSocketAddress address, Proxy proxy, a0 protocol) {
    }

    public void connectFailed(e_2 call, InetSocketAddress address, Proxy proxy, a0 protocol, IOException ioe) {
    }

    public void responseBodyStart(e_2 call) {
    }

    public void responseBodyEnd(e_2 call, long byteCount) {
    }

    public void callEnd(e_2 call) {
    }

    public void callFailed(e_2 call, IOException ioe) {
    }

    /** Makes one listener per call. */
    public interface c_2 {
        r create(e_2 call);
    }
}
