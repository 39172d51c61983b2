package com.xd.intl.common.entities;

/**
 * Maps an SDK event name to its Adjust event token.
 */
public class AdjustEvent {
    public String eventName;
    public String token;
}
