package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: hears the details of the skus asked for. */
public interface SkuDetailsResponseListener
{
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
