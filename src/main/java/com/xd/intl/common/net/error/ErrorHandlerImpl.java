package com.xd.intl.common.net.error;

import com.xd.intl.common.base.XDGError;

import f.f.b.e.a;

public class ErrorHandlerImpl implements a {

    @Override
    public void error(Throwable throwable) {
        boolean isXdgError = throwable instanceof XDGError;
    }
}
