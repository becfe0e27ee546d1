package com.android.billingclient.api;

/** Play Billing stand-in: hears the connection to the billing service. */
public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
