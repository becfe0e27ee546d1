package com.lorbeza.framework.store;

/** One offer of a subscription: its base plan, offer, the token to buy it, and its phases. */
public class SubscriptionOfferInfos
{
    public String m_basePlanId;
    public String m_offerId;
    public String m_offerToken;
    public PricingPhaseInfos[] m_pricingPhases;
}
