/*
 * Splits the store into requests and replies. Subclasses implement the abstract requests that the
 * engine makes, and they hand each result back by calling the matching native method, such as
 * onBuyProductResult with a TransactionOutcome. destroy does nothing unless a subclass overrides
 * it.
 */
package com.lorbeza.framework.store;

import com.lorbeza.framework.store.Const.TransactionOutcome;

/**
 * The engine's store: the engine calls the public methods; the results reach it through the
 * native methods.
 */
public abstract class StoreBase
{
    public void destroy()
    {
    }

    public abstract void setupStore();

    public abstract boolean isBillingAvailable();

    public abstract String getStoreVersion();

    public abstract void refreshProductData(String[] uids, int productDetailsVersion);

    public abstract void buyProduct(String uid, String offerToken);

    public abstract void getOwnedProducts(int requestType);

    public abstract void productsInitialized();

    protected native void onAddProductDataResult(ProductInfos[] products);

    protected native void onRefreshProductResult();

    protected native void onBuyProductResult(String uid, TransactionOutcome outcome, String[] purchaseData);

    protected native void onGetOwnedProductsResult(String[] uids);
}
