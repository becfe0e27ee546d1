package com.lorbeza.framework.store.util;

/** Hears each purchase that the Store has provisioned. */
public interface IPurchaseListener
{
    class PurchaseArgs
    {
        public String skuDetails;
        public String purchaseData;
        public String dataSignature;
    }

    void onPurchaseSuccess(PurchaseArgs args);
}
