// Stand-in for the REST proxy's error handler: told of every error a service call ends with.
package f.f.b.e;

public interface a {
    void error(Throwable throwable);
}
