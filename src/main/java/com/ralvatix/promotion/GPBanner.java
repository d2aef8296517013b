/*
 * Holds one promotion banner read from a JSON element, with a range check on its layout type.
 */
package com.ralvatix.promotion;

import org.json.JSONObject;

public class GPBanner {
	public String 	bannerID 	= "";
	public String 	bannerName 	= "";
	public int 		bannerType 	= -1;
	public String 	bannerURL 	= "";
	public float 	showTime 	= 0;
	public String 	linkType 	= "";
	public String 	linkURL 	= "";
	public boolean 	showToday 	= false;

	/**
	 * Reads one element of the promotion info answer.
	 */
	public void setData(JSONObject data) {
		// Missing keys give defaults: an empty string for the text fields, -1 for cType, 0 for
		// cShowTime and false for cIsToday. bannerName isn't read here and keeps its value.
		bannerID = data.optString("cPMIdx");
		bannerType = data.optInt("cType", -1);
		bannerURL = data.optString("cUrl");
		showTime = (float) data.optDouble("cShowTime", 0);
		linkType = data.optString("cLinkType");
		linkURL = data.optString("cLinkUrl");
		showToday = data.optBoolean("cIsToday");
	}

	/**
	 * Whether BannerActivity has a layout for this type: slide 1-4, big 5-12, ending 13-14.
	 */
	public boolean isSameBannerType() {
		// For example, a type of 0, -1 (cType missing) or 15 returns false.
		return bannerType >= 1 && bannerType <= 14;
	}

	@Override
	public String toString() {
		return "GPBanner{bannerID=" + bannerID + ", bannerName=" + bannerName + ", bannerType=" + bannerType
				+ ", bannerURL=" + bannerURL + ", showTime=" + showTime + ", linkType=" + linkType
				+ ", linkURL=" + linkURL + ", showToday=" + showToday + "}";
	}
}
