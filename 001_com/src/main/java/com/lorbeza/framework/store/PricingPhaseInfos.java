package com.lorbeza.framework.store;

/** One pricing phase of a subscription offer. */
public class PricingPhaseInfos
{
    public int m_recurrenceMode;
    public String m_billingPeriod;
    public int m_billinCycleCount;
    public double m_cost;
    public String m_formattedCost;
    public String m_currencyCode;
}
