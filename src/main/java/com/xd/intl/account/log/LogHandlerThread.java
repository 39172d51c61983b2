package com.xd.intl.account.log;

import android.os.HandlerThread;

import com.xd.intl.account.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {

    private LogHandler sHandler;

    public LogHandlerThread(String name) {
        super(name, 1);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        this.sHandler = new LogHandler(LogHandlerThread.this.getLooper());
    }

    /**
     * Calls made before onLooperPrepared has run are dropped silently, since sHandler is still
     * null.
     */
    void write(LogConfig cfg, String message, String customTag) {
        LogHandler handler = this.sHandler;
        if (handler == null) {
            return;
        }
        handler.sendLogMessage(cfg, message, customTag);
    }
}
