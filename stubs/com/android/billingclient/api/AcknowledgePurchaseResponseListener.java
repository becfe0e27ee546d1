package com.android.billingclient.api;

/** Play Billing stand-in: hears whether a purchase was acknowledged. */
public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
