/*
 * Runs a store purchase in two steps that share GPBilling's fields: purchase records the product
 * and price details and opens the buy screen, and onActivityResult reads the store's answer. A
 * paid answer fills token, receipt, order and product from the purchase JSON and goes to
 * GPPlatformAPI.verifyItem; a cancelled or unpaid one goes to GPPlatformAPI.logIAP. Each path ends
 * in one didFinishedBilling call on the main listener.
 */
package com.ralvatix.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONException;
import org.json.JSONObject;

public class GPGoogleIAP {

	/* didFinishedBilling codes besides the store's own */
	public static final int BILLING_SUCCESS 		= BillingStore.BILLING_OK;
	/**
	 * Reported when the store isn't connected, when purchase data can't be parsed and when
	 * verification fails.
	 */
	public static final int BILLING_VERIFY_FAILED 	= -1;

	/**
	 * Null until connect runs from GPBilling.initIAP; purchase refuses to start before then.
	 */
	private static BillingStore store = null;

	static void connect(Context context) {
		store = BillingStore.connect(context);
	}

	/**
	 * Opens the store's purchase screen for REQUEST_PURCHASE_IAP; its answer comes back through
	 * RALVATIX.onActivityResult.
	 */
	static void purchase(String productID, String itemType) {
		Context context = RALVATIX.getContext();
		// The buy screen is started from the SDK's context, so that context has to be an Activity.
		if (store == null || !(context instanceof Activity)) {
			GPLog.pushLog("[GPGoogleIAP] purchase - the store is not connected.");
			RALVATIX.getMainListener().didFinishedBilling(BILLING_VERIFY_FAILED);
			return;
		}

		String[] details = store.getProductDetails(productID);
		GPBilling.productID = productID;
		GPBilling.packageName = context.getPackageName();
		// The first two entries of the details are taken as price and currency; without details
		// both are "".
		GPBilling.productPrice = (details != null) ? details[0] : "";
		GPBilling.productCurrency = (details != null) ? details[1] : "";
		// Clearing these means an earlier purchase's token, receipt and order ID can't carry over
		// into this one.
		GPBilling.purchaseToken = "";
		GPBilling.purchaseReceipt = "";
		GPBilling.purchaseTransactionID = "";

		GPLog.pushLog("[GPGoogleIAP] purchase - productID : " + productID + " type : " + itemType);
		((Activity) context).startActivityForResult(store.getBuyIntent(productID, itemType), RALVATIX.REQUEST_PURCHASE_IAP);
	}

	/**
	 * A paid purchase is verified by the platform; a cancelled or unpaid one is logged.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RALVATIX.REQUEST_PURCHASE_IAP)
			return false;

		// Missing data or a missing code counts as USER_CANCELED, so a screen closed without an
		// answer takes the logging branch.
		int responseCode = (data != null) ? data.getIntExtra(BillingStore.RESPONSE_CODE, BillingStore.USER_CANCELED) : BillingStore.USER_CANCELED;
		String purchaseData = (data != null) ? data.getStringExtra(BillingStore.PURCHASE_DATA) : null;

		// All three must hold: RESULT_OK with BILLING_OK but no PURCHASE_DATA is still logged, not
		// verified.
		if (resultCode == Activity.RESULT_OK && responseCode == BillingStore.BILLING_OK && purchaseData != null) {
			try {
				// The whole JSON is kept as the receipt; a missing key throws before verifyItem,
				// so no verification is sent for it.
				JSONObject purchase = new JSONObject(purchaseData);
				GPBilling.purchaseReceipt = purchaseData;
				GPBilling.purchaseToken = purchase.getString("purchaseToken");
				GPBilling.purchaseTransactionID = purchase.getString("orderId");
				GPBilling.packageName = purchase.getString("packageName");
				GPBilling.productID = purchase.getString("productId");
			} catch (JSONException e) {
				GPLog.pushLog("[GPGoogleIAP] purchase data : " + e);
				RALVATIX.getMainListener().didFinishedBilling(BILLING_VERIFY_FAILED);
				return true;
			}

			GPPlatformAPI.verifyItem(new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					RALVATIX.getMainListener().didFinishedBilling(BILLING_SUCCESS);
				}

				@Override
				public void didFailed() {
					RALVATIX.getMainListener().didFinishedBilling(BILLING_VERIFY_FAILED);
				}
			});

		} else {
			String reason = (data != null) ? data.getStringExtra(BillingStore.RESPONSE_REASON) : null;

			// Without a reason extra the log says "cancelled"; the listener gets the store's own
			// code whether logging succeeds or fails.
			GPPlatformAPI.logIAP(String.valueOf(responseCode), (reason != null) ? reason : "cancelled", new RALVATIX.GPCommonListener() {
				@Override
				public void didSuccessed() {
					RALVATIX.getMainListener().didFinishedBilling(responseCode);
				}

				@Override
				public void didFailed() {
					RALVATIX.getMainListener().didFinishedBilling(responseCode);
				}
			});
		}
		return true;
	}
}
