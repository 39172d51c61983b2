// Stand-in for the stream library's publish subject (rx.subjects.PublishSubject).
package f.f.a.r;

import f.f.a.d_2;
import rx.subjects.PublishSubject;

public final class a<T> extends d_2<T> {
    // Inside this class the bare name "a" means the inherited d_2.a, hence the full names.
    final PublishSubject<T> p;

    private a(PublishSubject<T> p) {
        super(p);
        this.p = p;
    }

    public static <T> f.f.a.r.a<T> Q() {
        return new f.f.a.r.a<T>(PublishSubject.<T>create());
    }

    public void onNext(T t) {
        p.onNext(t);
    }

    public void onCompleted() {
        p.onCompleted();
    }
}
