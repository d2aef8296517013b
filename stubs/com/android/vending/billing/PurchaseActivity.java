/*
 * Stand-in for the app store's purchase screen (not the store's): answers at once. Unpaid, it
 * cancels with USER_CANCELED and a reason; paid, it answers the purchase's data (order id, package,
 * product, type, time, token); an unknown product is ITEM_UNAVAILABLE.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String productId = getIntent().getStringExtra(BillingStore.EXTRA_PRODUCT_ID);
		Intent answer = new Intent();

		if (BillingStore.connect(this).getProductDetails(productId) == null) {
			answer.putExtra(BillingStore.RESPONSE_CODE, BillingStore.ITEM_UNAVAILABLE);
			answer.putExtra(BillingStore.RESPONSE_REASON, "item unavailable");
			setResult(RESULT_CANCELED, answer);

		} else if (!BillingStore.paid) {
			answer.putExtra(BillingStore.RESPONSE_CODE, BillingStore.USER_CANCELED);
			answer.putExtra(BillingStore.RESPONSE_REASON, "payment not completed");
			setResult(RESULT_CANCELED, answer);

		} else {
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("orderId", "GPA." + UUID.randomUUID());
				purchase.put("packageName", getPackageName());
				purchase.put("productId", productId);
				purchase.put("type", getIntent().getStringExtra(BillingStore.EXTRA_ITEM_TYPE));
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseToken", UUID.randomUUID().toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer.putExtra(BillingStore.RESPONSE_CODE, BillingStore.BILLING_OK);
			answer.putExtra(BillingStore.PURCHASE_DATA, purchase.toString());
			setResult(RESULT_OK, answer);
		}
		finish();
	}
}
