package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * Result of an SDK call: the result on success, or null and the error.
 */
public interface Callback<T> {
    void onCallback(T result, XDGError error);
}
