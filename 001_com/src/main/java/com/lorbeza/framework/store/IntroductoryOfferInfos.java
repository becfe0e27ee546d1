package com.lorbeza.framework.store;

/** A subscription's introductory price: a free trial or a discounted phase. */
public class IntroductoryOfferInfos
{
    public enum SUBSCRIPTION_PAYMENT_MODE
    {
        FREE_TRIAL,
        PAY_AS_YOU_GO;
    }

    public String m_discountedPriceLocalized;
    public int m_discountPeriodCount;
    public SUBSCRIPTION_PAYMENT_MODE m_paymentMode;
    public SubscriptionPeriod m_discountPeriodUnit;
}
