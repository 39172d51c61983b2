// Stand-in for the cloud storage SDK's error.
package cn.leancloud;

public class LCException extends Exception {
    public LCException(String message) {
        super(message);
    }
}
