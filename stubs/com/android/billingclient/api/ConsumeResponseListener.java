package com.android.billingclient.api;

/** Play Billing stand-in: hears whether a purchase was consumed. */
public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
