/*
 * Debug logging switch: Log forwards to Log.d only after SetDebug(true), and output is off by
 * default.
 */
package draveza.io.unity_service;

import android.util.Log;

public class UHLog {
    static boolean showLog = false;

    public static void Log(String tag, String logMsg)
    {
        if (showLog == true) {
            Log.d(tag, logMsg);
        }
    }
    public static void SetDebug(boolean flag)
    {
        showLog = flag;
    }
}
