/*
 * Keeps the signed-in user's state in three groups: the sign-in platform's identity, what the
 * platform server returned, and linked accounts. copy makes a field-by-field snapshot, updateToken
 * replaces the game token, and clearUserProfile wipes identity and links but keeps cachedProvider,
 * gameID, gameToken and both push consent flags.
 */
package com.ralvatix.core;

public class GPUser {
	/* Sign-in platform */
	public String uid 					= "";
	public String email 				= "";
	public String provider 				= "";
	/**
	 * GPManager.loginPlatform copies the old provider here just before overwriting provider, so
	 * this holds the previous login's provider.
	 */
	public String cachedProvider 		= "";

	/* Platform server */
	public String gameID 				= "";
	public String platformUID 			= "";
	public String cachedPlatformUID 	= "";
	public String gameToken 			= "";
	public String pushToken 			= "";
	public boolean isAgreedPush 		= false;
	public boolean isAgreedNightPush 	= false;
	public boolean isLinked 			= false;

	/* Linked accounts */
	public String facebookID 			= "";
	public String googlePlusID 			= "";
	public String googlePlayID 			= "";
	public String facebookEmail 		= "";
	public String googlePlusEmail 		= "";
	public String googlePlayEmail 		= "";

	/**
	 * Every field is a String or a boolean, so the copy is independent: later assignments on
	 * either object don't reach the other.
	 */
	public GPUser copy() {
		GPUser user = new GPUser();
		user.uid = uid;
		user.email = email;
		user.provider = provider;
		user.cachedProvider = cachedProvider;
		user.gameID = gameID;
		user.platformUID = platformUID;
		user.cachedPlatformUID = cachedPlatformUID;
		user.gameToken = gameToken;
		user.pushToken = pushToken;
		user.isAgreedPush = isAgreedPush;
		user.isAgreedNightPush = isAgreedNightPush;
		user.isLinked = isLinked;
		user.facebookID = facebookID;
		user.googlePlusID = googlePlusID;
		user.googlePlayID = googlePlayID;
		user.facebookEmail = facebookEmail;
		user.googlePlusEmail = googlePlusEmail;
		user.googlePlayEmail = googlePlayEmail;
		return user;
	}

	public void updateToken(String token) {
		gameToken = token;
	}

	/**
	 * Forgets who is signed in; the push token belongs to the device and stays.
	 */
	public void clearUserProfile() {
		uid = "";
		email = "";
		provider = "";
		platformUID = "";
		cachedPlatformUID = "";
		isLinked = false;
		facebookID = "";
		googlePlusID = "";
		googlePlayID = "";
		facebookEmail = "";
		googlePlusEmail = "";
		googlePlayEmail = "";
	}

	@Override
	public String toString() {
		// Email, push and linked-account fields are left out of this text.
		return "GPUser{uid=" + uid + ", provider=" + provider + ", cachedProvider=" + cachedProvider
				+ ", platformUID=" + platformUID + ", cachedPlatformUID=" + cachedPlatformUID
				+ ", gameToken=" + gameToken + ", isLinked=" + isLinked + "}";
	}
}
