/*
 * Fetches banner data for a named placement, keeps the entries whose type matches in the shared
 * bannerList, and shows them one at a time in BannerActivity. showBanner parses the response as a
 * JSON array, rebuilds the list and passes the first entry's type to showBannerPopup. When the
 * response turns out to have nothing to show, it calls didFinishedBanner on the main listener
 * instead. showBannerPopup drops entries already hidden for today and recurses until it launches
 * an activity or the list runs out.
 */
package com.ralvatix.promotion;

import android.content.Context;
import android.content.Intent;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.BannerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPPromotion {

    public static String TAG = GPPromotion.class.getSimpleName();
    /**
     * Shared by the response callback and showBannerPopup. Index 0 is the banner to show next. The
     * list is cleared only once a non-empty array has been parsed.
     */
    public static List<GPBanner> bannerList = new ArrayList<GPBanner>();

    // 배너보여주기.
    public static void showBanner(final String name) {

        GPLog.pushLog("showBanner - name : " + name);

        // 배너 요청하기.
        GPPlatformAPI.requestBanner(name, new RALVATIX.GPCommonResopnseMessageListener() {
            @Override
            public void didReceivedResponse(String response, String paramName) {

                GPLog.pushLog("showBanner - response : " + response);

                JSONArray bannersInfo = null;
                try {
                    bannersInfo = new JSONArray(response);
                    GPLog.pushLog("showBanner - array : " + bannersInfo);

                    if(bannersInfo == null) {

                        // When nothing will be shown, a placement named "end" is reported as
                        // "end_none" and other names pass unchanged. The same renaming repeats on
                        // the exits below.
                        if(paramName.equals("end"))
                            paramName = "end_none";

                        RALVATIX.getMainListener().didFinishedBanner(paramName);
                        return;
                    }

                    if(bannersInfo.length() <= 0) {

                        if(paramName.equals("end"))
                            paramName = "end_none";

                        RALVATIX.getMainListener().didFinishedBanner(paramName);
                        return;
                    }

                    bannerList.clear();
                    for(int i=0; i<bannersInfo.length(); i++) {
                        JSONObject infoItem = bannersInfo.getJSONObject(i);

                        GPBanner banner = new GPBanner();
                        banner.setData(infoItem);
                        // Each banner keeps the requested placement name, which later becomes the
                        // bannerName extra and the name reported on finish.
                        banner.bannerName = paramName;

                        GPLog.pushLog("banner : " + banner.toString());

                        // Entries for which isSameBannerType is false are dropped. A response
                        // holding only such entries therefore reaches the else branch below.
                        if(banner.isSameBannerType()) bannerList.add(banner);
                    }

                    if(bannerList.size() > 0) {
                        GPBanner banner = bannerList.get(0);
                        // Only the type is passed; showBannerPopup reads the banner itself from
                        // bannerList and only logs the type.
                        showBannerPopup(banner.bannerType);
                    } else {

                        if(paramName.equals("end"))
                            paramName = "end_none";

                        RALVATIX.getMainListener().didFinishedBanner(paramName);
                    }
                } catch (JSONException e) {

                    if(paramName.equals("end"))
                        paramName = "end_none";

                    // A response that can't be parsed as an array still reaches the listener, with
                    // the same end_none renaming.
                    RALVATIX.getMainListener().didFinishedBanner(paramName);
                    e.printStackTrace();
                }
            }
        });
    }

    // 배너 팝업 보여주기.
    public static void showBannerPopup(int type) {

        GPLog.pushLog("showBannerPopup - type : " + type);

        Context context = RALVATIX.getContext();
        if(context == null) return;

        if(bannerList.size() <= 0) return;

        GPBanner banner = bannerList.get(0);
        if(banner == null) return;

        // The skip key is per banner ID; for example, ID 12 gives "banner_12". Its cached value is
        // compared with today's date string from GPUtil.
        String bannerKey = String.format("banner_%s", banner.bannerID);
        String curDate = GPUtil.getCurrentDate();
        String sharedPrefDate = GPUtil.getCacheDataString(bannerKey);

        if(sharedPrefDate.equals(curDate)) {
            GPLog.pushLog(String.format("[%s] banner is not showing for today.", bannerKey));
            // With one banner left, skipping it empties the list, so the finish callback is sent
            // here before removal. For example, two hidden banners give one callback, on the
            // second recursion.
            if(bannerList.size() == 1)
                RALVATIX.getMainListener().didFinishedBanner(banner.bannerName);

            if(bannerList.size() > 0) {
                bannerList.remove(0);
                showBannerPopup(type);
            }

            return;
        }

        // The flag is set before the activity is started.
        RALVATIX.isShowActivity = true;

        Intent intent = new Intent(context, BannerActivity.class);

        // BannerActivity gets every banner field as an extra. The entry stays at index 0 of
        // bannerList after the launch.
        intent.putExtra("bannerID", banner.bannerID);
        intent.putExtra("bannerName", banner.bannerName);
        intent.putExtra("bannerType", banner.bannerType);
        intent.putExtra("bannerURL", banner.bannerURL);
        intent.putExtra("showTime", banner.showTime);
        intent.putExtra("linkType", banner.linkType);
        intent.putExtra("linkURL", banner.linkURL);
        intent.putExtra("showToday", banner.showToday);
        context.startActivity(intent);
    }
}
