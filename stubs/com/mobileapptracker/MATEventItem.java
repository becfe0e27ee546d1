package com.mobileapptracker;

import java.util.Arrays;

/** MobileAppTracker replacement: one item of an action, with its amounts and attributes. */
public class MATEventItem
{
    private final String m_description;

    public MATEventItem(String name, String att1, String att2, String att3, String att4, String att5)
    {
        m_description = name + " " + Arrays.asList(att1, att2, att3, att4, att5);
    }

    public MATEventItem(String name, int quantity, double unitPrice, double revenue)
    {
        m_description = name + " x" + quantity + " @" + unitPrice + " =" + revenue;
    }

    public MATEventItem(String name, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5)
    {
        m_description = name + " x" + quantity + " @" + unitPrice + " =" + revenue + " " + Arrays.asList(att1, att2, att3, att4, att5);
    }

    @Override
    public String toString()
    {
        return m_description;
    }
}
