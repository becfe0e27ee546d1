package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: hears the details of the products asked for. */
public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
