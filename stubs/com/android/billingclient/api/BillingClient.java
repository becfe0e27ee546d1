package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here). It connects at once and
 * answers every query, but holds no product catalogue and takes no payment: product queries and
 * owned purchases come back empty, and a purchase flow ends with no purchase (USER_CANCELED).
 */
public class BillingClient
{
    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface FeatureType
    {
        String PRODUCT_DETAILS = "fff";
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener m_listener;
    private boolean m_ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }

    private static BillingResult ok()
    {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener listener)
    {
        m_ready = true;
        // Reports setup before startConnection returns, whereas Play Billing calls back later on
        // the main thread.
        listener.onBillingSetupFinished(ok());
    }

    public void endConnection()
    {
        m_ready = false;
    }

    public boolean isReady()
    {
        return m_ready;
    }

    public BillingResult isFeatureSupported(String feature)
    {
        // Every feature is reported supported here, where Play Billing can answer
        // FEATURE_NOT_SUPPORTED.
        return ok();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        listener.onSkuDetailsResponse(ok(), new ArrayList<SkuDetails>());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        listener.onProductDetailsResponse(ok(), new ArrayList<ProductDetails>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment taken");
        m_listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener)
    {
        listener.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        // Consume and acknowledge always answer ITEM_NOT_OWNED, whatever token is given.
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener)
    {
        // The country comes from the device locale here, not from the user's Play account as in
        // Play Billing.
        listener.onBillingConfigResponse(ok(), new BillingConfig(Locale.getDefault().getCountry()));
    }
}
