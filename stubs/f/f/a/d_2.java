// Stand-in for the stream library's observable; every operator is handed on to rx.Observable (RxJava 1.3.8).
package f.f.a;

import java.util.List;
import java.util.concurrent.TimeUnit;

import f.f.a.k.h_2;
import f.f.a.q.e_2;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class d_2<T> {
    /** The rx observable doing the work. */
    protected final Observable<T> o;

    protected d_2(Observable<T> o) {
        this.o = o;
    }

    /** Run once per subscriber, pushing items into it (the create() source). */
    public interface a<T> extends f.f.a.k.b<f.f.a.h_2<? super T>> {
    }

    /** create */
    public static <T> d_2<T> b(final a<T> source) {
        return new d_2<T>(Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> s) {
                source.call(f.f.a.h_2.of(s));
            }
        }));
    }

    /** just */
    public static <T> d_2<T> q(T value) {
        return new d_2<T>(Observable.just(value));
    }

    /** error */
    public static <T> d_2<T> h(Throwable e) {
        return new d_2<T>(Observable.<T>error(e));
    }

    /** from: one item per element */
    public static <T> d_2<T> k(Iterable<? extends T> items) {
        return new d_2<T>(Observable.from(items));
    }

    /** interval: 0, 1, 2 … first after initialDelay, then every period */
    public static d_2<Long> m(long initialDelay, long period, TimeUnit unit) {
        return new d_2<Long>(Observable.interval(initialDelay, period, unit));
    }

    /** map */
    public <R> d_2<R> w(final h_2<? super T, ? extends R> f) {
        return new d_2<R>(o.map(new Func1<T, R>() {
            @Override
            public R call(T t) {
                return f.call(t);
            }
        }));
    }

    /** flatMap */
    public <R> d_2<R> j(final h_2<? super T, ? extends d_2<? extends R>> f) {
        return new d_2<R>(o.flatMap(new Func1<T, Observable<? extends R>>() {
            @Override
            public Observable<? extends R> call(T t) {
                return f.call(t).o;
            }
        }));
    }

    /** filter */
    public d_2<T> i(final h_2<? super T, Boolean> f) {
        return new d_2<T>(o.filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return f.call(t);
            }
        }));
    }

    /** onErrorResumeNext: the error is replaced by the stream f returns */
    public d_2<T> B(final h_2<? super Throwable, ? extends d_2<? extends T>> f) {
        return new d_2<T>(o.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable e) {
                return f.call(e).o;
            }
        }));
    }

    /** delay each item (and completion) by the given time */
    public d_2<T> c(long delay, TimeUnit unit) {
        return new d_2<T>(o.delay(delay, unit));
    }

    /** doOnSubscribe */
    public d_2<T> f(final f.f.a.k.a action) {
        return new d_2<T>(o.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                action.call();
            }
        }));
    }

    /** observeOn */
    public d_2<T> y(e_2 scheduler) {
        return new d_2<T>(o.observeOn(scheduler.s));
    }

    /** subscribeOn */
    public d_2<T> K(e_2 scheduler) {
        return new d_2<T>(o.subscribeOn(scheduler.s));
    }

    /** toList */
    public d_2<List<T>> M() {
        return new d_2<List<T>>(o.toList());
    }

    /** subscribe with a subscriber; returns it as the subscription */
    public i_2 F(f.f.a.h_2<? super T> subscriber) {
        o.subscribe(subscriber.s);
        return subscriber;
    }

    /** subscribe with an item action only */
    public i_2 H(f.f.a.k.b<? super T> onNext) {
        return wrap(o.subscribe(action(onNext)));
    }

    /** subscribe with item and error actions */
    public i_2 I(f.f.a.k.b<? super T> onNext, f.f.a.k.b<Throwable> onError) {
        return wrap(o.subscribe(action(onNext), action(onError)));
    }

    private static <X> Action1<X> action(final f.f.a.k.b<? super X> b) {
        return new Action1<X>() {
            @Override
            public void call(X x) {
                b.call(x);
            }
        };
    }

    private static i_2 wrap(final Subscription s) {
        return new i_2() {
            @Override
            public void unsubscribe() {
                s.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return s.isUnsubscribed();
            }
        };
    }
}
