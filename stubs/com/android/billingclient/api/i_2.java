// Stand-in for the billing library's result: a response code (0 ok, 1 user cancelled, 7 already owned, 8 not owned …) and a debug message.
package com.android.billingclient.api;

public class i_2 {
    private final int code;
    private final String message;

    public i_2() {
        this(0, "");
    }

    i_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Debug message. */
    public String a() {
        return message;
    }

    /** Response code. */
    public int b() {
        return code;
    }
}
