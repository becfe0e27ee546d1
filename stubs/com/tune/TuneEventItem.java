package com.tune;

/** Tune replacement: one item of an event, with its amounts and attributes. */
public class TuneEventItem
{
    private final String m_name;
    private Integer m_quantity;
    private Double m_unitPrice;
    private Double m_revenue;
    private final String[] m_attributes = new String[5];

    public TuneEventItem(String name) { m_name = name; }

    public TuneEventItem withQuantity(int quantity) { m_quantity = quantity; return this; }
    public TuneEventItem withUnitPrice(double unitPrice) { m_unitPrice = unitPrice; return this; }
    public TuneEventItem withRevenue(double revenue) { m_revenue = revenue; return this; }
    public TuneEventItem withAttribute1(String value) { m_attributes[0] = value; return this; }
    public TuneEventItem withAttribute2(String value) { m_attributes[1] = value; return this; }
    public TuneEventItem withAttribute3(String value) { m_attributes[2] = value; return this; }
    public TuneEventItem withAttribute4(String value) { m_attributes[3] = value; return this; }
    public TuneEventItem withAttribute5(String value) { m_attributes[4] = value; return this; }

    @Override
    public String toString()
    {
        return m_name + " x" + m_quantity + " @" + m_unitPrice + " =" + m_revenue + " " + java.util.Arrays.toString(m_attributes);
    }
}
