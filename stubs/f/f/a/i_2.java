// Stand-in for the stream library's subscription (rx.Subscription).
package f.f.a;

public interface i_2 {
    void unsubscribe();

    boolean isUnsubscribed();
}
