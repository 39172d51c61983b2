// Stand-in for the HTTP client; wraps okhttp3.OkHttpClient, adapting interceptors and event listeners.
package f.f.b.g;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

public final class z {
    public final OkHttpClient real;

    z(OkHttpClient real) {
        this.real = real;
    }

    /** newCall */
    public e_2 b(c0 request) {
        return new e_2(real.newCall(request.real));
    }

    public static final class b {
        final OkHttpClient.Builder b = new OkHttpClient.Builder();

        /** addInterceptor (application interceptors run in the order added) */
        public b a(final w interceptor) {
            b.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return interceptor.intercept(new w.a(chain)).real;
                }
            });
            return this;
        }

        /** eventListenerFactory */
        public b q(final r.c_2 factory) {
            b.eventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call okCall) {
                    final e_2 call = new e_2(okCall);
                    final r l = factory.create(call);
                    return new EventListener() {
                        @Override
                        public void callStart(Call c) {
                            l.callStart(call);
                        }

                        @Override
                        public void connectStart(Call c, InetSocketAddress address, Proxy proxy) {
                            l.connectStart(call, address, proxy);
                        }

                        @Override
                        public void connectEnd(Call c, InetSocketAddress address, Proxy proxy, Protocol p) {
                            l.connectEnd(call, address, proxy, p == null ? null : a0.valueOf(p.name()));
                        }

                        @Override
                        public void connectFailed(Call c, InetSocketAddress address, Proxy proxy, Protocol p, IOException ioe) {
                            l.connectFailed(call, address, proxy, p == null ? null : a0.valueOf(p.name()), ioe);
                        }

                        @Override
                        public void responseBodyStart(Call c) {
                            l.responseBodyStart(call);
                        }

                        @Override
                        public void responseBodyEnd(Call c, long byteCount) {
                            l.responseBodyEnd(call, byteCount);
                        }

                        @Override
                        public void callEnd(Call c) {
                            l.callEnd(call);
                        }

                        @Override
                        public void callFailed(Call c, IOException ioe) {
                            l.callFailed(call, ioe);
                        }
                    };
                }
            });
            return this;
        }

        /** build */
        public z d() {
            return new z(b.build());
        }
    }
}
