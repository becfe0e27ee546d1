package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Play Billing stand-in: a product's details, read from the store's JSON for it. */
public class ProductDetails
{
    private final String m_json;
    private final JSONObject m_data;

    ProductDetails(String json) throws JSONException
    {
        m_json = json;
        m_data = new JSONObject(json);
    }

    /**
     * Play Billing's ProductDetails also has getName, which this stub lacks, so a caller here can
     * read only the title.
     */
    public String getProductId() { return m_data.optString("productId"); }
    public String getProductType() { return m_data.optString("type"); }
    public String getTitle() { return m_data.optString("title"); }
    public String getDescription() { return m_data.optString("description"); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        JSONObject offer = m_data.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        JSONArray offers = m_data.optJSONArray("subscriptionOfferDetails");
        if (offers == null)
            return null;
        List<SubscriptionOfferDetails> list = new ArrayList<SubscriptionOfferDetails>();
        for (int i = 0; i < offers.length(); i++)
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        return list;
    }

    @Override
    public String toString()
    {
        return "ProductDetails{jsonString='" + m_json + "', parsedJson=" + m_data + "}";
    }

    public static class OneTimePurchaseOfferDetails
    {
        private final JSONObject m_data;

        OneTimePurchaseOfferDetails(JSONObject data) { m_data = data; }

        public long getPriceAmountMicros() { return m_data.optLong("priceAmountMicros"); }
        public String getFormattedPrice() { return m_data.optString("formattedPrice"); }
        public String getPriceCurrencyCode() { return m_data.optString("priceCurrencyCode"); }
    }

    /**
     * Play Billing's offer also has getOfferTags, which this stub lacks.
     */
    public static class SubscriptionOfferDetails
    {
        private final JSONObject m_data;

        SubscriptionOfferDetails(JSONObject data) { m_data = data; }

        public String getBasePlanId() { return m_data.optString("basePlanId"); }
        public String getOfferId() { return m_data.optString("offerId", null); }
        public String getOfferToken() { return m_data.optString("offerIdToken"); }
        public PricingPhases getPricingPhases() { return new PricingPhases(m_data.optJSONArray("pricingPhases")); }
    }

    public static class PricingPhases
    {
        private final List<PricingPhase> m_list = new ArrayList<PricingPhase>();

        PricingPhases(JSONArray phases)
        {
            for (int i = 0; phases != null && i < phases.length(); i++)
                m_list.add(new PricingPhase(phases.optJSONObject(i)));
        }

        public List<PricingPhase> getPricingPhaseList() { return m_list; }
    }

    public static class PricingPhase
    {
        private final JSONObject m_data;

        PricingPhase(JSONObject data) { m_data = data; }

        public int getRecurrenceMode() { return m_data.optInt("recurrenceMode"); }
        public String getBillingPeriod() { return m_data.optString("billingPeriod"); }
        public int getBillingCycleCount() { return m_data.optInt("billingCycleCount"); }
        public long getPriceAmountMicros() { return m_data.optLong("priceAmountMicros"); }
        public String getFormattedPrice() { return m_data.optString("formattedPrice"); }
        public String getPriceCurrencyCode() { return m_data.optString("priceCurrencyCode"); }
    }
}
