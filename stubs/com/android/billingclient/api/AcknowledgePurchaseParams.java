package com.android.billingclient.api;

/** Play Billing stand-in: which purchase to acknowledge. */
public class AcknowledgePurchaseParams
{
    String purchaseToken;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final AcknowledgePurchaseParams m_params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build()
        {
            // Builds without checking that a purchase token was set, unlike Play Billing, which
            // rejects a missing one.
            return m_params;
        }
    }
}
