// Stand-in for the stream library's one-argument action (rx.functions.Action1).
package f.f.a.k;

public interface b<T> {
    void call(T t);
}
