package com.android.billingclient.api;

/** Play Billing stand-in: a request for the billing configuration. */
public class GetBillingConfigParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        public GetBillingConfigParams build()
        {
            return new GetBillingConfigParams();
        }
    }
}
