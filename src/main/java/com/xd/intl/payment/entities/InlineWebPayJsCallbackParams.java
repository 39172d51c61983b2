package com.xd.intl.payment.entities;

/**
 * The JSON the inline web pay page hands to submitOrder.
 */
public class InlineWebPayJsCallbackParams {
    public int channelType;
    public String subChannelCode;
    public String currency;
    public String productSkuCode;
    public String region;
}
