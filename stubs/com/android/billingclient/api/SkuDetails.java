package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Play Billing stand-in: a sku's details, read from the store's JSON for it. */
public class SkuDetails
{
    private final String m_json;
    private final JSONObject m_data;

    public SkuDetails(String json) throws JSONException
    {
        m_json = json;
        // Unlike Play Billing, a missing or empty productId is not rejected.
        m_data = new JSONObject(json);
    }

    public String getOriginalJson() { return m_json; }
    public String getSku() { return m_data.optString("productId"); }
    public String getType() { return m_data.optString("type"); }
    public String getTitle() { return m_data.optString("title"); }
    public String getDescription() { return m_data.optString("description"); }
    public String getPrice() { return m_data.optString("price"); }
    public long getPriceAmountMicros() { return m_data.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return m_data.optString("price_currency_code"); }
    public String getSubscriptionPeriod() { return m_data.optString("subscriptionPeriod"); }
    public String getFreeTrialPeriod() { return m_data.optString("freeTrialPeriod"); }
    public String getIntroductoryPrice() { return m_data.optString("introductoryPrice"); }
    public long getIntroductoryPriceAmountMicros() { return m_data.optLong("introductoryPriceAmountMicros"); }
    public String getIntroductoryPricePeriod() { return m_data.optString("introductoryPricePeriod"); }
    public int getIntroductoryPriceCycles() { return m_data.optInt("introductoryPriceCycles"); }
}
