package com.ralvatix.interfaces;

import android.app.Activity;
import android.content.Context;

import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.promotion.GPPromotion;
import com.ralvatix.support.GPSupport;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GPManager {

	/* The platform type of the login in progress */
	private static int loginPlatformType = -1;

	/**
	 * Starts a login: Guest 1000, Facebook 0, Google Plus 1, Google Play 1001. Returns 0 when it
	 * started, -1 when it can't (no user yet, an unknown type, or a sign-in without an activity).
	 */
	public static int login(int platformType) {
		Context context = RALVATIX.getContext();
		GPLog.pushLog("[GPManager] login - platformType : " + platformType);

		if (context == null || RALVATIX.getUser() == null)
			return -1;

		if (platformType == 1000) {
			GPDevice device = RALVATIX.getDevice();
			device.setDevice(context);
			loginPlatform(platformType, "1", device.mobileID, "");

		} else if (!(context instanceof Activity)) {
			return -1;

		} else if (platformType == 0) {
			GPFacebook.login((Activity) context);

		} else if (platformType == 1 || platformType == 1001) {
			RALVATIX.mGooglePlay = new GPGooglePlay((Activity) context, platformType);
			RALVATIX.mGooglePlay.onStartHelper();

		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * Called once a sign-in platform has given its user: logs that user in to the platform server.
	 */
	public static void loginPlatform(int platformType, String provider, String uid, String email) {
		GPUser user = RALVATIX.getUser();
		loginPlatformType = platformType;

		user.cachedProvider = user.provider;
		user.provider = provider;
		user.uid = uid;
		user.email = email;

		GPPlatformAPI.login(null);
	}

	/**
	 * Every login answer of GPPlatformAPI.login ends here ("" when it failed).
	 */
	public static void executeLoginEvent(String result) {
		int code = -1;
		try {
			code = Integer.parseInt(new JSONObject(result).getString("code"));
		} catch (JSONException | NumberFormatException e) {
			GPLog.pushLog("[executeLoginEvent] no code : " + e);
		}

		if (code != HttpStatus.SC_OK) {
			RALVATIX.getMainListener().didFailedLogin(code);
			return;
		}

		RALVATIX.setPlatformType(loginPlatformType);
		GPUtil.setCacheDataInt("platformtype", loginPlatformType);

		if (RALVATIX.isShowAccountInfoActivity)
			AccountInfoActivity.updateControls();

		if (RALVATIX.isLoginLink) {
			RALVATIX.getMainListener().didFinishedLoginForLink();
		} else {
			RALVATIX.getMainListener().didFinishedLogin();
		}
	}

	/**
	 * Signs out of the sign-in platform, then logs out of the platform server.
	 */
	public static boolean logout() {
		if (RALVATIX.getUser() == null)
			return false;

		if (RALVATIX.getPlatformType() == 0)
			GPFacebook.logout();

		if (RALVATIX.mGooglePlay != null) {
			RALVATIX.mGooglePlay.onStopHelper();
			RALVATIX.mGooglePlay = null;
		}

		GPPlatformAPI.logout(null);
		return true;
	}

	public static void showBanner(String name) {
		GPPromotion.showBanner(name);
	}

	public static void showSupportView() {
		GPSupport.showSupportView();
	}

	public static void showAgreementView() {
		GPSupport.showAgreementView();
	}

	public static void agreePushNotification(boolean isAgree) {
		GPPlatformAPI.agreePushNotification(isAgree, null);
	}

	public static void agreeNightPushNotification(final boolean isAgree) {
		GPPlatformAPI.agreeTerms(isAgree, new RALVATIX.GPCommonResopnseListener() {
			@Override
			public void didReceivedResponse(String response) {
				if (response.length() > 0)
					GPSupport.isAgreedNightPush = isAgree;
			}
		});
	}
}
