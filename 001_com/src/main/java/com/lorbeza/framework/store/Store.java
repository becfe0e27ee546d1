/*
 * Wraps the Play Billing client in a StoreBase implementation: it connects, loads product data,
 * launches purchase flows, and settles and reports purchases. Product data comes from one of two
 * APIs. refreshProductData sets mUseProductDetails, and from then on that flag chooses the map
 * (mProductMap or mSkuMap), the purchase flow and the way product uids are read from a Purchase.
 * Purchase results arrive in onPurchasesUpdated or from purchase queries, and all go through
 * processPurchaseList. That method verifies the signature, then consumes or acknowledges the
 * purchase, and only then reports it as bought and notifies the static listeners. A separate path
 * fetches the billing country, caches it, and always delivers it on the main looper through a
 * native callback.
 */
package com.lorbeza.framework.store;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.framework.store.Const.TransactionOutcome;
import com.lorbeza.framework.store.ProductInfos.BillingType;
import com.lorbeza.framework.store.util.IPurchaseListener;
import com.lorbeza.framework.store.util.Security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registered as the client's PurchasesUpdatedListener in the constructor, so every launched
 * purchase flow ends in onPurchasesUpdated on this same instance.
 */
public class Store extends StoreBase implements PurchasesUpdatedListener
{
    /**
     * The three values are distinct powers of two (1, 2, 4). In this class only
     * STORE_PRODUCT_TYPE_SUBSCRIPTION is compared, by equality, in getOwnedProducts.
     */
    public static final int STORE_PRODUCT_TYPE_CONSUMABLE     = 1;
    public static final int STORE_PRODUCT_TYPE_NON_CONSUMABLE = 2;
    public static final int STORE_PRODUCT_TYPE_SUBSCRIPTION   = 4;

    /**
     * Threshold for refreshProductData. A caller passing 5 or more can switch to the
     * ProductDetails API if the client supports it; 4 or less always stays on SkuDetails.
     */
    public static final int PRODUCT_DETAILS_VERSION = 5;

    /**
     * Field initializers run before the constructor body, so getKey runs first. If the manifest
     * key is missing, construction fails with its RuntimeException before any BillingClient is
     * built.
     */
    private final String mSignatureBase64 = getKey();
    /**
     * -1 means setup has not finished yet or the service disconnected. isBillingAvailable only
     * treats BILLING_UNAVAILABLE as unavailable, so -1 still reads as available.
     */
    private int mSetupResponseCode = -1;

    // SkuDetails
    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    /**
     * The SkuDetails of the last product passed to launchBillingFlow on the SkuDetails path.
     * onPurchasesUpdated uses it to name the product when a flow fails.
     */
    private SkuDetails              mSkuDetails = null;

    // ProductDetails
    private Map<String, ProductDetails> mProductMap = new HashMap<>();
    /**
     * The ProductDetails of the last product whose flow was launched on the ProductDetails path.
     * It is read by the launchBillingFlow overloads and checked before mSkuDetails in
     * onPurchasesUpdated's error branch.
     */
    private ProductDetails              mProductDetails = null;

    /**
     * Set to true only in refreshProductData and never set back to false, so one product-details
     * refresh fixes the API for the rest of this instance's life.
     */
    private boolean mUseProductDetails = false;

    // Country code caching and threading
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until a getBillingConfigAsync call succeeds. After that, requestCountryCode
     * answers from this value and does not reconnect.
     */
    private String mCachedCountryCode = null;

    // Purchase callbacks
    private static List<IPurchaseListener> s_purchaseListener = new ArrayList<>();

    // Billing client
    private final BillingClient mBillingClient;

    /**
     * Builds the billing client and starts connecting at once, so isStoreSetup may still be false
     * for a short time after construction.
     */
    public Store()
    {
        Application.trace("Store - Creating billing service.");
        // The builder needs the current activity, and enablePendingPurchases lets purchases arrive
        // in PENDING state, which processPurchaseList reports as PURCHASEPENDING.
        mBillingClient = BillingClient.newBuilder(ActivityManager.getActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Passes false, so the result of this first connection is only stored in
        // mSetupResponseCode and onSetupComplete is not called; setupStore is the entry that
        // reports back.
        startSetup(false);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // StoreBase Overrides
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    public void destroy()
    {
        // Closes the billing connection before the base class tears down, so no billing callback
        // for this client is expected after destroy.
        mBillingClient.endConnection();
        super.destroy();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // BillingClient Setup
    //
    ///////////////////////////////////////////////////////////////////////

    public boolean isStoreSetup()
    {
        // Every public operation checks this first and answers with an empty or failure result
        // when the client is not connected.
        return mBillingClient.isReady();
    }

    /**
     * Starts an asynchronous connection. callback decides whether the native onSetupComplete hears
     * the outcome; the response code is recorded either way.
     */
    private void startSetup(final boolean callback)
    {
        Application.trace("Store - Starting billing service setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Application.trace("Store - Setup finished.");
                // Recorded before branching so isBillingAvailable reflects the latest setup
                // attempt, including failures such as BILLING_UNAVAILABLE.
                mSetupResponseCode = billingResult.getResponseCode();
                if (mSetupResponseCode != BillingResponseCode.OK) {
                    Application.trace("Store - Problem setting up billing service : " + getBillingResponseText(billingResult));
                    // Only calls made through setupStore pass callback as true; the constructor's
                    // call stays silent.
                    if (callback)
                        onSetupComplete(false);
                } else {
                    Application.trace("Store - Setup successful.");
                    if (callback)
                        onSetupComplete(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Application.trace("Store - Billing service disconnected.");
                // This handler does not reconnect. isStoreSetup turns false, and later calls
                // report failure until setupStore starts a new connection.
                mSetupResponseCode = -1;
            }
        });
    }

    private boolean isProductDetailsSupported()
    {
        // A synchronous check on the connected client. refreshProductData calls it only after
        // isStoreSetup has returned true.
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingResponseCode.OK;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // SkuDetails
    //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Create ProductInfos object from SkuDetails object.
     *
     * @param skuDetails SkuDetails object.
     * @return ProductInfos object.
     */
    private ProductInfos createProduct(SkuDetails skuDetails) {
        // Maps one SkuDetails to the engine's ProductInfos, using its price, currency, billing
        // type and, for introductory offers, the offer terms.
        ProductInfos productInfos = new ProductInfos();
        productInfos.m_uid = skuDetails.getSku();
        productInfos.m_name = skuDetails.getTitle();
        productInfos.m_description = skuDetails.getDescription();
        // Prices arrive in micros. For example, 1990000 micros divided by 1E06 gives a cost of
        // 1.99.
        productInfos.m_cost = skuDetails.getPriceAmountMicros() / 1E06;
        productInfos.m_formattedCost = skuDetails.getPrice();
        productInfos.m_currencyCode = skuDetails.getPriceCurrencyCode();
        // A non-empty subscription period marks a subscription; otherwise the product is
        // UNMANAGED.
        productInfos.m_billingType = skuDetails.getSubscriptionPeriod().isEmpty() ? BillingType.UNMANAGED : BillingType.SUBSCRIPTION;
        productInfos.m_jsonSkuDetails = skuDetails.getOriginalJson();

        // An introductory price also forces SUBSCRIPTION, even when the subscription period was
        // empty, and creates the offer info object.
        if (!skuDetails.getIntroductoryPrice().isEmpty()) {
            productInfos.m_billingType = BillingType.SUBSCRIPTION;
            productInfos.m_introductoryOfferInfos = new IntroductoryOfferInfos();

            productInfos.m_introductoryOfferInfos.m_discountedPriceLocalized = skuDetails.getIntroductoryPrice();
            productInfos.m_introductoryOfferInfos.m_discountPeriodCount = skuDetails.getIntroductoryPriceCycles();

            // Zero intro micros with a free-trial period means FREE_TRIAL, with the trial period
            // as the unit. If neither this branch nor the next one matches, payment mode and unit
            // are left unset.
            if (skuDetails.getIntroductoryPriceAmountMicros() == 0 && !skuDetails.getFreeTrialPeriod().isEmpty()) {
                productInfos.m_introductoryOfferInfos.m_paymentMode =
                        IntroductoryOfferInfos.SUBSCRIPTION_PAYMENT_MODE.FREE_TRIAL;
                productInfos.m_introductoryOfferInfos.m_discountPeriodUnit =
                        new SubscriptionPeriod(skuDetails.getFreeTrialPeriod());
            } else if (skuDetails.getIntroductoryPriceAmountMicros() > 0 && !skuDetails.getIntroductoryPricePeriod().isEmpty()) {
                // A paid intro price with its own period is PAY_AS_YOU_GO, timed by the intro
                // price period.
                productInfos.m_introductoryOfferInfos.m_paymentMode =
                        IntroductoryOfferInfos.SUBSCRIPTION_PAYMENT_MODE.PAY_AS_YOU_GO;
                productInfos.m_introductoryOfferInfos.m_discountPeriodUnit =
                        new SubscriptionPeriod(skuDetails.getIntroductoryPricePeriod());
            }
        }
        return productInfos;
    }

    /**
     * Completion hook that lets the INAPP query and then the SUBS query run one after the other.
     */
    @FunctionalInterface
    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished();
    }

    /**
     * Adds sku detail to internal maps and fire events for products.
     *
     * @param skuDetailsList List of SkuDetails objects.
     */
    private void processSkuDetails(List<SkuDetails> skuDetailsList) {
        // Results go to onAddProductDataResult in chunks of at most 20. For example, 45 items give
        // chunks of 20, 20 and 5, and an empty list makes no call.
        final int BATCH_SIZE = 20;
        for (int i = 0; i < skuDetailsList.size(); i += BATCH_SIZE) {
            // The length expression is min(20, remaining). Copying the subList view into a new
            // ArrayList keeps each batch independent of the source list.
            List<SkuDetails> skuDetailsSubList = new ArrayList<>(
                    skuDetailsList.subList(i, i +
                            (skuDetailsList.size() - i > BATCH_SIZE ? BATCH_SIZE : skuDetailsList.size() - i)));

            List<ProductInfos> productList = new ArrayList<>();
            for (int j = 0; j < skuDetailsSubList.size(); ++j) {
                SkuDetails skuDetails = skuDetailsSubList.get(j);
                // Keyed by SKU id. A duplicate id overwrites the earlier entry, and INAPP and SUBS
                // results share this one map.
                mSkuMap.put(skuDetails.getSku(), skuDetails);
                productList.add(createProduct(skuDetails));
            }
            // The loop only runs with at least one remaining item, so this check guards against an
            // empty batch being reported.
            if (productList.size() != 0) {
                onAddProductDataResult(productList.toArray(new ProductInfos[productList.size()]));
            }
        }
    }

    /**
     * Queries one SKU type for all given uids. Uids of the other type are simply not returned in
     * this response.
     */
    private void querySkuDetailsAsync(String[] uids, String type, QuerySkuDetailsFinishedListener listener) {
        Application.trace("Store - querySkuDetailsAsync : " + type);
        SkuDetailsParams params =
                SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(uids)).setType(type).build();

        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Application.trace("Store - Query sku details finished.");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Application.trace("Store - Query sku details was successful. Processing products.");
                    processSkuDetails(skuDetailsList);
                } else {
                    Application.trace("Store - Failed to query sku details : " + getBillingResponseText(billingResult));
                }
                // Runs on success and on failure alike, so the refresh chain always moves on and
                // ends in exactly one onRefreshProductResult.
                listener.onQuerySkuDetailsFinished();
            }
        });
    }

    /**
     * Queries INAPP first and SUBS only after INAPP finishes, then signals completion once, after
     * both.
     */
    private void refreshSkuDetailsAsync(final String[] uids) {
        querySkuDetailsAsync(uids, BillingClient.SkuType.INAPP, new QuerySkuDetailsFinishedListener() {
            public void onQuerySkuDetailsFinished() {
                querySkuDetailsAsync(uids, BillingClient.SkuType.SUBS, new QuerySkuDetailsFinishedListener() {
                    public void onQuerySkuDetailsFinished() {
                        Application.trace("Store - Refresh sku details finished.");
                        // Fires after the SUBS response whether either query succeeded, so a
                        // failed refresh looks like a refresh that added no products.
                        onRefreshProductResult();
                    }
                });
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // ProductDetails
    //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Create SubscriptionOfferInfos object from SubscriptionOfferDetails object.
     *
     * @param offerDetails Subscription object.
     * @return SubscriptionOfferInfos object.
     */
    private SubscriptionOfferInfos createSubscription(ProductDetails.SubscriptionOfferDetails offerDetails) {
        // Copies one subscription offer, with its base plan, offer id, token and each pricing
        // phase in order, into engine structures.
        SubscriptionOfferInfos subscriptionOfferInfos = new SubscriptionOfferInfos();
        subscriptionOfferInfos.m_basePlanId = offerDetails.getBasePlanId();
        subscriptionOfferInfos.m_offerId = offerDetails.getOfferId();
        subscriptionOfferInfos.m_offerToken = offerDetails.getOfferToken();

        List<ProductDetails.PricingPhase> pricingPhaseDetails = offerDetails.getPricingPhases().getPricingPhaseList();
        // An empty phase list leaves m_pricingPhases at its default instead of an empty array.
        if (!pricingPhaseDetails.isEmpty()) {
            List<PricingPhaseInfos> pricingPhaseInfosList = new ArrayList<>();
            for (ProductDetails.PricingPhase pricingPhase: pricingPhaseDetails) {
                PricingPhaseInfos pricingPhaseInfos = new PricingPhaseInfos();
                pricingPhaseInfos.m_recurrenceMode = pricingPhase.getRecurrenceMode();
                pricingPhaseInfos.m_billingPeriod = pricingPhase.getBillingPeriod();
                pricingPhaseInfos.m_billinCycleCount = pricingPhase.getBillingCycleCount();
                // Same micros conversion as for products: 4990000 micros becomes 4.99.
                pricingPhaseInfos.m_cost = pricingPhase.getPriceAmountMicros() / 1E06;
                pricingPhaseInfos.m_formattedCost = pricingPhase.getFormattedPrice();
                pricingPhaseInfos.m_currencyCode = pricingPhase.getPriceCurrencyCode();
                pricingPhaseInfosList.add(pricingPhaseInfos);
            }
            subscriptionOfferInfos.m_pricingPhases = pricingPhaseInfosList.toArray(new PricingPhaseInfos[pricingPhaseInfosList.size()]);
        }
        return subscriptionOfferInfos;
    }

    /**
     * Maps ProductDetails to ProductInfos. The billing type starts as MANAGED and is changed by
     * whichever offer kinds are present.
     */
    private ProductInfos createProduct(ProductDetails productDetails)
    {
        ProductInfos productInfos = new ProductInfos();
        productInfos.m_uid = productDetails.getProductId();
        productInfos.m_name = productDetails.getTitle();
        productInfos.m_description = productDetails.getDescription();
        // Stays MANAGED only when the product has neither one-time nor subscription offer details.
        productInfos.m_billingType = BillingType.MANAGED;
        // Extract original Json from ProductDetails string
        productInfos.m_jsonSkuDetails = extractOriginalJson(productDetails.toString());

        // One-time offers give UNMANAGED with a price; only this branch fills the cost fields.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            productInfos.m_billingType = BillingType.UNMANAGED;
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails
                    .getOneTimePurchaseOfferDetails();
            productInfos.m_cost = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1E06;
            productInfos.m_formattedCost = oneTimePurchaseOfferDetails.getFormattedPrice();
            productInfos.m_currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        // A non-null subscription list sets SUBSCRIPTION after the one-time branch, so this type
        // wins if both are present.
        if (subscriptionOfferDetails != null) {
            productInfos.m_billingType = BillingType.SUBSCRIPTION;
            // A non-null but empty offer list still marks SUBSCRIPTION but attaches no offers;
            // buyProductWithProductDetails then refuses to buy it.
            if (!subscriptionOfferDetails.isEmpty()) {
                List<SubscriptionOfferInfos> subscriptionOfferInfosList = new ArrayList<>();
                for (ProductDetails.SubscriptionOfferDetails offerDetails: subscriptionOfferDetails) {
                    SubscriptionOfferInfos subscriptionOfferInfos = createSubscription(offerDetails);
                    subscriptionOfferInfosList.add(subscriptionOfferInfos);
                }
                productInfos.m_subscriptionOfferInfos = subscriptionOfferInfosList.toArray(new SubscriptionOfferInfos[subscriptionOfferInfosList.size()]);
            }
        }
        return productInfos;
    }

    /**
     * Same chaining role as QuerySkuDetailsFinishedListener, for the ProductDetails API.
     */
    @FunctionalInterface
    public interface QueryProductDetailsFinishedListener {
        void onQueryProductDetailsFinished();
    }

    /**
     * Adds product detail to internal maps and fire events for products.
     *
     * @param productDetailsList List of ProductDetails objects.
     */
    private void processProductDetails(List<ProductDetails> productDetailsList) {
        // Same batching as processSkuDetails: chunks of at most 20 sent to onAddProductDataResult,
        // and nothing for an empty list.
        final int BATCH_SIZE = 20;
        for (int i = 0; i < productDetailsList.size(); i += BATCH_SIZE) {
            List<ProductDetails> productDetailsSubList = new ArrayList<>(
                    productDetailsList.subList(i, i +
                            (productDetailsList.size() - i > BATCH_SIZE ? BATCH_SIZE : productDetailsList.size() - i)));
            List<ProductInfos> productList = new ArrayList<>();
            for (int j = 0; j < productDetailsSubList.size(); ++j) {
                ProductDetails productDetails = productDetailsSubList.get(j);
                // Products are keyed by product id in one map shared by INAPP and SUBS results; a
                // repeated id keeps the last one seen.
                mProductMap.put(productDetails.getProductId(), productDetails);
                productList.add(createProduct(productDetails));
            }
            if (productList.size() != 0) {
                onAddProductDataResult(productList.toArray(new ProductInfos[productList.size()]));
            }
        }
    }

    /**
     * Builds one Product entry per uid, all with the same product type, and sends them in a single
     * request.
     */
    private void queryProductDetailsAsync(String[] productUids,
                                                 @BillingClient.ProductType String productType,
                                                 QueryProductDetailsFinishedListener listener) {
        Application.trace("Store - queryProductDetailsAsync : " + productType);
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < productUids.length; i++) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productUids[i])
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Application.trace("Store - Query product details finished.");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Application.trace("Store - Query product details was successful. Processing products.");
                    processProductDetails(productDetailsList);
                } else {
                    Application.trace("Store - Failed to query product details : " + getBillingResponseText(billingResult));
                }
                // Called on every outcome, so refreshProductDetailsAsync always reaches its SUBS
                // step and its final notification.
                listener.onQueryProductDetailsFinished();
            }
        });
    }

    /**
     * Two requests in sequence, INAPP then SUBS, with one onRefreshProductResult at the end.
     */
    private void refreshProductDetailsAsync(final String[] productUids) {
        queryProductDetailsAsync(productUids, BillingClient.ProductType.INAPP, new QueryProductDetailsFinishedListener() {
            public void onQueryProductDetailsFinished() {
                queryProductDetailsAsync(productUids, BillingClient.ProductType.SUBS, new QueryProductDetailsFinishedListener() {
                    public void onQueryProductDetailsFinished() {
                        Application.trace("Store - Refresh products finished.");
                        onRefreshProductResult();
                    }
                });
            }
        });
    }

    /**
     * Picks the API for this and all later operations. The ProductDetails path needs both a new
     * enough caller version and client support.
     */
    @Override
    public void refreshProductData(final String[] uids, int productDetailsVersion) {
        // Without a connection, it still reports that the refresh finished, with no products
        // added.
        if (!isStoreSetup()) {
            Application.trace("Store - refreshProductData - Unhandled because billing service has not yet been setup.");
            onRefreshProductResult();
        } else if (productDetailsVersion >= PRODUCT_DETAILS_VERSION && isProductDetailsSupported()) {
            // Set before the request goes out. From here on, purchases, ownership queries and uid
            // lookups all use mProductMap.
            mUseProductDetails = true;
            Application.trace("Store - Refreshing product details list.");
            refreshProductDetailsAsync(uids);
        } else {
            Application.trace("Store - Refreshing sku details list.");
            // Reached when the caller's version is below PRODUCT_DETAILS_VERSION or the feature
            // check fails; mUseProductDetails keeps its current value.
            refreshSkuDetailsAsync(uids);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Purchase
    //
    ///////////////////////////////////////////////////////////////////////

    private void launchBillingFlow(BillingFlowParams.ProductDetailsParams params) {
        // Wraps one product's parameters in a list, as BillingFlowParams needs; only one product
        // is bought per flow.
        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        paramsList.add(params);
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
        // The result does not come back from this call; it arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(ActivityManager.getActivity(), billingFlowParams);

    }

    /**
     * One-time purchase: built from mProductDetails with no offer token, so mProductDetails must
     * be set first.
     */
    private void launchBillingFlow() {
        launchBillingFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(mProductDetails)
                .build());
    }

    /**
     * Subscription purchase: the offer token selects which base plan or offer is bought.
     */
    private void launchBillingFlow(String offerToken) {
        launchBillingFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(mProductDetails)
                .setOfferToken(offerToken)
                .build());
    }

    /**
     * Looks the product up in mProductMap and launches the flow that fits its offer type, or
     * reports FAILEDTOBUY.
     */
    private void buyProductWithProductDetails(String uid, String offerToken) {
        if (!mProductMap.containsKey(uid)) {
            Application.trace("Store - buyProduct : ProductDetails not found. Refresh products and try again.");
            onBuyProductResult(uid, TransactionOutcome.FAILEDTOBUY, new String[] {});
            return;
        }
        // Stored before launching so the launchBillingFlow overloads and onPurchasesUpdated's
        // error branch can read it.
        mProductDetails = mProductMap.get(uid);
        if (mProductDetails.getOneTimePurchaseOfferDetails() != null) {
            // OneTimePurchase
            Application.trace("Store - buyProduct - OneTimePurchase: " + uid);
            launchBillingFlow();
        } else if (mProductDetails.getSubscriptionOfferDetails() != null &&
                !mProductDetails.getSubscriptionOfferDetails().isEmpty()) {
            // Subscription
            String lOfferToken = offerToken;
            // An empty token from the caller falls back to the first offer listed for the product.
            if (lOfferToken.isEmpty()) {
                lOfferToken = mProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            }
            Application.trace("Store - buyProduct - Subscription: " + uid + " - OfferToken: " + lOfferToken);
            launchBillingFlow(lOfferToken);
        } else {
            // Reached for a product with no one-time offer and no usable subscription offers, as
            // createProduct builds for a MANAGED product or an empty offer list.
            Application.trace("Store - buyProduct : ProductDetails invalid. Verify products on Google Play store.");
            onBuyProductResult(uid, TransactionOutcome.FAILEDTOBUY, new String[] {});
        }
    }

    /**
     * SkuDetails counterpart: needs a prior refresh on the SkuDetails path to have filled mSkuMap.
     */
    private void buyProductWithSkuDetails(String uid) {
        if (!mSkuMap.containsKey(uid)) {
            Application.trace("Store - buyProduct : SkuDetails not found. Refresh products and try again.");
            onBuyProductResult(uid, TransactionOutcome.FAILEDTOBUY, new String[] {});
        } else {
            Application.trace("Store - buyProduct : " + uid);
            // Kept so onPurchasesUpdated can name this SKU if the flow fails.
            mSkuDetails = mSkuMap.get(uid);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetails)
                    .build();
            mBillingClient.launchBillingFlow(ActivityManager.getActivity(), flowParams);
        }
    }

    /**
     * offerToken is only used on the ProductDetails path; the SkuDetails path ignores it.
     */
    @Override
    public void buyProduct(String uid, String offerToken) {
        if (!isStoreSetup()) {
            Application.trace("Store - buyProduct - Unhandled because billing service has not yet been setup.");
            onBuyProductResult(uid, TransactionOutcome.FAILEDTOBUY, new String[] {});
            return;
        }
        // Depends on a prior refreshProductData. Before any refresh, the flag is false and mSkuMap
        // is empty, so the purchase fails with FAILEDTOBUY.
        if (mUseProductDetails) {
            buyProductWithProductDetails(uid, offerToken);
        } else {
            buyProductWithSkuDetails(uid);
        }
    }

    /**
     * Shared by every getOwnedProducts call. It turns a purchase query into a list of owned
     * product uids for onGetOwnedProductsResult.
     */
    PurchasesResponseListener mGetOwnedProductsListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
            // Only PURCHASED purchases with a valid signature count. One purchase can add several
            // uids, so the result can be longer than purchasesList.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                List<String> ownedPurchases = new ArrayList<>();
                for (Purchase purchase: purchasesList) {
                    // Only add purchased items.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    // Verify valid signature.
                    if (!Security.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())) continue;
                    // Get list of sku(s) owned.
                    for (String productUid: getProductUids(purchase)) {
                        Application.trace("Store - Owning : " + productUid);
                        ownedPurchases.add(productUid);
                    }
                }
                // Reported even when empty, so the caller gets exactly one answer per successful
                // query.
                onGetOwnedProductsResult(ownedPurchases.toArray(new String[ownedPurchases.size()]));
            } else {
                Application.trace("Store - Failed to query purchases of owned products : " + getBillingResponseText(billingResult));
                // A failed query is reported as an empty ownership list, which looks the same as
                // owning nothing.
                String [] ownedProducts = {};
                onGetOwnedProductsResult(ownedProducts);
            }
        }
    };

    /**
     * Queries one product type, and the answer comes back asynchronously through
     * mGetOwnedProductsListener.
     */
    @Override
    public void getOwnedProducts(int requestType) {
        if (!isStoreSetup()) {
            Application.trace("Store - getOwnedProducts - Unhandled because billing service has not yet been setup.");
            onGetOwnedProductsResult(new String[]{});
            return;
        }
        Application.trace("Store - getOwnedProducts");
        // Only exactly 4 queries SUBS. The values 1, 2, and any other value, query INAPP.
        if (requestType != STORE_PRODUCT_TYPE_SUBSCRIPTION) {
            if (mUseProductDetails) {
                QueryPurchasesParams queryPurchasesParams =
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, mGetOwnedProductsListener);
            } else {
                mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, mGetOwnedProductsListener);
            }
        } else {
            if (mUseProductDetails) {
                QueryPurchasesParams queryPurchasesParams =
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, mGetOwnedProductsListener);
            } else {
                mBillingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, mGetOwnedProductsListener);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Unmanaged Purchases
    //
    ///////////////////////////////////////////////////////////////////////

    private List<String> getProductUids(Purchase purchase) {
        // A Purchase can cover several products. The list is read with the accessor that matches
        // the active API.
        if (mUseProductDetails) {
            return purchase.getProducts();
        } else {
            return purchase.getSkus();
        }
    }

    /**
     * Checks the map of the active API. A product loaded only through the other API counts as
     * unknown.
     */
    private boolean containsKey(String productUid) {
        if (mUseProductDetails) {
            return mProductMap.containsKey(productUid);
        } else {
            return mSkuMap.containsKey(productUid);
        }
    }

    /**
     * Pulls the raw JSON out of a ProductDetails string. It takes the text between the
     * jsonString=' marker (12 characters, skipped) and the ', parsedJson= marker, and falls back
     * to "{}".
     */
    private String extractOriginalJson(String productDetails) {
        String originalJson = "{}";
        // Extract original Json from ProductDetails string
        try {
            int startIndex = productDetails.indexOf("jsonString='") + "jsonString='".length();
            // If the end marker is missing, indexOf returns -1 and substring throws
            // IndexOutOfBoundsException; the catch turns that into "{}".
            int endIndex = productDetails.indexOf("', parsedJson=");
            originalJson = productDetails.substring(startIndex, endIndex);
        } catch(IndexOutOfBoundsException aException) {
            Application.trace("Store - Failed to extract original Json from product details : " + productDetails);
        }
        return originalJson;
    }

    /**
     * Returns the stored JSON for a product in the active map, or "{}" when the uid is not loaded.
     */
    private String getProductJson(String productUid) {
        if (mUseProductDetails) {
            if (mProductMap.containsKey(productUid)) {
                // Extract original Json from ProductDetails string
                String productJson = mProductMap.get(productUid).toString();
                return extractOriginalJson(productJson);
            }
        } else {
            if (mSkuMap.containsKey(productUid)) {
                return mSkuMap.get(productUid).getOriginalJson();
            }
        }
        return "{}";
    }

    /**
     * Every INAPP product counts as consumable. SUBS products and uids missing from the active map
     * do not.
     */
    private boolean isProductConsumable(String productUid) {
        if (mUseProductDetails) {
            return (mProductMap.containsKey(productUid) && mProductMap.get(productUid).getProductType().equals(BillingClient.ProductType.INAPP));
        } else {
            return (mSkuMap.containsKey(productUid) && mSkuMap.get(productUid).getType().equals(BillingClient.SkuType.INAPP));
        }
    }

    /**
     * Once the engine has its products, all existing purchases are settled: consumed, acknowledged
     * or reported as pending.
     */
    @Override
    public void productsInitialized() {
        consumeOwnedProduct();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Consume / Acknowledge Purchase
    //
    ///////////////////////////////////////////////////////////////////////

    PurchasesResponseListener mComsumePurchasesListener = new PurchasesResponseListener() {
        // Used for both the INAPP and the SUBS query in consumeOwnedProduct; each response is
        // processed on its own.
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            Application.trace("Store - Query purchases finished.");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Sends existing purchases down the same path as new ones, so an unfinished
                // purchase from an earlier run gets consumed or acknowledged and reported now.
                processPurchaseList(list);
            } else {
                Application.trace("Store - Failed to query purchases : " + getBillingResponseText(billingResult));
            }
        }
    };

    /**
     * Starts two independent asynchronous queries, INAPP and SUBS, without waiting between them.
     */
    private void consumeOwnedProduct() {
        if (!isStoreSetup()) {
            Application.trace("Store - consumeOwnedProduct - Unhandled because billing service has not yet been setup.");
            return;
        }
        if (mUseProductDetails) {
            Application.trace("Store - consumeOwnedProduct - queryPurchases : inapp");
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            // The SUBS query is sent right after this one without waiting for its response.
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, mComsumePurchasesListener);

            Application.trace("Store - consumeOwnedProduct - queryPurchases : subs");
            queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, mComsumePurchasesListener);
        } else {
            Application.trace("Store - consumeOwnedProduct - queryPurchases : inapp");
            // The legacy overload taking a type string, used when the SkuDetails path is active;
            // the results are the same as on the other path.
            mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, mComsumePurchasesListener);
            Application.trace("Store - consumeOwnedProduct - queryPurchases : subs");
            mBillingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, mComsumePurchasesListener);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Consumable Purchases
    //
    ///////////////////////////////////////////////////////////////////////

    private void consumePurchaseAsync(final Purchase purchase) {
        // Consumes the purchase by token. Only a successful consume leads to provisioning, so a
        // failure reports FAILEDTOCONSUME and grants nothing.
        Application.trace("Store - consumePurchaseAsync");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken) {
                Application.trace("Store - Consumption finished : " + purchase);
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Application.trace("Store - Successful consumption of sku(s) : " + getProductUids(purchase).toString());
                    // Provisioning comes before listener tracking, so the engine gets
                    // PRODUCTBOUGHT before any IPurchaseListener hears of it.
                    provisionPurchase(purchase);
                    trackPurchase(purchase);
                } else {
                    Application.trace("Store - Error while consuming : " + getBillingResponseText(billingResult));
                    // Each product in the purchase gets its own failure report.
                    for (String productUid: getProductUids(purchase)) {
                        onBuyProductResult(productUid, TransactionOutcome.FAILEDTOCONSUME, new String[] {});
                    }
                }
                Application.trace("Store - End of consumption flow.");
            }
        };

        // Completion arrives asynchronously in the listener above.
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Non-Consumable Purchases
    //
    ///////////////////////////////////////////////////////////////////////

    private void acknowledgePurchase(final Purchase purchase) {
        // Used for purchases that are not consumable and not yet acknowledged. Success provisions
        // and tracks; failure reports FAILEDTOACKNOWLEDGE.
        Application.trace("Store - acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Application.trace("Store - Acknowledge finished : " + purchase);
                // Same order as consumption: provision, then tell the static listeners.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Application.trace("Store - Successful acknowledgement of sku(s) : " + getProductUids(purchase).toString());
                    provisionPurchase(purchase);
                    trackPurchase(purchase);
                } else {
                    Application.trace("Store - Error while acknowledging : " + getBillingResponseText(billingResult));
                    // One FAILEDTOACKNOWLEDGE per product uid in the purchase.
                    for (String productUid: getProductUids(purchase)) {
                        onBuyProductResult(productUid, TransactionOutcome.FAILEDTOACKNOWLEDGE, new String[] {});
                    }
                }
                Application.trace("Store - End of acknowledgement flow.");
            }
        };

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * True when the products count as consumable. The check depends on order: a non-consumable uid
     * after a consumable one gives false. For example, [consumable, subscription] gives false,
     * while [subscription, consumable] gives true.
     */
    private boolean isPurchaseConsumable(Purchase purchase) {
        boolean isConsumable = false;
        for (String productUid: getProductUids(purchase)) {
            if (isProductConsumable(productUid)) {
                isConsumable = true;
            } else if (isConsumable) {
                Application.trace("Store - Purchase cannot contain a mixture of consumable and non-consumable items : " + getProductUids(purchase).toString());
                return false;
            }
        }
        // An empty product list returns false.
        return isConsumable;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Purchase Listeners
    //
    ///////////////////////////////////////////////////////////////////////

    private void provisionPurchase(Purchase purchase) {
        // An empty purchase token is reported as "na".
        final String purchaseToken = purchase.getPurchaseToken().length() > 0 ?
                purchase.getPurchaseToken() : "na";
        // An empty order id is replaced by a random UUID so the engine always gets a non-empty id;
        // two reports of the same purchase then get different ids.
        final String orderId = purchase.getOrderId().length() > 0 ?
                purchase.getOrderId() : UUID.randomUUID().toString();
        for (String productUid: getProductUids(purchase)) {
            // Flat key/value pairs: 12 entries, six keys each followed by its value. The product
            // JSON comes from the active map, or "{}" if it is not loaded.
            final String[] purchaseData = {
                "p", productUid,
                "t", orderId,
                "d", purchase.getOriginalJson(),
                "s", purchase.getSignature(),
                "r", purchaseToken,
                "sd", getProductJson(productUid)
            };
            // One PRODUCTBOUGHT report per product in the purchase, each with the same order,
            // token and signature.
            onBuyProductResult(productUid, TransactionOutcome.PRODUCTBOUGHT, purchaseData);
        }
    }

    /**
     * The one place where purchases from flows and from queries are turned into consume,
     * acknowledge or status reports.
     */
    private void processPurchaseList(List<Purchase> purchases) {
        // The purchases argument of onPurchasesUpdated is nullable, so an OK result with no list
        // does nothing.
        if (purchases == null) return;
        // Parse purchase list.
        for (Purchase purchase : purchases) {
            Application.trace("Store - Processing purchase : " + purchase);
            // Only process items that are purchased or pending.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Verify valid signature.
                if (!Security.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())) {
                    // A failed check reports FAILEDTOBUY for each product and skips consuming or
                    // acknowledging, so the purchase stays unsettled.
                    Application.trace("Store - Invalid signature on purchase. Check to make sure your " +
                            "public key is correct.");
                    for (String productUid: getProductUids(purchase)) {
                        onBuyProductResult(productUid, TransactionOutcome.FAILEDTOBUY, new String[] {});
                    }
                } else if (isPurchaseConsumable(purchase)) {
                    // Consumable purchases are consumed even if already acknowledged.
                    Application.trace("Store - Starting purchase consumption...");
                    consumePurchaseAsync(purchase);
                } else if (!purchase.isAcknowledged()) {
                    // Non-consumables that are already acknowledged fall through with no report,
                    // so re-querying them does not provision them again.
                    Application.trace("Store - Starting purchase acknowledgement...");
                    acknowledgePurchase(purchase);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases are only reported. They get processed again when a later
                // update or query shows them as PURCHASED.
                for (String productUid: getProductUids(purchase)) {
                    onBuyProductResult(productUid, TransactionOutcome.PURCHASEPENDING, new String[] {});
                }
            }
            // if purchase state == UNSPECIFIED_STATE, do nothing.
        }
    }

    /**
     * Called by the client for every launched flow and for purchase updates outside a flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {

        // Updates that arrive while disconnected are dropped. Purchases left unsettled are picked
        // up by the next consumeOwnedProduct.
        if (!isStoreSetup()) {
            Application.trace("Store - onPurchasesUpdated - Unhandled because billing service has not yet been setup.");
            return;
        }
        // On success, the purchase list itself says which products were bought.
        if (result.getResponseCode() == BillingResponseCode.OK) {
            processPurchaseList(purchases);
        } else if (mProductDetails != null) {
            // On error, the callback carries no purchase, so the last product launched on the
            // ProductDetails path is blamed, or the last SKU if none was.
            Application.trace("Store - Error purchasing : " + getBillingResponseText(result));
            TransactionOutcome outcome = TransactionOutcome.FAILEDTOBUY;
            // Only USER_CANCELED becomes PURCHASECANCELED. Every other error code reports
            // FAILEDTOBUY.
            if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                outcome = TransactionOutcome.PURCHASECANCELED;
            }
            onBuyProductResult(mProductDetails.getProductId(), outcome, new String[] {});
        } else if (mSkuDetails != null) {
            // Same cancel-or-fail mapping as above, for the last launched SKU.
            Application.trace("Store - Error purchasing : " + getBillingResponseText(result));
            TransactionOutcome outcome = TransactionOutcome.FAILEDTOBUY;
            if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                outcome = TransactionOutcome.PURCHASECANCELED;
            }
            onBuyProductResult(mSkuDetails.getSku(), outcome, new String[]{});
        }
    }

    /**
     * Reads the public key for signature checks from the application's manifest meta-data.
     */
    private String getKey() {
        String key = null;
        try {
            ApplicationInfo ai = ActivityManager.getActivity().getPackageManager()
                    .getApplicationInfo(ActivityManager.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Any lookup failure, including a missing meta-data bundle, is caught above and leaves
            // key null.
            key = bundle.getString("com.lorbeza.framework.store.google.KEY");
        } catch (Exception aException) {
            Application.trace("Store - Failed to get public key from meta-data : " + aException.getMessage());
        }
        // Missing key is fatal: this runs from a field initializer, so the Store cannot be
        // constructed without it.
        if (key == null)
            throw new RuntimeException("Store - Cannot find Google Play Key in the manifest.");
        return key;
    }

    /**
     * Only an explicit BILLING_UNAVAILABLE setup result gives false; pending, disconnected and
     * other failed setups give true.
     */
    @Override
    public boolean isBillingAvailable() {
        return mSetupResponseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
    }

    @Override
    public String getStoreVersion() {
        return "7.0.0";
    }

    /**
     * Reports through onSetupComplete. If already connected it answers at once on the calling
     * thread; otherwise it answers when the new connection finishes.
     */
    @Override
    public void setupStore() {
        if (!isStoreSetup()) {
            startSetup(true);
        } else {
            onSetupComplete(true);
        }
    }

    /**
     * Implemented in native code through JNI; called from the billing setup callback or directly
     * from setupStore.
     */
    public native void onSetupComplete(boolean success);

    /**
     * Turns a response code into its constant name for trace messages.
     */
    private static String getBillingResponseText(BillingResult result) {
        String responseTxt;
        switch(result.getResponseCode()) {
            case BillingResponseCode.OK:
                responseTxt = "OK";
                break;
            case BillingResponseCode.USER_CANCELED:
                responseTxt = "USER_CANCELED";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                responseTxt = "SERVICE_UNAVAILABLE";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                responseTxt = "BILLING_UNAVAILABLE";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                responseTxt = "ITEM_UNAVAILABLE";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                responseTxt = "DEVELOPER_ERROR";
                break;
            case BillingResponseCode.ERROR:
                responseTxt = "ERROR";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                responseTxt = "ITEM_ALREADY_OWNED";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                responseTxt = "ITEM_NOT_OWNED";
                break;
            case BillingResponseCode.NETWORK_ERROR:
                responseTxt = "NETWORK_ERROR";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                responseTxt = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED: // -1
                responseTxt = "SERVICE_DISCONNECTED";
                break;
            default:
                // Codes not listed above appear as their decimal value.
                responseTxt = Integer.toString(result.getResponseCode());
                break;
        }
        return responseTxt;
    }

    /* IPurchaseListener */
    public static void addPurchaseListener(IPurchaseListener listener) {
        // The listener list is static, so registrations are shared by all Store instances and
        // persist after destroy.
        s_purchaseListener.add(listener);
    }

    /**
     * Removes one matching occurrence; a listener added twice stays registered once.
     */
    public static void removePurchaseListener(IPurchaseListener listener) {
        s_purchaseListener.remove(listener);
    }

    /**
     * Notifies every registered listener once per product uid in the purchase that is present in
     * the active map.
     */
    private void trackPurchase(Purchase purchase) {
        if (s_purchaseListener.size() > 0) {
            for (String productUid: getProductUids(purchase)) {
                // Products not in the active map, for example before a refresh, produce no
                // notification.
                if (containsKey(productUid)) {
                    for (IPurchaseListener listener: s_purchaseListener) {
                        // A fresh PurchaseArgs for each listener, so one listener changing its
                        // argument cannot affect another.
                        IPurchaseListener.PurchaseArgs purchaseArgs = new IPurchaseListener.PurchaseArgs();
                        purchaseArgs.skuDetails = getProductJson(productUid);
                        purchaseArgs.purchaseData = purchase.getOriginalJson();
                        purchaseArgs.dataSignature = purchase.getSignature();
                        listener.onPurchaseSuccess(purchaseArgs);
                    }
                }
            }
        }
    }

    /**
     * Requests the country code from Google Play Billing and returns it via callback
     * nativeOnCountryCodeReceived().
     */
    public void requestCountryCode() {
        // Every answer is posted to the main looper, including the cached one, so
        // nativeOnCountryCodeReceived always runs there and never during this call.
        Application.trace("Store.requestCountryCode()");

        // A cached code is returned without touching the billing connection.
        if (mCachedCountryCode != null) {
            Application.trace("Store.requestCountryCode() returning cached: " + mCachedCountryCode);
            mMainHandler.post(() -> nativeOnCountryCodeReceived(mCachedCountryCode));
            return;
        }

        // The connection attempt is started from the UI thread. The check and the connection below
        // run there, not on the caller's thread.
        Application.runInUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without an activity the request ends with an empty string.
                    if (ActivityManager.getActivity() == null) {
                        Application.trace("Store.requestCountryCode() ERROR: Activity not ready");
                        mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
                        return;
                    }

                    // Opens a connection of its own with a separate state listener. Only a
                    // successful setup goes on to fetch the code.
                    mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Application.trace("Store.requestCountryCode() BillingClient connected");
                                // fetchCountryCode checks isReady again before querying.
                                fetchCountryCode();
                            } else {
                                Application.trace("Store.requestCountryCode() BillingClient connection failed: "
                                        + billingResult.getDebugMessage());
                                // A setup failure answers with an empty string, the same as every
                                // other failure here.
                                mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
                            }
                        }

                        // This disconnection handler does not post a result and does not change
                        // mSetupResponseCode.
                        @Override
                        public void onBillingServiceDisconnected() {
                            Application.trace("Store.requestCountryCode() BillingClient disconnected");
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while starting the connection also end in an empty-string
                    // answer.
                    Application.trace("Store.requestCountryCode() ERROR: " + e.getMessage());
                    mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
                }
            }
        });
    }

    /**
     * Asks the client for the billing config and delivers its country code, caching it only on
     * success.
     */
    private void fetchCountryCode() {
        // Checks readiness right before the request; a client that is not ready answers with an
        // empty string.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Application.trace("Store.fetchCountryCode() ERROR: BillingClient not ready");
            mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
            return;
        }
        try {
            GetBillingConfigParams getBillingConfigParams = GetBillingConfigParams.newBuilder().build();
            // The config arrives asynchronously. A non-OK result or a null config both count as
            // failure.
            mBillingClient.getBillingConfigAsync(getBillingConfigParams, (billingResult, billingConfig) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && billingConfig != null) {
                    String countryCode = billingConfig.getCountryCode();
                    Application.trace("Store.fetchCountryCode() countryCode=" + countryCode);
                    // Cached before posting, so later requestCountryCode calls take the cached
                    // path.
                    mCachedCountryCode = countryCode;
                    mMainHandler.post(() -> nativeOnCountryCodeReceived(countryCode));
                } else {
                    Application.trace("Store.fetchCountryCode() ERROR: " + billingResult.getDebugMessage());
                    // Failures are not cached, so the next request tries the whole connection
                    // again.
                    mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
                }
            });
        } catch (Exception e) {
            Application.trace("Store.fetchCountryCode() ERROR: " + e.getMessage());
            mMainHandler.post(() -> nativeOnCountryCodeReceived(""));
        }
    }

    /**
     * Native receiver for the country code; an empty string means no code was obtained.
     */
    private native void nativeOnCountryCodeReceived(String countryCode);

}
