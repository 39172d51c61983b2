/*
 * Wraps a list of Play Billing SkuDetails in one final field, which the private no-argument
 * constructor leaves null.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class SkusWrapper {

    public final List<SkuDetails> skuDetailsList;

    private SkusWrapper() {
        skuDetailsList = null;
    }

    public SkusWrapper(List<SkuDetails> skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
    }
}
