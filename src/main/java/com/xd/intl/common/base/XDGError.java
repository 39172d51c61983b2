package com.xd.intl.common.base;

import java.util.Map;

/**
 * SDK error: a code, a user-facing message and a detail message for debugging, plus the error
 * data map the server may attach.
 */
public class XDGError extends RuntimeException {
    private final int code;
    private final String detailDebugMsg;
    private Map<String, Object> errorDataMap;

    public XDGError(int code, String msg) {
        this(code, msg, msg);
    }

    public XDGError(int code, String msg, String detailDebugMsg) {
        super(msg);
        this.code = code;
        this.detailDebugMsg = detailDebugMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDetailDebugMsg() {
        return detailDebugMsg;
    }

    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    public void setErrorDataMap(Map<String, Object> errorDataMap) {
        this.errorDataMap = errorDataMap;
    }

    @Override
    public String toString() {
        return "XDGError{code=" + code + ", msg=" + getMessage() + ", detail=" + detailDebugMsg + "}";
    }
}
