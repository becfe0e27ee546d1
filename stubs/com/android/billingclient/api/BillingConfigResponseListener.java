package com.android.billingclient.api;

/** Play Billing stand-in: hears the billing configuration. */
public interface BillingConfigResponseListener
{
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
