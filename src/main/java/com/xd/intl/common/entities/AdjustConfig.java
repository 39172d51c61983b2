/*
 * Adjust section of XDConfig.json: the app token and the event-name mappings.
 */
package com.xd.intl.common.entities;

import java.util.List;

public class AdjustConfig {
    public String appToken;
    public List<AdjustEvent> adjustEventList;
}
