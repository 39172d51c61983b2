// Stand-in for the SDK maker's network library's error handler: told of every error a service call ends with.
package skynet;

public interface ErrorHandler {
    void error(Throwable throwable);
}
