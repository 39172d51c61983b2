// Stand-in for the stream library's Android main-thread scheduler: posts to the main Looper.
package f.f.a.p.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import f.f.a.q.e_2;
import rx.schedulers.Schedulers;

public final class a {
    private static final e_2 MAIN = new e_2(Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }));

    private a() {
    }

    public static e_2 c() {
        return MAIN;
    }
}
