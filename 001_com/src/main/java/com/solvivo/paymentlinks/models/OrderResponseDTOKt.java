/*
 * Field-name constants for order data, plus a converter from ProductDTO lists to Product lists.
 */
package com.solvivo.paymentlinks.models;

import collections.CollectionHelpers;
import collections.EmptyListHolder;
import collections.ListHelpers;

import java.util.ArrayList;
import java.util.List;

public final class OrderResponseDTOKt {
	/**
	 * Keys for the order's fields as plain strings, for example totalSum with totalSumCurrency for
	 * the amount and its currency.
	 */
	public static final String BUNDLE_NAME = "bundleName";
	public static final String BUNDLE_ID = "bundleId";
	public static final String PAYMENT_METHOD = "paymentMethodName";
	public static final String SUM_CURRENCY = "totalSumCurrency";
	public static final String SUM = "totalSum";
	public static final String DATE = "date";
	public static final String PURCHASE_ID = "purchaseId";
	public static final String ORDER_ID = "orderId";
	public static final String REASON = "reason";
	public static final String USER_COUNTRY = "userCountry";
	public static final String USER_ID = "userId";
	public static final String PRODUCTS = "products";
	public static final String NAME = "name";
	public static final String AMOUNT = "amount";
	public static final String SKU = "sku";
	public static final String BUNDLE_SKU = "bundleSKU";
	public static final String SESSION_ID = "sessionId";

	/**
	 * A null input returns EmptyListHolder.INSTANCE instead of null. Otherwise each DTO in the
	 * list returned by ListHelpers.toArrayList becomes one Product, keeping the same order, so
	 * three DTOs give a list of three Products.
	 */
	public static final List<Product> toModelMap(List<ProductDTO> orders) {
		if (orders != null) {
			List<ProductDTO> dtoList = ListHelpers.toArrayList(orders);
			// The starting capacity comes from CollectionHelpers.sizeOrDefault, with 10 passed as
			// the default.
			ArrayList<Product> result = new ArrayList<>(
					CollectionHelpers.sizeOrDefault(dtoList, 10)
			);

			for (final var dto : dtoList) {
				//noinspection UseBulkOperation
				result.add(new Product(dto));
			}

			return result;
		}

		return EmptyListHolder.INSTANCE;
	}
}
