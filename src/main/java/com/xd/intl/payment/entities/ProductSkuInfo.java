package com.xd.intl.payment.entities;

/**
 * One product of /payment/product/v1/query/game/skus, as the game server prices it for a region.
 */
public class ProductSkuInfo {
    public String productId;
    public String productName;
    public double price;
    public String currency;
    public String region;
}
