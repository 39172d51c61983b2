// Stand-in for the HTTP client's protocol enum; same constants as okhttp3.Protocol.
package f.f.b.g;

public enum a0 {
    HTTP_1_0, HTTP_1_1, SPDY_3, HTTP_2, H2_PRIOR_KNOWLEDGE, QUIC
}
