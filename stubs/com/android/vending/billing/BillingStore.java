/*
 * Stand-in for the app store's in-app billing (not the store's): a connection that knows a few
 * products with their price and currency, and gives the intent of the purchase screen,
 * PurchaseActivity. The store answers unpaid; only test code sets paid.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingStore {
	public static final String ITEM_TYPE_INAPP 	= "inapp";
	public static final String ITEM_TYPE_SUBS 	= "subs";

	/* The purchase screen's request and answer */
	public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
	public static final String EXTRA_ITEM_TYPE 	= "ITEM_TYPE";
	public static final String RESPONSE_CODE 	= "RESPONSE_CODE";
	public static final String RESPONSE_REASON 	= "RESPONSE_REASON";
	public static final String PURCHASE_DATA 	= "INAPP_PURCHASE_DATA";

	public static final int BILLING_OK 			= 0;
	public static final int USER_CANCELED 		= 1;
	public static final int ITEM_UNAVAILABLE 	= 4;

	/* Whether purchases are paid: false, unless test code sets it */
	public static boolean paid = false;

	private static final Map<String, String[]> PRODUCTS = new HashMap<>();
	static {
		PRODUCTS.put("gem_100", new String[] { "1.99", "USD" });
		PRODUCTS.put("gem_500", new String[] { "7.99", "USD" });
		PRODUCTS.put("vip_month", new String[] { "4.99", "USD" });
	}

	private final Context context;

	private BillingStore(Context context) {
		this.context = context;
	}

	public static BillingStore connect(Context context) {
		return new BillingStore(context.getApplicationContext());
	}

	/** Price and currency of a product, or null for one the store doesn't sell. */
	public String[] getProductDetails(String productId) {
		return PRODUCTS.get(productId);
	}

	public Intent getBuyIntent(String productId, String itemType) {
		return new Intent(context, PurchaseActivity.class)
				.putExtra(EXTRA_PRODUCT_ID, productId)
				.putExtra(EXTRA_ITEM_TYPE, itemType);
	}
}
