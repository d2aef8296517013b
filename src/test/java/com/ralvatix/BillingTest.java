/*
 * Checks in-app purchases against the server's request log. An unpaid purchase is logged with the
 * store's response code, and a paid one is verified with its receipt fields. A receipt delivered a
 * second time is refused, and a subscription asks the store for item type subs.
 */
package com.ralvatix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends GameTestBase {

	@Test
	public void unpaidPurchaseIsLoggedWithTheStoresCode() throws Exception {
		loginGuest();
		RALVATIX.PurchaseItem("gem_100");
		// The store screen answers unpaid, because startGame resets BillingStore.paid to false.
		answerForResult();
		awaitCallback("didFinishedBilling 1");

		JSONObject log = server.received("/Pay/logIAPCancel.aspx");
		assertEquals("1", log.getString("pResponse"));
		assertEquals("payment not completed", log.getString("pReason"));
		assertEquals(RALVATIX.getUser().platformUID, log.getString("pUserKey"));
		assertEquals("gem_100", log.getString("pProductId"));
	}

	@Test
	public void paidPurchaseIsVerifiedOnceOnly() throws Exception {
		loginGuest();
		BillingStore.paid = true;
		RALVATIX.PurchaseItem("gem_500");
		answerForResult();
		awaitCallback("didFinishedBilling 0");

		// purchaseReceipt is the JSON receipt kept from the last purchase. Its orderId and
		// purchaseToken must match what chkReceipt.aspx received.
		JSONObject receipt = new JSONObject(GPBilling.purchaseReceipt);
		JSONObject verify = server.received("/Pay/chkReceipt.aspx");
		assertEquals(RALVATIX.getUser().platformUID, verify.getString("pUserKey"));
		assertEquals(receipt.getString("orderId"), verify.getString("pTx_Id"));
		assertEquals(receipt.getString("purchaseToken"), verify.getString("pPurchaseToken"));
		assertEquals("gem_500", verify.getString("pProductId"));
		assertEquals("7.99", verify.getString("pAmount"));
		assertEquals("USD", verify.getString("pCurrency"));

		// Feeding the same receipt back through onActivityResult must give -1 instead of verifying
		// it again.
		RALVATIX.onActivityResult(RALVATIX.REQUEST_PURCHASE_IAP, Activity.RESULT_OK, new Intent()
				.putExtra(BillingStore.RESPONSE_CODE, BillingStore.BILLING_OK)
				.putExtra(BillingStore.PURCHASE_DATA, receipt.toString()));
		awaitCallback("didFinishedBilling -1");
	}

	@Test
	public void subscriptionAsksForASubsItem() throws Exception {
		RALVATIX.SubscribeItem("vip_month");
		assertEquals("subs", answerForResult().getStringExtra(BillingStore.EXTRA_ITEM_TYPE));
	}

	@Test
	public void purchaseScreenClosedWithoutAnswerIsLoggedAsCancelled() throws Exception {
		// A cancelled result with no data intent is logged with reason "cancelled" and callback
		// code 1, and no login is needed first.
		RALVATIX.onActivityResult(RALVATIX.REQUEST_PURCHASE_IAP, Activity.RESULT_CANCELED, null);
		awaitCallback("didFinishedBilling 1");
		assertEquals("cancelled", server.received("/Pay/logIAPCancel.aspx").getString("pReason"));
	}
}
