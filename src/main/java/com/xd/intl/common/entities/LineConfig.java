/*
 * LINE sign-in section of XDConfig.json.
 */
package com.xd.intl.common.entities;

public class LineConfig {
    public String channelId;
}
