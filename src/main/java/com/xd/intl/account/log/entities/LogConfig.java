package com.xd.intl.account.log.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload settings of one log topic: the shared fields sent with each batch and the batch size.
 */
public class LogConfig {
    public String topic;
    public String source;
    public Map<String, String> tagsMap = new HashMap<>();
    public int sdkVersionCode;
    public String sdkVersionName;
    public int groupSize = 10;

    @Override
    public String toString() {
        return "LogConfig{topic='" + topic + "', source='" + source + "', groupSize=" + groupSize + '}';
    }
}
