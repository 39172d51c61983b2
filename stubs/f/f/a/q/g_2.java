// Stand-in for the stream library's scheduler factory (rx.schedulers.Schedulers).
package f.f.a.q;

import java.util.concurrent.Executor;

import rx.schedulers.Schedulers;

public final class g_2 {
    private g_2() {
    }

    /** Runs work on the given executor. */
    public static e_2 b(Executor executor) {
        return new e_2(Schedulers.from(executor));
    }

    /** I/O pool. */
    public static e_2 d() {
        return new e_2(Schedulers.io());
    }

    /** Computation pool. */
    public static e_2 e() {
        return new e_2(Schedulers.computation());
    }
}
