package com.android.billingclient.api;

/** Play Billing stand-in: the type of the purchases asked for. */
public class QueryPurchasesParams
{
    String productType;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final QueryPurchasesParams m_params = new QueryPurchasesParams();

        public Builder setProductType(String productType)
        {
            m_params.productType = productType;
            return this;
        }

        public QueryPurchasesParams build()
        {
            // Builds even with no product type set, unlike Play Billing.
            return m_params;
        }
    }
}
