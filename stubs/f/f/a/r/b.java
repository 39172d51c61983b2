// Stand-in for the stream library's serialized subject (rx.subjects.SerializedSubject): safe onNext from any thread.
package f.f.a.r;

import f.f.a.d_2;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public final class b<T, R> extends d_2<R> {
    private final SerializedSubject<T, R> s;

    @SuppressWarnings("unchecked")
    public b(f.f.a.r.a<T> actual) {
        this(new SerializedSubject<T, R>((Subject<T, R>) (Subject) actual.p));
    }

    private b(SerializedSubject<T, R> s) {
        super(s);
        this.s = s;
    }

    public void onNext(T t) {
        s.onNext(t);
    }
}
