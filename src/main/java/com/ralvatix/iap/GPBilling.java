/*
 * Holds the current purchase in static fields and passes store work to GPGoogleIAP: initIAP
 * connects to the store with RALVATIX's context, and purchaseItem and subscribeItem start the same
 * purchase flow, differing only in the in-app or subscription item type.
 */
package com.ralvatix.iap;

import com.android.vending.billing.BillingStore;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class GPBilling {

	/* The current purchase, which GPPlatformAPI sends with verifyItem and logIAP */
	public static String purchaseToken 			= "";
	public static String purchaseReceipt 		= "";
	public static String purchaseTransactionID 	= "";
	public static String packageName 			= "";
	public static String productID 				= "";
	public static String productPrice 			= "";
	public static String productCurrency 		= "";

	public static void initIAP() {
		GPLog.pushLog("[GPBilling] initIAP");
		GPGoogleIAP.connect(RALVATIX.getContext());
	}

	public static void purchaseItem(String productID) {
		GPGoogleIAP.purchase(productID, BillingStore.ITEM_TYPE_INAPP);
	}

	public static void subscribeItem(String productID) {
		GPGoogleIAP.purchase(productID, BillingStore.ITEM_TYPE_SUBS);
	}
}
