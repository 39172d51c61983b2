package com.xd.intl.common.net.error;

import com.xd.intl.common.base.XDGError;

import skynet.ErrorHandler;

public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public void error(Throwable throwable) {
        boolean isXdgError = throwable instanceof XDGError;
    }
}
