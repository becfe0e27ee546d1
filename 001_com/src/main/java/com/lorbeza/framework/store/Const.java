package com.lorbeza.framework.store;

public class Const
{
    /** What became of a purchase, as the engine hears it. */
    public enum TransactionOutcome
    {
        PRODUCTBOUGHT,
        PURCHASEPENDING,
        PURCHASECANCELED,
        FAILEDTOBUY,
        FAILEDTOCONSUME,
        FAILEDTOACKNOWLEDGE;
    }
}
