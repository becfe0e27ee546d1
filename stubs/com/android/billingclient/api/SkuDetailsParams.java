package com.android.billingclient.api;

import java.util.List;

/** Play Billing stand-in: the skus asked for, and their type. */
public class SkuDetailsParams
{
    List<String> skus;
    String type;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final SkuDetailsParams m_params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus)
        {
            m_params.skus = skus;
            return this;
        }

        public Builder setType(String type)
        {
            m_params.type = type;
            return this;
        }

        public SkuDetailsParams build()
        {
            // Builds unchecked; Play Billing requires the skus and type to be set.
            return m_params;
        }
    }
}
