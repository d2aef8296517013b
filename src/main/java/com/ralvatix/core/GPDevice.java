/*
 * Holds the device's identity, model, OS, locale and carrier, all empty until setDevice fills them
 * from Android settings, Build, the default Locale and the telephony service.
 */
package com.ralvatix.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class GPDevice {
	public String mobileID 		= "";
	public String mobileModel 	= "";
	public String osVersion 	= "";
	public String locale 		= "";
	public String country 		= "";
	public String carrierName 	= "";

	/**
	 * Reads the device's fields. A device with no Android ID gets one random ID, kept in the cache.
	 */
	public void setDevice(Context context) {
		// A null context leaves every field as it was.
		if (context == null)
			return;

		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// With no Android ID, the cached "deviceid" is reused, and a new random UUID is made and
		// cached only when that is empty too, so later calls return the same ID.
		if (id == null || id.length() <= 0) {
			id = GPUtil.getCacheDataString("deviceid");
			if (id.length() <= 0) {
				id = UUID.randomUUID().toString();
				GPUtil.setCacheDataString("deviceid", id);
			}
		}
		mobileID = id;
		mobileModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		locale = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry();

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service or an operator name, carrierName keeps its previous value.
		if (telephony != null && telephony.getNetworkOperatorName() != null)
			carrierName = telephony.getNetworkOperatorName();
	}
}
