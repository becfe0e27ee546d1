/*
 * Methods the dex-loaded implementation must provide for HasOffersManager to forward to. Every
 * method returns void, so the wrapper never gets a result back. The three typed setters each take
 * an int key that selects the value to set.
 */
package com.lorbeza.freemium.hasoffers;

public interface HasOffersManagerInteface
{
	public void init(String advertiserId, String conversionKey, boolean isExistingUser);

	public void trackAction(String eventName, String refId, double revenue, String currency);
	public void trackActionWithItems(String eventName, String refId, double revenue, String currency, String inAppPurchaseData, String inAppSignature);
	public void trackSession();
	public void setInt(int setter, int value);
	public void setBool(int setter, boolean value);
	public void setString(int setter, String value);
	public void setLocation(double latitude, double longitude, double altitude);
	
	public void setGoogleAdvertisingId(String advertisingId, boolean isLATEnabled);
	
	public void addMATEventItem(String itemName, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5);
}
