/*
 * Runs a dedicated looper thread that owns one LogHandler, created once the looper is ready; write
 * hands log entries to that handler.
 */
package com.xd.intl.account.log;

import android.os.HandlerThread;

import com.xd.intl.account.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {

    private LogHandler mHandler;

    public LogHandlerThread(String name) {
        super(name, 1);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The looper exists from this callback on, so the handler is built here, on the new
        // thread.
        this.mHandler = new LogHandler(LogHandlerThread.this.getLooper());
    }

    /**
     * Calls made before onLooperPrepared has run are dropped silently, since mHandler is still
     * null.
     */
    void write(LogConfig cfg, String message, String customTag) {
        LogHandler handler = this.mHandler;
        if (handler == null) {
            return;
        }
        handler.sendLogMessage(cfg, message, customTag);
    }
}
