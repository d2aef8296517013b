package com.ralvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Test;

public class LoginTest extends GameTestBase {

	@Test
	public void guestLoginStoresTheIssuedKeyAndCachesTheType() throws Exception {
		RALVATIX.Login(1000);
		awaitCallback("didFinishedLogin");

		assertEquals(server.received("/v1/login.aspx").getString("pIDP"), "1");
		assertFalse(RALVATIX.getUser().platformUID.isEmpty());
		assertEquals(1000, GPUtil.getCacheDataInt("platformtype"));
	}

	@Test
	public void facebookLoginComesBackThroughActivityResult() throws Exception {
		RALVATIX.Login(0);
		answerForResult();
		awaitCallback("didFinishedLogin");

		assertEquals("3", RALVATIX.getUser().provider);
		assertEquals(0, RALVATIX.getPlatformType());
	}
}
