/*
 * Implements ErrorHandler by ignoring every reported throwable.
 */
package com.xd.intl.common.net.error;

import skynet.ErrorHandler;

public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public void error(Throwable throwable) {
    }
}
