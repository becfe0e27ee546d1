package com.android.billingclient.api;

/** Play Billing stand-in: which purchase to consume. */
public class ConsumeParams
{
    String purchaseToken;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final ConsumeParams m_params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            // Builds without checking that a token was set, unlike Play Billing.
            return m_params;
        }
    }
}
