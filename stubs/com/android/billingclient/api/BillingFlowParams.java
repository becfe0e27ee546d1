package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: what a purchase flow is to buy. */
public class BillingFlowParams
{
    List<ProductDetailsParams> productDetailsParams;
    SkuDetails skuDetails;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final BillingFlowParams m_params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> params)
        {
            m_params.productDetailsParams = params;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            m_params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build()
        {
            // Unlike Play Billing, build checks nothing, such as whether any product or sku was
            // set.
            return m_params;
        }
    }

    public static class ProductDetailsParams
    {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private final ProductDetailsParams m_params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken)
            {
                m_params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build()
            {
                // Play Billing's build rejects missing product details; this one does not.
                return m_params;
            }
        }
    }
}
