package com.lorbeza.framework.store;

/**
 * A store product as the engine receives it; prices are in the currency's units.
 */
public class ProductInfos
{
    public enum BillingType
    {
        MANAGED,
        UNMANAGED,
        SUBSCRIPTION;
    }

    public String m_uid;
    public String m_name;
    public String m_description;
    public double m_cost;
    public String m_formattedCost;
    public String m_currencyCode;
    public String m_jsonSkuDetails;
    public BillingType m_billingType;
    public IntroductoryOfferInfos m_introductoryOfferInfos;
    public SubscriptionOfferInfos[] m_subscriptionOfferInfos;
}
