package com.zenlelix.frontend.http;

/**
 * Handle of a running download. Once cancelled or stopped it delivers no further callbacks.
 */
public abstract class DownloadRequest {
    /** Drops the request; with mayInterruptIfRunning the worker thread is interrupted too. */
    public abstract void cancel(boolean mayInterruptIfRunning);

    /** Ends the transfer by closing its connection. */
    public abstract void stop();
}
