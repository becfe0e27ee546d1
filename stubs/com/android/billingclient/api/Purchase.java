package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Play Billing stand-in: a purchase, read from its signed JSON. */
public class Purchase
{
    public @interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String m_json;
    private final String m_signature;
    private final JSONObject m_data;

    public Purchase(String json, String signature) throws JSONException
    {
        m_json = json;
        m_signature = signature;
        m_data = new JSONObject(json);
    }

    public String getOriginalJson() { return m_json; }
    public String getSignature() { return m_signature; }
    /**
     * Gives the raw JSON value; Play Billing maps it onto PurchaseState instead.
     */
    public int getPurchaseState() { return m_data.optInt("purchaseState"); }
    public String getPurchaseToken() { return m_data.optString("purchaseToken"); }
    public String getOrderId() { return m_data.optString("orderId"); }
    public boolean isAcknowledged() { return m_data.optBoolean("acknowledged"); }

    public List<String> getProducts()
    {
        List<String> products = new ArrayList<String>();
        // Unlike Play Billing, a lone productId field is not read.
        JSONArray ids = m_data.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++)
            products.add(ids.optString(i));
        return products;
    }

    public List<String> getSkus()
    {
        return getProducts();
    }

    @Override
    public String toString()
    {
        return "Purchase. Json: " + m_json;
    }
}
