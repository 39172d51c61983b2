/*
 * Holds an immutable result code and message, which Gson reads and writes under the names code and
 * error_msg.
 */
package com.xd.intl.payment.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGPaymentResult implements Serializable {
    @SerializedName("code")
    public final int code;
    @SerializedName("error_msg")
    public final String debugMessage;

    /**
     * Used when built without arguments; gives code Integer.MIN_VALUE and an empty message.
     */
    private XDGPaymentResult() {
        this.code = Integer.MIN_VALUE;
        this.debugMessage = "";
    }

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{" +
                "code=" + code +
                ", debugMessage='" + debugMessage + '\'' +
                '}';
    }
}
