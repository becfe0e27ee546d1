package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: the products asked for, each with its type. */
public class QueryProductDetailsParams
{
    List<Product> products;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final QueryProductDetailsParams m_params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products)
        {
            m_params.products = products;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            // Play Billing's build rejects an empty list or mixed product types; this one checks
            // nothing.
            return m_params;
        }
    }

    public static class Product
    {
        String productId;
        String productType;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private final Product m_product = new Product();

            public Builder setProductId(String productId)
            {
                m_product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                m_product.productType = productType;
                return this;
            }

            public Product build()
            {
                return m_product;
            }
        }
    }
}
