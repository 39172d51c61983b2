package com.xd.intl.common.config;

/**
 * Answer of /api/init/v1/config: the country or region the server places this client in.
 */
public class XDGServerConfig {
    public String countryCode;
}
