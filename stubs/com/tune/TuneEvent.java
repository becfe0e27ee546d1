package com.tune;

import java.util.ArrayList;
import java.util.List;

/** Tune replacement: a measured event and what it is measured with. */
public class TuneEvent
{
    private final String m_name;
    private String m_refId;
    private double m_revenue;
    private String m_currencyCode;
    private String m_receiptData;
    private String m_receiptSignature;
    private List<TuneEventItem> m_items = new ArrayList<TuneEventItem>();

    public TuneEvent(String name) { m_name = name; }

    public TuneEvent withAdvertiserRefId(String refId) { m_refId = refId; return this; }
    public TuneEvent withRevenue(double revenue) { m_revenue = revenue; return this; }
    public TuneEvent withCurrencyCode(String currencyCode) { m_currencyCode = currencyCode; return this; }
    public TuneEvent withReceipt(String data, String signature) { m_receiptData = data; m_receiptSignature = signature; return this; }
    public TuneEvent withEventItems(List<TuneEventItem> items) { m_items = new ArrayList<TuneEventItem>(items); return this; }

    @Override
    public String toString()
    {
        return m_name + " ref=" + m_refId + " revenue=" + m_revenue + " " + m_currencyCode
                + (m_receiptData == null ? "" : " receipt=" + m_receiptData + "/" + m_receiptSignature) + " items=" + m_items;
    }
}
