/*
 * Static entry point of an Android game SDK that keeps its global state in static fields: context,
 * game key, service mode, store type, login platform type, user and device objects. initSDK must
 * run first with a non-null context, because version logging, Onestore lookup, the Unity build
 * check and the permission dialogs all read that stored context. The host activity forwards its
 * lifecycle events and onActivityResult here; these drive push setup, the Google Play helper, and
 * routing of billing, Facebook and Google Play sign-in results. The remaining public methods
 * forward to GPManager, GPBilling, GPPush and GPPlatformAPI. Results come back through the
 * GPMainListener set by setMainListener.
 */
package com.ralvatix.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.ralvatix.R;
import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.iap.GPGoogleIAP;
import com.ralvatix.layout.BannerTestActivity;
import com.ralvatix.layout.LoginActivity;
import com.ralvatix.layout.LogoActivity;
import com.ralvatix.notification.GPPush;
import com.unity3d.player.UnityPlayer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and methods are static; the single eagerly created instance is only what initSDK
 * returns and holds no fields of its own.
 */
public class RALVATIX {
	/* Common */
	private static GPMainListener mMainListener;

	/**
	 * Stays null until initSDK runs showSDKVersionInfo, which sets it to the fixed string 0.8.7.
	 */
	private static String sdkVersion;
	/**
	 * showSDKVersionInfo overwrites this from the sdk_version string resource; if that string does
	 * not parse as an integer, initSDK throws NumberFormatException.
	 */
	private static int versionCode;
	public static String TAG = "RALVATIX";
	/**
	 * Assigned as given by initSDK, but setContext ignores null. The permission methods cast it to
	 * Activity, so it must be an Activity when they run.
	 */
	private static Context mContext 		= null;
	private static RALVATIX instance 			= new RALVATIX();
	private static String mGameKey 			= "";
	/**
	 * Left empty unless the manifest meta-data ONESTORE_ID holds a non-empty value when initSDK
	 * runs.
	 */
	private static String mOnestoreID 		= "";
	/**
	 * 0 means Google store and 1 means Onestore, as initSDK derives it from its isGoogleStore
	 * flag.
	 */
	private static int mStoreType 			= 0;
	/**
	 * Set to the number of permissions requested once the user confirms the dialog (six).
	 * isAllowedAllPermissions compares the granted count against it.
	 */
	private static int permissionCounts		= 0;

	/* Device */
	private static GPDevice deviceInfo 		= null;

	/* User */
	private static GPUser userInfo 			= null;
	/**
	 * Snapshot of a user that RestoreLogin copies back into the active user. It is created in
	 * onCRStart, so RestoreLogin needs that to have run first.
	 */
	public static GPUser userInfoBefore 	= null;
	/**
	 * -1 means alpha, 0 beta and 1 real; both the version log and getPlatformBaseUrl map the value
	 * this way.
	 */
	private static int mServiceMode 		= -1;
	/**
	 * Login platform code: 1000 Guest, 0 Facebook, 1 Google Plus, 1001 Google Play, and -1 for
	 * none. initSDK restores it from the platformtype cache entry.
	 */
	private static int platformType 		= -1; 
	/**
	 * Login clears this flag and isCheckLinked; LoginForLink sets this one true and isCheckLinked
	 * to its isLogOut argument.
	 */
	public static boolean isLoginLink 		= false;
	public static boolean isCheckLinked 	= false;

	/* Unity */
	public static boolean isUnityBuild 		= false;	

	/* Login */
	public static String oldPlatformName 	= "";
	public static String curPlatformName 	= "";
	
	/* Notification */
	public static String pushAlertMessage 	= "";
	
	/* IAP */
	public static boolean isSupportAllStores= false;
	
	/* Agreement */
	public static boolean isShowAgreemnet	= false;
	
	/* Platform */
	private static final int REQUEST_FACEBOOK = 0xface;
	/**
	 * Request codes that onActivityResult uses to decide where a returned activity result goes.
	 */
	public static final int REQUEST_GPGS = 9001;
	public static final int REQUEST_PURCHASE_IAP = 1001;
	
	/* GPGS */
	public static GPGooglePlay mGooglePlay = null;
	
	/* External Interfaces for Call Native Functions in Unity */
	public static boolean isCallAccountInfoActivity	= false;
	public static boolean isShowAccountInfoActivity	= false;
	
	/* External Interfaces for Unity Activity */
	public static UnityPlayer mUnityPlayer = null;
	
	/* Flag for Show Activity */
	public static boolean isShowActivity 			= false;
	
	/**
	 * Server for Platform
	 */
	private static String platformUrlAlpha 	= "";
	/**
	 * Like the alpha URL, these stay empty until the asynchronous checkServerInfo response
	 * arrives, so getPlatformBaseUrl returns an empty string before then.
	 */
	private static String platformUrlBeta	= "";
	private static String platformUrlReal	= "";
	
	public static boolean isGoogleStore() {
		return (mStoreType == 0);
	}
	
	public static Context getContext() {
		return mContext;
	}

	public static int getServiceMode() {
		return mServiceMode;
	}
	
	public static void setStoreType(int type) {
		mStoreType = type;
	}
	
	public static int getStoreType() {
		return mStoreType;
	}
	
	public static int getPlatformType() {
		return platformType;
	}

	public static void setPlatformType(int type) {
		platformType = type;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static GPDevice getDevice() {
		// Creates the device object lazily, so callers never get null, even before onCRStart.
		if (deviceInfo == null) {
			deviceInfo = new GPDevice();
		}
		return deviceInfo;
	}

	/**
	 * Maps the internal platformType code to a display name; any unmapped code, including -1,
	 * gives the not-logged-in text.
	 */
	public static String getPlatformName() {
		String name = "Not yet logined.";

		if (platformType == 1000) {
			name = "Guest";
		} else if (platformType == 0) {
			name = "Facebook";
		} else if (platformType == 1) {
			name = "Google Plus";
		} else if (platformType == 1001) {
			name = "Google Play";
		}
		return name;
	}
	
	/**
	 * Takes the provider string codes, which are a separate code space from platformType: "1"
	 * gives Guest, "3" Facebook, "5" Google Plus and "4" Google Play. A null argument throws
	 * NullPointerException.
	 */
	public static String getPlatformName(String type) {
		String name = "Not yet logined.";

		if (type.equals("1")) {
			name = "Guest";
		} else if (type.equals("3")) {
			name = "Facebook";
		} else if (type.equals("5")) {
			name = "Google Plus";
		} else if (type.equals("4")) {
			name = "Google Play";
		}
		return name;
	}
	
	/**
	 * Inverse of getPlatformName(): "Google Play" gives 1001, which getPlatformName() turns back
	 * into "Google Play". Unknown names give -1.
	 */
	public static int getPlatformType(String name) {
		int type = -1;
		
		if (name.equals("Guest")) {
			type = 1000;
		} else if (name.equals("Facebook")) {
			type = 0;
		} else if (name.equals("Google Plus")) {
			type = 1;
		} else if (name.equals("Google Play")) {
			type = 1001;
		}
		return type;
	}
	
	/**
	 * Converts a provider string code to the internal platformType; for example "4" gives 1001 and
	 * "3" gives 0.
	 */
	public static int getPlatformTypeForProvider(String name) {
		int type = -1;
		
		if (name.equals("1")) {
			type = 1000;
		} else if (name.equals("3")) {
			type = 0;
		} else if (name.equals("5")) {
			type = 1;
		} else if (name.equals("4")) {
			type = 1001;
		}
		return type;
	}

	public static GPUser getUser() {
		return userInfo;
	}

	public static String getGameKey() {
		return mGameKey;
	}
	
	public static String getOnestoreID() {
		return mOnestoreID;
	}
	
	/**
	 * A null argument keeps the previous context instead of clearing it.
	 */
	public static void setContext(Context context) {
		if(context != null) {
			mContext = context;
		}
	}

	public static void setServiceMode(int mode) {
		mServiceMode = mode;
	}

	public static void setDeviceInfo(GPDevice info) {
		deviceInfo = info;
	}

	public static GPMainListener getMainListener() {
		return mMainListener;
	}

	public static void setMainListener(GPMainListener listener) {
		mMainListener = listener;
	}

	/**
	 * Activity lifecycle events
	 * @param activity
	 */
	public static void onCRStart(Activity activity) {
		GPLog.pushLog("[RALVATIX] onCRStart - activity : " + activity);
		
		// The context is stored first so that push setup and later getContext callers see this
		// activity.
		setContext(activity);

		/**
		 * initialize instances
		 */
		initInstances();

		/**
		 * initialize push service
		 */
		GPPush.initPush(activity);
		
		// mGooglePlay is only ever read here, so the helper is started only if some other code has
		// assigned it.
		if (mGooglePlay != null) {
			mGooglePlay.onStartHelper();
		}
		
		/**
		 * handle received push notification
		 */
		GPPush.receiveNotification(activity);
	}

	public static void onCRStop(Activity activity) {
		if (mGooglePlay != null) {
			mGooglePlay.onStopHelper();		
		}	
		GPLog.pushLog("[RALVATIX] onCRStop - activity : " + activity);
	}
	
	public static void onCRResume(Activity activity) {
		if(activity != null) {
			
			// While the flag stays set, the agreement view is shown again on every resume.
			if (isShowAgreemnet) {
				ShowAgreementView();
			}
			
			GPLog.pushLog("[RALVATIX] onCRResume - activity : " + activity);
		}
	}
	
	public static void onCRPause(Activity activity) {
		if(activity != null) {
			GPLog.pushLog("[RALVATIX] onCRPause - activity : " + activity);
		}
	}
	
	public static void onCRDestroy(Activity activity) {
	}

	/**
	 * Returns the billing handler's result for purchase requests and true for every other request
	 * code.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = true;
	
		GPLog.pushLog("[onActivityResult] requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
		
		if (requestCode == REQUEST_PURCHASE_IAP) {
			ret = GPGoogleIAP.onActivityResult(requestCode, resultCode, data);
			
		} else if (requestCode == REQUEST_FACEBOOK) {
			GPFacebook.callbackManager.onActivityResult(requestCode, resultCode, data);
		
		} else if (requestCode == REQUEST_GPGS) {
			// For Google Play sign-in, result codes 0 to 10005 count as failure. RESULT_CANCELED
			// (0) is reported as -2, and a code such as 10002 is passed through unchanged.
			// RESULT_OK (-1) falls outside the range and restarts the helper instead.
			if (resultCode >= 0 && resultCode <= 10005) {
				GPLog.pushLog("[onActivityResult] resultCode : " + resultCode);
				GPLog.pushLog("[onActivityResult] GPGS is not logged in.");
				
				if (resultCode == Activity.RESULT_CANCELED) {
					// No null check here, so a main listener must be registered before a sign-in
					// result arrives.
					getMainListener().didFailedLogin(-2);
				} else {
					getMainListener().didFailedLogin(resultCode);
				}
			} else {
				if (mGooglePlay != null) {
					mGooglePlay.onStartHelper();
				}
			}
		}
		
		return ret;
	}

	private static void initInstances() {
		if (deviceInfo == null) {
			deviceInfo = new GPDevice();
		}

		if (userInfo == null) {
			userInfo = new GPUser();
		}
		
		if (userInfoBefore == null) {
			userInfoBefore = new GPUser();
		}
	}

	/**
	 * Reads the app's package versionCode; a lookup failure or a null context leaves the stored
	 * value unchanged.
	 */
	private static void setVersion(Context context) {
		if (context != null) {
			PackageInfo pinfo = null;

			try {
				pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (pinfo != null) {
				versionCode = pinfo.versionCode;
			}
		}
	}

	private static void showSDKVersionInfo() {
		String mode = "";
		// Any service mode other than -1, 0 or 1 leaves the label empty.
		if(mServiceMode == -1) {
			mode = "EServiceModeAlpha";
		} else if(mServiceMode == 0) {
			mode = "EServiceModeBeta";
		} else if(mServiceMode == 1) {
			mode = "EServiceModeReal";
		}

		// mContext is non-null here only because initSDK assigns it before calling this method.
		versionCode = Integer.parseInt(mContext.getResources().getString(R.string.sdk_version));
		sdkVersion = String.format("%d.%d.%d", 0, 8, 7);
		
		GPLog.pushLog("--------------------- RALVATIX -----------------------");
		GPLog.pushLog(String.format("SDK Version : %s(%d)", sdkVersion, versionCode));
		GPLog.pushLog(String.format("Service Mode : %s", mode));
		GPLog.pushLog("---------------------------------------------------");
	}

	/**
	 * A null context returns null before any static state is touched.
	 */
	public static RALVATIX initSDK(String gameKey, int serviceMode, boolean isGoogleStore,Context context) {
		if (context == null) {
			return null;
			
		} else {
			mGameKey = gameKey;
			mContext = context;
			mServiceMode = serviceMode;
			
			/**
			 * Google Store : true
			 * Onestore : false
			 */
			mStoreType = (isGoogleStore) ? 0 : 1;

			// -1 means nothing was cached, so the current platform type is kept.
			int cache = GPUtil.getCacheDataInt("platformtype");
			if (cache != -1) {
				setPlatformType(cache);
			}
			
			// Link flags from an earlier session are cleared so a new login starts as a plain
			// login.
			isLoginLink = false;
			isCheckLinked = false;
			
			// Must come after mContext is assigned, since the version lookup reads resources
			// through it.
			showSDKVersionInfo();
			
			GPLog.pushLog("[RALVATIX] initSDK - gameKey : " + gameKey + " serviceMode : " + serviceMode + " isGoogleStore : " + isGoogleStore + " context : " + context);
			
			// Onestore lookup and billing setup run after mStoreType is set.
			initOnestore();
			GPBilling.initIAP();
			
			// The app key hash is requested in alpha and beta modes only, never in real mode.
			if(serviceMode != 1) {
				GPUtil.getAppKeyHash(context);
			}
				
			checkUnityBuild();
			
			// Sends the request asynchronously and returns at once, so the platform URLs are not
			// yet filled when initSDK returns.
			checkServerInfo("https://apps.platform.example/config/info.json");
			
			return instance;
		}
	}

	public static void initPush(Context context) {
		if(context != null) {
			GPPush.initPush(context);
		}
	}
	
	private static void initOnestore() {
		try {
			String value = getContext().getPackageManager()
			.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData
			.getString("ONESTORE_ID");
			
			GPLog.pushLog("[RALVATIX] initOnestore - Onestore ID : " + value);
			
			// Only a non-empty value replaces the stored Onestore ID; otherwise it stays empty.
			if(value != null && value.length() > 0) {
				mOnestoreID = value;
			}
		
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
	}
	
	private static void checkUnityBuild() {
		// Reset first so that a missing or different BUILD_TYPE always means a non-Unity build.
		isUnityBuild = false;
		
		try {
			String value = getContext().getPackageManager()
			.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData
			.getString("BUILD_TYPE");
			
			GPLog.pushLog("[RALVATIX] checkUnityBuild - BUILD_TYPE : " + value);
			
			if(value != null) {
				if(value.equals("UNITY_BUILD")) {
					isUnityBuild = true;
					// Also records the Unity build in the cache under UNITY_BUILD as "1".
					GPUtil.setCacheDataString("UNITY_BUILD", "1");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Check permission requests
	 */
	@SuppressLint("NewApi")
	public static boolean checkPermissions() {
		// True only when every permission is already granted on this call. It is false when the
		// dialog is shown, when there is no activity, and below API 23, where
		// didAllowedPermissions is not called at all.
		boolean isRequestedPermissions = false;
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		
		if(currentapiVersion < Build.VERSION_CODES.M) {
			GPLog.pushLog("[checkPermissions] currentapiVersion is under API 23.");
			
		} else {
			final Activity activity = (Activity) getContext();
			
			if(activity == null) {
				GPLog.pushLog("[checkPermissions] activity is null.");
				
			} else {
				// checkSelfPermission returns 0 when granted and -1 when denied, so the sum is
				// negative if any permission is denied; for example, two denials give -2.
				int isAllowCount = 0;
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.GET_ACCOUNTS);
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECEIVE_SMS);
				isAllowCount += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
				
				if (isAllowCount < 0) {
					GPUtil.setCacheDataBool("permission_allow", false);
				} else {
					GPUtil.setCacheDataBool("permission_allow", true);
					GPLog.pushLog("[checkPermissions] all permissions is allowed.");
				}
				
				GPLog.pushLog("[checkPermissions] allowCount : " + isAllowCount);
				
				// Reads back the flag just written, so it reflects the sum computed above.
				boolean isAllow = GPUtil.getCacheDataBool("permission_allow");

				if(isAllow) {
					GPLog.pushLog("[checkPermissions] isAllow is true.");
					
					getMainListener().didAllowedPermissions();
					
					isRequestedPermissions = true;
				
				} else {
					// The dialog is not cancelable, so it closes only through its confirm button
					// or the key listener below.
					AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
					alert.setCancelable(false);		
					
					String message = "게임 이용을 위해 접근 권한을 허용해주세요.\n\n";
					message += "권한을 허용하지 않으시면 정상적인 게임 플레이가 불가능하며 언제든지 디바이스 설정 메뉴에서 변경 가능합니다.";
					
					alert.setMessage(message);
					alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							String[] permissions = {
									android.Manifest.permission.GET_ACCOUNTS,
									android.Manifest.permission.READ_PHONE_STATE,
									android.Manifest.permission.RECEIVE_SMS,
									android.Manifest.permission.READ_EXTERNAL_STORAGE,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
									android.Manifest.permission.CAMERA
							};
							// Uses request code 0 and records six as the number requested. The
							// grant results are expected back through isAllowedAllPermissions.
							ActivityCompat.requestPermissions(activity, permissions, 0);
							permissionCounts = permissions.length;
							
							GPLog.pushLog("checkPermissions");
						}
					});
					
					// Any key event closes the dialog and runs the check again while permission is
					// not yet allowed. It returns false, so the key event is not consumed.
					alert.setOnKeyListener(new DialogInterface.OnKeyListener() {						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							dialog.dismiss();
							
							boolean isAllow = GPUtil.getCacheDataBool("permission_allow");
							if(!isAllow) {
								checkPermissions();
							}
							
							return false;
						}
					});
					
					alert.show();
				}
			}
		}	
		
		return isRequestedPermissions;
	}
		
	/**
	 * Whether permissions is allowed
	 */
	public static boolean isAllowedAllPermissions(int[] grantResults) {
		// Empty grant results with no request made are treated as all allowed. Otherwise, with
		// results [0,0,-1,0,0,0] and six requested, allowCount is 5, which is less than 6, so
		// checkPermissions runs again and this returns false.
		boolean isRequestedPermissions = true;
		
		if (grantResults.length <= 0 && permissionCounts <= 0) {
			GPUtil.setCacheDataBool("permission_allow", true);
			GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
			getMainListener().didAllowedPermissions();
			
		} else {
			int allowCount = 0;
			
			for(int i = 0; i < grantResults.length; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					allowCount += 1;
				}
			}
	
			if(allowCount < permissionCounts) {
				GPLog.pushLog("[isAllowedAllPermissions] allowCount : " + allowCount + " permissionCounts : " + permissionCounts);
				
				checkPermissions();
				
				isRequestedPermissions = false;
				
			} else {
				GPUtil.setCacheDataBool("permission_allow", true);
				GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
				getMainListener().didAllowedPermissions();				
			}
		}
		
		return isRequestedPermissions;
	}
		
	@SuppressLint("NewApi")
	public static void showPermissionAlert() {
		// Same casting rule as checkPermissions. Confirming or pressing a key leads back into
		// checkPermissions, which asks again or reports success.
		final Activity activity = (Activity) getContext();
		
		if(activity != null) {
			GPLog.pushLog("showPermissionAlert");
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);		
			alert.setCancelable(false);
			
			String message = "권한을 허용하지 않으시면, 이후 디바이스 설정 메뉴에서 권한을 재설정할 수 있습니다.";
			alert.setMessage(message);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					checkPermissions();
				}
			});
			
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {						
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					
					boolean isAllow = GPUtil.getCacheDataBool("permission_allow");
					if(!isAllow) {
						checkPermissions();
					}
					
					return false;
				}
			});
			
			alert.show();
		}
	}
	
	public interface GPCommonListener {
		void didSuccessed();
		
		void didFailed();
	}	
	
	public interface GPCommonResopnseListener {
		void didReceivedResponse(String string);
	}

	public interface GPCommonResopnseMessageListener {
		void didReceivedResponse(String code, String message);
	}

	/**
	 * Callbacks into the game. Several paths in this class call them without a null check, so an
	 * implementation must be set via setMainListener before login or permission flows start.
	 */
	public interface GPMainListener {
		void didFinishedLogin();
		
		void didFailedLogin(final int errorcode);
		
		void didFinishedLoginForLink();
		
		void didFinishedShowLogo();

		void didFinishedLogout();
		
		void didFailedLogout();

		void didReceivedAllProducts(final String message);
		
		void didFinishedBanner(final String banner);
		
		void didReceivedBannerLink(final String link);
		
		void didFinishedGetAccountLinkStatus();
		
		void didReceivePushUrl(final String url);
		
		void didFinishedAgreedPush();
		
		void didAgreedTerms();
		
		void didAgreedTermsAndNightPush();

		void didFinishedBilling(final int code);
		
		void didReceivedResponseCode(final int code);
		
		void didAllowedPermissions();
	}
	
	/**
     * Fetch platform server addresses for each service mode
     */
    private static void checkServerInfo(String url) {
    	if (url.length() <= 0) {
			GPLog.pushLog("checkServerInfo : url is empty.");			
        
    	} else {
    		GPLog.pushLog("checkServerInfo : " + url);
    		
    		// Expects a JSON object whose ServerInfo member holds an array of entries with type,
    		// ip and port. ServerInfo is read as a string and then parsed again as an array.
    		GPNetwork.sendAsyncRequest(url, new GPNetwork.GPNetworkListener() {
				@Override
				public void didFinished(HttpResponse response, String result) {
					GPLog.pushLog("[checkServerInfo] didFinished : " + result);
					
					try {
						JSONObject json = new JSONObject(result);
						
						if(!json.isNull("ServerInfo")) {
							String list = json.getString("ServerInfo");

							JSONArray array = new JSONArray(list);
							for(int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								
								if(data != null) {
									String type = "";
									String ip 	= "";
									String port = "";
									
									if(!data.isNull("type")) {
										type = data.getString("type");
									}
									
									if(!data.isNull("ip")) {
										ip = data.getString("ip");
									}
									
									if(!data.isNull("port")) {
										port = data.getString("port");
									}
									
									GPLog.pushLog("[checkServerInfo] type : " + type);
									GPLog.pushLog("[checkServerInfo] ip : " + ip);
									GPLog.pushLog("[checkServerInfo] port : " + port);
									
									if(type != null && type.length() > 0
											&& ip != null && ip.length() > 0
											&& port != null && port.length() > 0) {
										if(type.toLowerCase().equals("alpha")) {
											platformUrlAlpha = String.format("http://%s:%s", ip, port);
											
										} else if(type.toLowerCase().equals("beta")) {
											platformUrlBeta = String.format("http://%s:%s", ip, port);
											
										} else if(type.toLowerCase().equals("real")) {
											platformUrlReal = String.format("http://%s:%s", ip, port);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// A parse error stops the loop; URLs set from earlier entries are kept.
						e.printStackTrace();
					}
				}
				
				@Override
				public void didFailed(String error) {
					GPLog.pushLog("[checkServerInfo] didFailed : " + error);
				}
			});
    	}
    }
    
    /**
     * Chooses the URL that matches the current service mode; any other mode, or a response that
     * has not arrived yet, gives an empty string.
     */
    public static String getPlatformBaseUrl() {
		String url = "";

		if(mServiceMode == -1) {
			url = platformUrlAlpha;	
			
		} else if(mServiceMode == 0) {
			url = platformUrlBeta;		
			
		} else if(mServiceMode == 1) {
			url = platformUrlReal;	
		}
		
		return url;
	}
	
	/**
	 *  Interfaces
	 */
	
	public static int Login(final int _platformType) {
		// A plain login clears both link flags before GPManager.login runs, so a login that
		// follows a link attempt is not treated as linking.
		isLoginLink = false;
		isCheckLinked = false;
		
		return GPManager.login(_platformType);
	}
	
	public static int LoginForLink(final int _platformType, final boolean isLogOut) {
		// The flags are set before the login starts so that the login flow can see it is a link
		// request.
		isLoginLink = true;
		isCheckLinked = isLogOut;

		return GPManager.login(_platformType);
	}

	public static boolean Logout() {
		return GPManager.logout();
	}

	/**
	 * check account linked status
	 */	
	public static void GetAccountLinkStatus() {
		GPPlatformAPI.GetAccountLinkStatus(null);
	}
	
	public static void RestoreLogin() {
		// Needs userInfoBefore to exist, which onCRStart ensures through initInstances; otherwise
		// this line throws NullPointerException.
		GPLog.pushLog("[RestoreLogin] User(Before) : " + userInfoBefore.toString());
		
    	userInfo = userInfoBefore.copy();
    	// The old platform name comes from the cached provider, while the new platform type comes
    	// from the current provider of the restored copy.
    	oldPlatformName = getPlatformName(userInfo.cachedProvider);
    	
    	GPLog.pushLog("[RestoreLogin] platformType : " + getPlatformTypeForProvider(userInfo.provider));
    	setPlatformType(getPlatformTypeForProvider(userInfo.provider));
		// Persisting the type lets the next initSDK restore it from the platformtype cache entry.
		GPUtil.setCacheDataInt("platformtype", getPlatformType());
    	
    	GPLog.pushLog("[RestoreLogin] Retored User : " + userInfo.toString());
    	// Refreshes link status for the restored user through GPPlatformAPI.
    	GetAccountLinkStatus();
	}
	
	public static void ShowLoginPopup(final Context context) {		
		// A null context is ignored and no screen is opened; ShowLogoPopup follows the same rule.
		if (context != null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void ShowLogoPopup(final Context context) {
		if (context != null) {
			Intent intent = new Intent(context, LogoActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Local push notification
	 */
	public static void SendLocalPushNotification(final int millisecond, final String message) {
		// Forwards the delay in milliseconds and the text to GPPush; the second overload also
		// passes a sound name.
		GPPush.sendNotification(millisecond, message);
	}
	
	public static void SendLocalPushNotification(final int millisecond, final String message, final String soundName) {
		GPPush.sendNotification(millisecond, message, soundName);
	}
	
	public static void PurchaseItem(final String productID) {
		GPBilling.purchaseItem(productID);
	}
	
	public static void SubscribeItem(final String productID) {
		GPBilling.subscribeItem(productID);
	}
	
	/**
	 * In app banner function
	 */
	public static void ShowBanner(final String name) {
		GPLog.pushLog("ShowBanner - name : " + name);
		
    	GPManager.showBanner(name);
    }
	
	/**
	 * Shows the banner test screen
	 */	
	public static void ShowBannerTestPopup() {
		GPLog.pushLog("ShowBannerTestPopup");
			
		// Unlike ShowLoginPopup, this uses the stored SDK context rather than a caller-supplied
		// one.
		Context context = RALVATIX.getContext();
		if (context != null) {
			Intent intent = new Intent(context, BannerTestActivity.class);
			context.startActivity(intent);
		}
	}	
	
	public static void ShowAlertForBannerTestPopup(String msg) {
		GPLog.pushLog("ShowAlertForBannerTestPopup");
		
		BannerTestActivity.showAlert(msg);
	}

	/**
	 * Support system
	 */
	public static void ShowSupportView() {
		GPLog.pushLog("ShowSupportView");
			
		GPManager.showSupportView();
	}
	
	/**
	 * Terms agreement
	 */
	public static void ShowAgreementView() {
		GPLog.pushLog("ShowAgreementView");
			
		// Also called from onCRResume while isShowAgreemnet is set.
		GPManager.showAgreementView();
	}
	
	/**
	 * PUSH agreement
	 */
	public static void AgreePushNotification(boolean isAgree) {
		GPLog.pushLog("AgreePushNotification : " + isAgree);
			
		// Forwards the choice to GPManager; night push consent is set separately through
		// AgreeNightPushNotification.
		GPManager.agreePushNotification(isAgree);
	}
	
	public static void AgreeNightPushNotification(boolean isAgree) {
		GPLog.pushLog("AgreeNightPushNotification : " + isAgree);
			
		GPManager.agreeNightPushNotification(isAgree);
	}	
}
