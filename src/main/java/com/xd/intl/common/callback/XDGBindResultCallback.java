package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * Result of binding a third-party account: success, or failure with its error.
 */
public interface XDGBindResultCallback {
    void onBindResult(boolean isSuccess, XDGError error);
}
