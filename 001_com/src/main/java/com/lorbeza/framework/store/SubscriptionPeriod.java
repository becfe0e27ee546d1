package com.lorbeza.framework.store;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A billing period given in ISO 8601 form, such as "P1W" or "P3M": its number of units and its
 * unit. A period it cannot read has 0 units of DAY.
 */
public class SubscriptionPeriod
{
    public enum Unit
    {
        DAY,
        WEEK,
        MONTH,
        YEAR;
    }

    private static final Pattern PERIOD = Pattern.compile("P(\\d+)([DWMY])");

    public int m_numberOfUnits;
    public Unit m_unit = Unit.DAY;

    public SubscriptionPeriod(String isoPeriod)
    {
        Matcher m = PERIOD.matcher(isoPeriod);
        if (m.matches())
        {
            m_numberOfUnits = Integer.parseInt(m.group(1));
            m_unit = Unit.values()["DWMY".indexOf(m.group(2))];
        }
    }
}
