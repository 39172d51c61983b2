// Stand-in for the stream library's subscriber; adapted to rx.Subscriber (RxJava 1.3.8).
package f.f.a;

import rx.Producer;
import rx.Subscriber;

public abstract class h_2<T> implements i_2 {
    /** The rx subscriber this one is seen through. */
    final Subscriber<T> s;

    protected h_2() {
        s = new Subscriber<T>() {
            @Override
            public void onStart() {
                h_2.this.onStart();
            }

            @Override
            public void onNext(T t) {
                h_2.this.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                h_2.this.onError(e);
            }

            @Override
            public void onCompleted() {
                h_2.this.onCompleted();
            }
        };
    }

    private h_2(Subscriber<T> s) {
        this.s = s;
    }

    /** Views the subscriber rx hands to a create() source as an h_2. */
    @SuppressWarnings("unchecked")
    static <T> h_2<T> of(final Subscriber<? super T> x) {
        return new h_2<T>((Subscriber<T>) x) {
            @Override
            public void onNext(T t) {
                x.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                x.onError(e);
            }

            @Override
            public void onCompleted() {
                x.onCompleted();
            }
        };
    }

    public void onStart() {
    }

    public abstract void onNext(T t);

    public abstract void onError(Throwable e);

    public abstract void onCompleted();

    /** Lets a producer answer this subscriber's requests (back-pressure). */
    public void setProducer(Producer p) {
        s.setProducer(p);
    }

    @Override
    public void unsubscribe() {
        s.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return s.isUnsubscribed();
    }
}
