/*
 * Sends the SDK's account, purchase, promotion and push requests to the platform server, each as a
 * JSON body POSTed asynchronously through GPNetwork. Each public method reads shared state from
 * RALVATIX (base URL, game key, user, device) and, for purchases, from GPBilling's static fields.
 * It adds most string fields to the body only when they are non-empty, logs the request through
 * GPLog, and reports back to the caller's listener from the network callback. Methods that check a
 * status count the reply's "code" string parsing to 200 as success. login sets the platformUID and
 * gameToken that later bodies send as pUserKey and pLinkToken, so calls made before it omit those
 * fields.
 */
package com.ralvatix.interfaces;

import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.support.GPSupport;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPPlatformAPI {

	private static String TAG = "GPPlatformAPI";
	private static GPPlatformAPI instance = null;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
	 * Every request method is static, so none of them needs this instance.
	 */
	public static synchronized GPPlatformAPI getInstance() {
		if (instance == null)
			instance = new GPPlatformAPI();
		return instance;
	}

	/**
	 * Builds the login body from the refreshed device and the current user, POSTs it, and on a 200
	 * code stores the server's user key, link token and push flags on that same shared GPUser
	 * object. Returns without calling the listener or GPManager when the user or the device is
	 * null.
	 */
	public static void login(final RALVATIX.GPCommonListener listener) {

		String url = String.format("%s%s%s", RALVATIX.getPlatformBaseUrl(), "/v1", "/login.aspx?");

		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject json = new JSONObject();
		try {
			// The device is refreshed from the context before its fields are read below. gameID
			// and isAgreedNightPush are copied onto the user here, so the user.copy() taken on
			// success carries them.
			device.setDevice(RALVATIX.getContext());
			user.gameID = RALVATIX.getGameKey();
			user.isAgreedNightPush = GPSupport.isAgreedNightPush;

			// Every field read with length() in this block must be non-null: a
			// NullPointerException is not caught by the JSONException handler.
			json.put("pOS", "2");

			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			// pMarket is "2" when isGoogleStore() is true and "3" otherwise; verifyItem and logIAP
			// use the same mapping.
			if (RALVATIX.isGoogleStore())
				json.put("pMarket", "2");
			else
				json.put("pMarket", "3");
			json.put("pGP_Ver", RALVATIX.getSdkVersion());
			if (user.uid.length() > 0)
				json.put("pUserId", user.uid);
			if (user.email.length() > 0)
				json.put("pEmail", user.email);
			if (device.mobileID.length() > 0)
				json.put("pDeviceId", device.mobileID);
			if (user.provider.length() > 0)
				json.put("pIDP", user.provider);
			if (device.osVersion.length() > 0)
				json.put("pOS_Ver", device.osVersion);
			if (device.locale.length() > 0)
				json.put("pLanguage", device.locale);
			if (device.country.length() > 0)
				json.put("pCountry", device.country);
			if (device.carrierName.length() > 0)
				json.put("pCarrier", device.carrierName);
			if (user.pushToken.length() > 0)
				json.put("pPushKey", user.pushToken);
			if (device.mobileModel.length() > 0)
				json.put("pDeviceType", device.mobileModel);
			String versionName = GPUtil.getVersionName(RALVATIX.getContext());
			// pGMT is always sent, while pGame_Ver is sent only when the version name is
			// non-empty.
			json.put("pGMT", GPUtil.getCurrentGMTRegion());
			if (versionName.length() > 0)
				json.put("pGame_Ver", versionName);

			// isCheckLinked takes precedence: when it is set, only pCheckAcc is added and the link
			// fields are skipped, even if isLoginLink is also true.
			if (RALVATIX.isCheckLinked) {
				json.put("pCheckAcc", "1");
			} else {
				if (RALVATIX.isLoginLink) {
					json.put("pIsLink", "1");
					// pCurrUserKey carries cachedPlatformUID, the first user key this user object
					// received (see the success branch below).
					if (user.cachedPlatformUID.length() > 0)
						json.put("pCurrUserKey", user.cachedPlatformUID);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didFailed();
		}

		// Request login api
		GPLog.pushLog("[login] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[login] result : " + result + " response : " + response);

				try {
					// A body that is not a JSON object, or that lacks any key read below, throws
					// JSONException and takes the catch branch. "code" must hold a numeric string,
					// because a NumberFormatException from parseInt is not caught there.
					JSONObject json = new JSONObject(result);
					if (json != null) {
						int code = Integer.parseInt(json.getString("code"));
						if (code == HttpStatus.SC_OK) {
							user.platformUID = json.getString("userkey");
							user.gameToken = json.getString("linktoken");
							// Only "0" and "false" give false; any other string, such as "1" or
							// "true", gives true. The same rule applies to isnightpush on the next
							// line.
							user.isAgreedPush = (json.getString("isnoticepush").equals("0") || json.getString("isnoticepush").equals("false")) ? false : true;
							user.isAgreedNightPush = (json.getString("isnightpush").equals("0") || json.getString("isnightpush").equals("false")) ? false : true;
							// isLinked is true exactly when the returned userkey is non-empty.
							user.isLinked = ((user.platformUID.length() > 0) ? true : false);
							// The cache is filled only while it is empty, so it keeps the first
							// key. Example: cached "A" and a new userkey "B" leave the cache at
							// "A", and the next link login sends pCurrUserKey "A".
							if (user.cachedPlatformUID.length() <= 0)
								user.cachedPlatformUID = user.platformUID;
							// The snapshot is taken only on ordinary logins, so a link check does
							// not overwrite the state saved before it.
							if (RALVATIX.isCheckLinked == false) {
								RALVATIX.userInfoBefore = user.copy();
								GPLog.pushLog("[login] User(Before) : " + RALVATIX.userInfoBefore.toString());
							}
							if (listener != null)
								listener.didSuccessed();
							GPLog.pushLog("[login] successed - platformUID " + user.platformUID);
						} else if (listener != null) {
							listener.didFailed();
						}
					}
					// The login event fires with the raw result whenever the body parses, even
					// when the code is not 200; the listener then gets didFailed.
					GPManager.executeLoginEvent(result);
				} catch (JSONException e) {
					GPLog.pushLog("[login] exception : " + e);
					if (listener != null)
						listener.didFailed();
					// GPManager gets an empty string on a parse failure, here and on network
					// failure below, so it receives one login event for every outcome.
					GPManager.executeLoginEvent("");
					e.printStackTrace();
				}
			}

			@Override
			public void didFailed(String error) {
				if (listener != null)
					listener.didFailed();
				GPManager.executeLoginEvent("");

				GPLog.pushLog("[login] error : " + error);
			}
		});
	}

	/**
	 * Sends the current user key and link token. On a 200 code it clears the user's token, profile
	 * and platform type, then notifies the caller, the account screen and the main listener.
	 * Unlike login, a missing device only drops pDeviceId and does not stop the request.
	 */
	public static void logout(final RALVATIX.GPCommonListener listener) {

		String url = String.format("%s%s%s", RALVATIX.getPlatformBaseUrl(), "/v1", "/logout.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		// Request parameter
		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				json.put("pUserKey", user.platformUID);
			if (user.gameToken.length() > 0)
				json.put("pLinkToken", user.gameToken);
			json.put("pGP_Ver", RALVATIX.getSdkVersion());
			String versionName = GPUtil.getVersionName(RALVATIX.getContext());
			if (versionName.length() > 0)
				json.put("pGame_Ver", versionName);
			GPDevice device = RALVATIX.getDevice();
			if (device != null) {
				if (device.mobileID.length() > 0)
					json.put("pDeviceId", device.mobileID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Request logout api
		GPLog.pushLog("[logout] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[logout] result : " + result + " response : " + response);

				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						int code = Integer.parseInt(json.getString("code"));
						if (code == HttpStatus.SC_OK) {
							// The user is fetched again when the reply arrives. If none exists
							// then, neither the caller's listener nor the main listener is called.
							final GPUser user = RALVATIX.getUser();
							if (user != null) {
								user.updateToken("");
								user.clearUserProfile();
								// -1 is written both to RALVATIX and to the cache key
								// "platformtype", so the in-memory value and the cached one agree
								// after logout.
								RALVATIX.setPlatformType(-1);
								GPUtil.setCacheDataInt("platformtype", -1);
								GPLog.pushLog("[logout] successed");
								if (listener != null)
									listener.didSuccessed();
								// The account screen is refreshed only while
								// isShowAccountInfoActivity is set.
								if (RALVATIX.isShowAccountInfoActivity)
									AccountInfoActivity.updateControls();
								// getMainListener() is used without a null check here and in the
								// failure branches, so it must return a listener whenever a logout
								// is in flight.
								RALVATIX.getMainListener().didFinishedLogout();
							}
						} else {
							if (listener != null)
								listener.didFailed();
							RALVATIX.getMainListener().didFailedLogout();
						}
					}
				} catch (JSONException e) {
					GPLog.pushLog("[logout] exception : " + e);
					e.printStackTrace();
					if (listener != null)
						listener.didFailed();
					RALVATIX.getMainListener().didFailedLogout();
				}
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[logout] error : " + error);
				if (listener != null)
					listener.didFailed();
				RALVATIX.getMainListener().didFailedLogout();
			}
		});
	}

	/**
	 * Sends the purchase data that GPBilling holds in static fields, so billing must fill them
	 * before this call. Success depends only on the 200 code, and no user state changes. Returns
	 * without a callback when the user or device is null.
	 */
	public static void verifyItem(final RALVATIX.GPCommonListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/Pay/chkReceipt.aspx?");
		GPUser user = RALVATIX.getUser();
		if (user == null)
			return;
		GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject jsonParams = new JSONObject();

		try {
			if (RALVATIX.getGameKey().length() > 0)
				jsonParams.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				jsonParams.put("pUserKey", user.platformUID);
			if (user.gameToken.length() > 0)
				jsonParams.put("pLinkToken", user.gameToken);
			jsonParams.put("pMarket", (RALVATIX.isGoogleStore()) ? "2" : "3");
			if (GPBilling.purchaseToken.length() > 0)
				jsonParams.put("pPurchaseToken", GPBilling.purchaseToken);
			if (GPBilling.purchaseReceipt.length() > 0)
				jsonParams.put("pReceipt", GPBilling.purchaseReceipt);
			if (GPBilling.packageName.length() > 0)
				jsonParams.put("pPackageName", GPBilling.packageName);
			if (GPBilling.productID.length() > 0)
				jsonParams.put("pProductId", GPBilling.productID);
			if (GPBilling.productPrice.length() > 0)
				jsonParams.put("pAmount", GPBilling.productPrice);
			if (GPBilling.productCurrency.length() > 0)
				jsonParams.put("pCurrency", GPBilling.productCurrency);
			if (GPBilling.purchaseTransactionID.length() > 0)
				jsonParams.put("pTx_Id", GPBilling.purchaseTransactionID);
			// pApp_Id is sent only when isGoogleStore() is false and getOnestoreID() is non-empty.
			if (!RALVATIX.isGoogleStore() && RALVATIX.getOnestoreID().length() > 0)
				jsonParams.put("pApp_Id", RALVATIX.getOnestoreID());
			if (device.mobileID.length() > 0)
				jsonParams.put("pDeviceId", device.mobileID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Request receipt check api
		GPLog.pushLog("[verifyItem] url : " + url + " body : " + jsonParams.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParams.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[verifyItem] result : " + result + " response : " + response);

				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						int code = Integer.parseInt(json.getString("code"));
						if (code == HttpStatus.SC_OK) {
							if (listener != null)
								listener.didSuccessed();
						} else {
							if (listener != null)
								listener.didFailed();
						}
					}
				} catch (JSONException e) {
					GPLog.pushLog("[verifyItem] exception : " + e);
					e.printStackTrace();
					if (listener != null)
						listener.didFailed();
				}
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[verifyItem] error : " + error);
				if (listener != null)
					listener.didFailed();
			}
		}); 
	}

	/**
	 * Reports a purchase that did not complete, passing the caller's code and message as pResponse
	 * and pReason. Both must be non-null, since length() is called on them. Returns without a
	 * callback when the user or device is null.
	 */
	public static void logIAP(final String code, final String message, final RALVATIX.GPCommonListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/Pay/logIAPCancel.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject jsonParams = new JSONObject();

		try {
			if (RALVATIX.getGameKey().length() > 0)
				jsonParams.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				jsonParams.put("pUserKey", user.platformUID);
			if (user.gameToken.length() > 0)
				jsonParams.put("pLinkToken", user.gameToken);
			jsonParams.put("pMarket", (RALVATIX.isGoogleStore()) ? "2" : "3");
			if (GPBilling.packageName.length() > 0)
				jsonParams.put("pPackageName", GPBilling.packageName);
			if (GPBilling.productID.length() > 0)
				jsonParams.put("pProductId", GPBilling.productID);
			if (GPBilling.productPrice.length() > 0)
				jsonParams.put("pAmount", GPBilling.productPrice);
			if (GPBilling.productCurrency.length() > 0)
				jsonParams.put("pCurrency", GPBilling.productCurrency);
			if (code.length() > 0)
				jsonParams.put("pResponse", code);
			if (message.length() > 0)
				jsonParams.put("pReason", message);
			if (device.mobileID.length() > 0)
				jsonParams.put("pDeviceId", device.mobileID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Request IAP cancel log api
		GPLog.pushLog("[logIAP] url : " + url + " body : " + jsonParams.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParams.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[logIAP] result : " + result + " response : " + response);

				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// This int code shadows the String parameter of the same name, so the
						// parameter cannot be reached inside this callback.
						int code = Integer.parseInt(json.getString("code"));
						if (code == HttpStatus.SC_OK) {
							if (listener != null)
								listener.didSuccessed();
						} else {
							if (listener != null)
								listener.didFailed();
						}
					}
				} catch (JSONException e) {
					GPLog.pushLog("[logIAP] exception : " + e);
					e.printStackTrace();
					if (listener != null)
						listener.didFailed();
				}
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[logIAP] error : " + error);
				if (listener != null)
					listener.didFailed();
			}
		});
	}

	/**
	 * The reply is a JSON array of linked providers, not an object with a code, so no status is
	 * checked. Any array that parses counts as success. Returns without a callback when the user
	 * is null.
	 */
	public static void GetAccountLinkStatus(final RALVATIX.GPCommonListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/data/auth/authState.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				json.put("pUserKey", user.platformUID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// authState api
		GPLog.pushLog("[getAccountStatus] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[getAccountStatus] result : " + result + " response : " + response);

				try {
					// The array is parsed before the fields are cleared, so an unparsable reply
					// keeps the old link values. An element that fails later leaves the fields
					// partly rebuilt.
					JSONArray jsonArray = new JSONArray(result);
					// All six fields are cleared first, so a provider missing from the reply ends
					// up empty instead of keeping a stale ID.
					user.facebookID = "";
					user.googlePlusID = "";
					user.googlePlayID = "";
					user.facebookEmail = "";
					user.googlePlusEmail = "";
					user.googlePlayEmail = "";
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String idp = json.getString("cIdp");
						String userID = json.getString("cUserId");
						String email = "";
						// isNull is true both for a missing cEmail and for a JSON null, and in
						// both cases email stays "". cIdp and cUserId are required, and a missing
						// one throws.
						if (!json.isNull("cEmail"))
							email = json.getString("cEmail");
						if (idp.length() > 0 && userID.length() > 0) {
							// idp "3" fills the facebook fields, "5" the googlePlus fields and "4"
							// the googlePlay fields, and any other value is ignored. A later entry
							// with the same idp overwrites the ID, and an empty email leaves the
							// cleared "".
							if (idp.equals("3")) {
								user.facebookID = userID;
								if (email.length() > 0)
									user.facebookEmail = email;
							} else if (idp.equals("5")) {
								user.googlePlusID = userID;
								if (email.length() > 0)
									user.googlePlusEmail = email;
							} else if (idp.equals("4")) {
								user.googlePlayID = userID;
								if (email.length() > 0)
									user.googlePlayEmail = email;
							}
							GPLog.pushLog("[getAccountStatus] idp : " + idp + " userID : " + userID + " email : " + email);
						}
					}
					// The main listener is told before the caller's listener, and only when the
					// whole array was read without an exception.
					RALVATIX.getMainListener().didFinishedGetAccountLinkStatus();
					if (listener != null)
						listener.didSuccessed();
				} catch (JSONException e) {
					GPLog.pushLog("[GetAccountLinkStatus] exception : " + e);
					e.printStackTrace();
					if (listener != null)
						listener.didFailed();
				}
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[GetAccountLinkStatus] error : " + error);
				if (listener != null)
					listener.didFailed();
			}
		});
	}

	/**
	 * Passes the raw reply and the banner name back without parsing them. On failure both
	 * arguments are "", so callers tell failure by an empty result. Returns without a callback
	 * when the user or device is null.
	 */
	public static void requestBanner(final String name, final RALVATIX.GPCommonResopnseMessageListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/Promotion/Info.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				json.put("pUserKey", user.platformUID);
			if (user.gameToken.length() > 0)
				json.put("pLinkToken", user.gameToken);
			if (user.provider.length() > 0)
				json.put("pIDP", user.provider);
			// pCode is always put. With org.json, putting a null name removes the key instead of
			// sending a null.
			json.put("pCode", name);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didReceivedResponse("", "");
		}

		// Request requestBanner api
		GPLog.pushLog("[requestBanner] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[requestBanner] result : " + result + " response : " + response);
				if (listener != null)
					listener.didReceivedResponse(result, name);
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[requestBanner] error : " + error);
				if (listener != null)
					listener.didReceivedResponse("", "");
			}
		});
	}

	/**
	 * Returns without a callback when the user or device is null or bannerID is null or empty, so
	 * the bannerID length check further down always passes. The raw reply is handed back, or "" on
	 * failure.
	 */
	public static void sendBannerAction(final int action, final String bannerID, final RALVATIX.GPCommonResopnseListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/Promotion/Action.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		if (bannerID == null || bannerID.length() <= 0)
			return;

		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				json.put("pUserKey", user.platformUID);
			if (user.gameToken.length() > 0)
				json.put("pLinkToken", user.gameToken);
			if (user.provider.length() > 0)
				json.put("pIDP", user.provider);
			if (bannerID.length() > 0)
				json.put("pPMIdx", bannerID);
			// action is put as an int, so pStage is serialized as a JSON number, unlike the string
			// fields.
			json.put("pStage", action);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didReceivedResponse("");
		}

		// Request sendAction for banner api
		GPLog.pushLog("[sendBannerAction] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[sendBannerAction] result : " + result + " response : " + response);
				if (listener != null)
					listener.didReceivedResponse(result);
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[sendBannerAction] error : " + error);
				if (listener != null)
					listener.didReceivedResponse("");
			}
		});
	}

	/**
	 * Sends the terms agreement with pIsNightPush as a JSON boolean. Returns without a callback
	 * when the user or device is null.
	 */
	public static void agreeTerms(final boolean isNightPush, final RALVATIX.GPCommonResopnseListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/agreement.aspx");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (user.platformUID.length() > 0)
				json.put("pUserKey", user.platformUID);
			if (user.provider.length() > 0)
				json.put("pIDP", user.provider);
			if (device.mobileID.length() > 0)
				json.put("pDeviceId", device.mobileID);
			if (user.pushToken.length() > 0)
				json.put("pPushKey", user.pushToken);
			json.put("pIsNightPush", isNightPush);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didReceivedResponse("");
		}

		// Request agreeTerms api
		GPLog.pushLog("[agreeTerms] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {
				GPLog.pushLog("[agreeTerms] result : " + result + " response : " + response);
				// The night-push flag is stored on any HTTP reply, without reading its content. A
				// network failure leaves it unchanged.
				user.isAgreedNightPush = isNightPush;
				if (listener != null)
					listener.didReceivedResponse(result);
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[agreeTerms] error : " + error);
				if (listener != null)
					listener.didReceivedResponse("");
			}
		});
	}

	/**
	 * Needs no user or device. When pushIdx is null or empty, the body is the empty object "{}"
	 * and is still sent.
	 */
	public static void openPushNotification(final String pushIdx, final RALVATIX.GPCommonResopnseListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/data/push/openPush.aspx?");

		JSONObject json = new JSONObject();
		try {
			if (pushIdx != null && pushIdx.length() > 0)
				json.put("pPushIdx", pushIdx);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didReceivedResponse("");
		}

		// Request openPush api
		GPLog.pushLog("[openPushNotification] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {
				GPLog.pushLog("[openPushNotification] result : " + result + " response : " + response);
				if (listener != null)
					listener.didReceivedResponse(result);
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[openPushNotification] error : " + error);
				if (listener != null)
					listener.didReceivedResponse("");
			}
		});
	}

	/**
	 * Records the push agreement. Returns without a callback when the user or device is null.
	 * isAgree goes out as a JSON boolean.
	 */
	public static void agreePushNotification(final boolean isAgree, final RALVATIX.GPCommonResopnseListener listener) {

		String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/data/push/pushAgree.aspx?");
		final GPUser user = RALVATIX.getUser();
		if (user == null)
			return;

		final GPDevice device = RALVATIX.getDevice();
		if (device == null)
			return;

		JSONObject json = new JSONObject();
		try {
			if (RALVATIX.getGameKey().length() > 0)
				json.put("pGameIdx", RALVATIX.getGameKey());
			if (device.mobileID.length() > 0)
				json.put("pDeviceId", device.mobileID);
			if (user.pushToken.length() > 0)
				json.put("pPushKey", user.pushToken);
			json.put("pIsAgree", isAgree);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null)
				listener.didReceivedResponse("");
		}

		// Request agreePushNotification api
		GPLog.pushLog("[agreePushNotification] url : " + url + " body : " + json.toString());
		GPNetwork.sendAsyncRequestJSON(url, "POST", json.toString(), new GPNetwork.GPNetworkListener() {
			@Override
			public void didFinished(HttpResponse response, String result) {

				GPLog.pushLog("[agreePushNotification] result : " + result + " response : " + response);
				// The flag is set on any reply, whatever the server returned.
				user.isAgreedPush = isAgree;
				if (listener != null)
					listener.didReceivedResponse(result);
				// didFinishedAgreedPush fires on both a reply and a failure, so it signals that
				// the request ended, not that it succeeded.
				RALVATIX.getMainListener().didFinishedAgreedPush();
			}

			@Override
			public void didFailed(String error) {
				GPLog.pushLog("[agreeTerms] error : " + error);
				if (listener != null)
					listener.didReceivedResponse("");
				RALVATIX.getMainListener().didFinishedAgreedPush();
			}
		});
	}

	private static void clearCachePlatformInfo() {
	}
}
