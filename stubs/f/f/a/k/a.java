// Stand-in for the stream library's no-argument action (rx.functions.Action0).
package f.f.a.k;

public interface a {
    void call();
}
