/*
 * Plays the host game's activity: onCreate makes it Unity's current activity, registers it as the
 * SDK's main listener and starts the SDK with its game key, and every lifecycle step and activity
 * result is then passed on to RALVATIX after the framework's own handling. Each callback the SDK
 * makes on the listener is printed and appended to callbacks in arrival order, so a caller can
 * poll the list's size to see how far a login or logout has got.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatix.interfaces.RALVATIX;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity game's part: its activity starts the SDK, hears the SDK's callbacks and forwards its
 * lifecycle, activity results and permission results to RALVATIX, as a Unity game's activity does.
 */
public class GameActivity extends Activity implements RALVATIX.GPMainListener {
	/**
	 * The game key that onCreate passes to RALVATIX.initSDK.
	 */
	public static final String GAME_KEY = "1001";

	/* Each callback heard, in order */
	public final List<String> callbacks = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Unity activity and the main listener are both set before initSDK runs, and initSDK
		// also receives this activity as its context.
		UnityPlayer.currentActivity = this;
		RALVATIX.setMainListener(this);
		RALVATIX.initSDK(GAME_KEY, -1, true, this);
	}

	@Override
	protected void onStart() {
		// Each lifecycle method here calls the framework's super first and only then forwards to
		// RALVATIX.
		super.onStart();
		RALVATIX.onCRStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		RALVATIX.onCRStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RALVATIX.onCRResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RALVATIX.onCRPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RALVATIX.onCRDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens the SDK opens with startActivityForResult, such as sign-in or purchase screens,
		// report back here, and RALVATIX routes their answers by request code.
		RALVATIX.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the grant results are forwarded; the request code and the permission names are
		// dropped.
		RALVATIX.isAllowedAllPermissions(grantResults);
	}

	/**
	 * Every listener callback goes through here, so each printed line matches one list entry;
	 * arguments follow the name after a space, e.g. didFailedLogin(-2) is recorded as
	 * "didFailedLogin -2".
	 */
	private void heard(String callback) {
		System.out.println("[game] " + callback);
		callbacks.add(callback);
	}

	public void didFinishedLogin() { heard("didFinishedLogin"); }
	public void didFailedLogin(int errorcode) { heard("didFailedLogin " + errorcode); }
	public void didFinishedLoginForLink() { heard("didFinishedLoginForLink"); }
	public void didFinishedShowLogo() { heard("didFinishedShowLogo"); }
	public void didFinishedLogout() { heard("didFinishedLogout"); }
	public void didFailedLogout() { heard("didFailedLogout"); }
	public void didReceivedAllProducts(String message) { heard("didReceivedAllProducts " + message); }
	public void didFinishedBanner(String banner) { heard("didFinishedBanner " + banner); }
	public void didReceivedBannerLink(String link) { heard("didReceivedBannerLink " + link); }
	public void didFinishedGetAccountLinkStatus() { heard("didFinishedGetAccountLinkStatus"); }
	public void didReceivePushUrl(String url) { heard("didReceivePushUrl " + url); }
	public void didFinishedAgreedPush() { heard("didFinishedAgreedPush"); }
	public void didAgreedTerms() { heard("didAgreedTerms"); }
	public void didAgreedTermsAndNightPush() { heard("didAgreedTermsAndNightPush"); }
	public void didFinishedBilling(int code) { heard("didFinishedBilling " + code); }
	public void didReceivedResponseCode(int code) { heard("didReceivedResponseCode " + code); }
	public void didAllowedPermissions() { heard("didAllowedPermissions"); }
}
