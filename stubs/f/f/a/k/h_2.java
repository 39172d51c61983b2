// Stand-in for the stream library's one-argument function (rx.functions.Func1).
package f.f.a.k;

public interface h_2<T, R> {
    R call(T t);
}
