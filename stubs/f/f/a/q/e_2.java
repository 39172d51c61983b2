// Stand-in for the stream library's scheduler; holds an rx.Scheduler.
package f.f.a.q;

import rx.Scheduler;

public final class e_2 {
    public final Scheduler s;

    public e_2(Scheduler s) {
        this.s = s;
    }
}
