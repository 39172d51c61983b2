/*
 * Twitter sign-in section of XDConfig.json: the app's consumer key pair.
 */
package com.xd.intl.common.entities;

public class TwitterConfig {
    public String consumerKey;
    public String consumerSecret;
}
