/*
 * Immutable record of one log entry: its text, an optional custom tag, and the LogConfig whose
 * topic groups it for upload.
 */
package com.xd.intl.account.log.entities;

public class LogMessage {

    public final String message;

    public final String customTag;

    public final LogConfig logConfig;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }

    @Override
    public String toString() {
        return "LogMessage{" +
                "logConfig=" + logConfig +
                ", message='" + message + '\'' +
                ", customTag='" + customTag + '\'' +
                '}';
    }
}
