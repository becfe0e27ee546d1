package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: hears the purchases the user owns. */
public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
