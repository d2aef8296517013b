package com.ralvatix.support;

import android.content.Context;
import android.content.Intent;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.SupportActivity;

public class GPSupport {
    public static String TAG = "GPSupport";
    public static boolean isFirst = false;
    public static boolean isAgreedNightPush = false;

    public static void showSupportView() {
        Context context = RALVATIX.getContext();
        // Without a context the support screen is silently skipped.
        if (context != null) {
            Intent in = new Intent(context, SupportActivity.class);
            context.startActivity(in);
        }
    }

    public static void showAgreementView() {
        // "1" in the cache means the terms were already agreed to
        final String agreeTerms = GPUtil.getCacheDataString("agreeterms");
        if (agreeTerms != null && agreeTerms.equals("1")) {
            isFirst = false;
        } else {
            isFirst = true;
        }
        // When already agreed, the listener is told at once and no screen opens; isFirst is
        // recomputed from the cache on every call.
        if(!isFirst){
            RALVATIX.getMainListener().didAgreedTerms();
            return;
        }

        final Context context = RALVATIX.getContext();
        // With no context nothing opens and the listener is never called.
        if (context != null) {
            RALVATIX.isShowAgreemnet = true;
            Intent in = new Intent(context, AgreementActivity.class);
            context.startActivity(in);
        }

    }
}
