/*
 * Plain public-field record describing one store product, holding its price both as a number and
 * as formatted text, along with its billing type and offer details.
 */
package com.lorbeza.framework.store;

public class Product
{
	public enum BillingType
	{
		MANAGED,
		UNMANAGED,
		SUBSCRIPTION;
	};

	public String m_name;
	public String m_description;
	public String m_uid;
	public double m_cost;
	public String m_formattedCost;
	public String m_productUrl;
	public String m_currencyCode;
	public String m_jsonSkuDetails;
	public BillingType m_billingType;
	public IntroductoryOfferInfos m_introductoryOfferInfos;
}
