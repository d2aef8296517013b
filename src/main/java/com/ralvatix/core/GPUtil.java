/*
 * Static helpers: typed get/set pairs over one private SharedPreferences file reached through
 * RALVATIX.getContext, plus app version, GMT offset, date and signing-key hash lookups. Every
 * cache call goes through getCache, so RALVATIX must already hold a context.
 */
package com.ralvatix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPUtil {

	/**
	 * All cache keys across the SDK share this single preferences file.
	 */
	private static final String CACHE_NAME = "ralvatix";

	private static SharedPreferences getCache() {
		return RALVATIX.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key gives "".
	 */
	public static String getCacheDataString(String key) {
		return getCache().getString(key, "");
	}

	public static void setCacheDataString(String key, String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a get straight after sees the new value.
		getCache().edit().putString(key, value).apply();
	}

	/**
	 * A missing key gives -1.
	 */
	public static int getCacheDataInt(String key) {
		return getCache().getInt(key, -1);
	}

	public static void setCacheDataInt(String key, int value) {
		getCache().edit().putInt(key, value).apply();
	}

	public static boolean getCacheDataBool(String key) {
		// A missing key gives false, so unset and stored false can't be told apart.
		return getCache().getBoolean(key, false);
	}

	public static void setCacheDataBool(String key, boolean value) {
		getCache().edit().putBoolean(key, value).apply();
	}

	/**
	 * The app's versionName, or "" when there is none.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return (name != null) ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The device's time zone as an offset from GMT, e.g. "GMT+09:00".
	 */
	public static String getCurrentGMTRegion() {
		// Locale.US keeps the "GMT" prefix and Western digits whatever the device's language.
		return new SimpleDateFormat("ZZZZ", Locale.US).format(new Date());
	}

	/**
	 * Today as "yyyyMMdd".
	 */
	public static String getCurrentDate() {
		// Locale.US keeps the digits Western whatever the device's language.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Logs and returns the base64 SHA hash of the app's signing key, as sign-in consoles ask for it.
	 */
	@SuppressWarnings("deprecation")
	public static String getAppKeyHash(Context context) {
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// With several signatures each hash is logged and the last one is returned; with none
			// the result stays "".
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
					GPLog.pushLog("[getAppKeyHash] key hash : " + keyHash);
				}
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			// Both failures happen before any hash is made, so "" is returned.
			e.printStackTrace();
		}
		return keyHash;
	}
}
