/*
 * Keeps all of its state in static fields and is driven from Unity. startService binds
 * DravezaService on a new thread, and startTimer and stopTimer reach the service through
 * mainService once the connection reports. setResponse then either stops the service or forwards
 * the saved crash. initExceptionHandler installs the handlers, and setCrash stores the thread and
 * throwable that setResponse and setAndroidHandleException later pass to the previous default
 * handler.
 */
package draveza.io.unity_service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Set;

/**
 * Static bridge between Unity and the Android services: holds the upload data, binds
 * DravezaService, and chains the crash handlers.
 */
public class UHServiceManager {

    private static Context mContext = null;
    private static UHServiceManager instance = null;

    /**
     * Default upload URL, used until setActionData or setAFFilePath replaces it.
     */
    private static String mUrl = "http://httpbin.org/post";
    private static byte[] af_data = null;
    private static String af_filePath;
    private static String json_str;
    static boolean isService = false;

    static ArrayList<DravezaExceptionHandler> exhandlers = new ArrayList<DravezaExceptionHandler>();
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected. startTimer and stopTimer do
     * nothing while it is null, so calls made before the bind completes have no effect.
     */
    static DravezaService mainService;
    static DravezaService ms;
    // The binding that startService made last; stopService and the next startService unbind it.
    static ServiceConnection connection = null;
    static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    static Thread.UncaughtExceptionHandler unityMainDefaultUncaughtExceptionHandler;
    static Thread crashT = null;
    static Throwable crashEx = null;
    static boolean isCrashServiceRunning = false;
    /**
     * Set only by setAndroidHandleException and cleared by startService. setResponse reads it to
     * choose between forwarding the crash and stopping the service.
     */
    static boolean runByCrash = false;

    /**
     * Lazy instance; the data is all static, so the instance only gives access to the getters and
     * setResponse.
     */
    public static UHServiceManager Get() {

        if (instance == null){
            instance = new UHServiceManager();
        }
        return instance;
    }

    public static void androidCrashTest(){
        String trd = Thread.currentThread().getName();
        UHLog.Log("unity_android", "Current Thread : " + trd);
        UHLog.Log("unity_android", "Current EXHandler : " + Thread.currentThread().getUncaughtExceptionHandler().getClass().getName());

        Intent intent = new Intent(mContext, null);
        mContext.startActivity(intent);
    }

    public static void setContext(Context c){
        mContext = c;
    }

    /**
     * Stores what DravezaService.sendRequest will upload. The array reference is kept as given.
     */
    public static void setActionData(String url, String json , byte[] af_data) {
        mUrl = url;
        UHServiceManager.af_data = af_data;
        json_str = json;
        UHLog.Log("unity", "setActionData");
    }

    public static void setAFFilePath(String url, String afPath)
    {
        mUrl = url;
        af_filePath = afPath;
    }

    // 유니티로 부터 서비스 시작
    public static void startService(Context context, final int d)
    {
        runByCrash = false;

        // UnityPlayer.currentActivity is read on the new thread, so an activity must be current
        // when the thread runs.
        Thread t = new Thread() {
            public void run() {
                Activity unityAct = UnityPlayer.currentActivity;
                // The application context, not the activity, goes into mContext. It is used for
                // the Intent and is later returned to DravezaService by GetContext.
                setContext(unityAct.getApplicationContext());

                UHLog.Log("unity_android", "startService !!!!");
                if (mContext == null) {
                    UHLog.Log("unity_android", "mContext is null");
                } else {
                    UHLog.Log("unity_android", "mContext is not null");
                }
                Intent intent = new Intent(mContext, DravezaService.class);
                intent.putExtra("sec", d);

                UHLog.Log("unity_android", "startService 1");
                // Unbinding the last connection first means repeated startService calls keep one
                // binding instead of stacking them.
                if (connection != null)
                    unityAct.unbindService(connection);
                // BIND_AUTO_CREATE creates the service if needed. mainService is filled only
                // later, when onServiceConnected runs on the main thread.
                unityAct.bindService(intent, connection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mainService = null;
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        DravezaService.ServiceBinder mLocalBinder = (DravezaService.ServiceBinder) service;
                        mainService = mLocalBinder.getService();
                    }
                }, Context.BIND_AUTO_CREATE);
            }
    };
            t.start();
        UHLog.Log("unity_android", "startService 2");
    }


    public static void startTimer(int sec){
        UHLog.Log("unity_android", "UHServiceManager.startTimer ");
        if(mainService != null)
                mainService.InitTimer(sec);
    }
    public static void stopTimer(){
        UHLog.Log("unity_android", "UHServiceManager.stopTimer ");

        if (mainService != null)
            mainService.stopTimer();
    }


    /**
     * Unbinds first, so a service that exists only through this binding can end, and stopService
     * ends it if it was also started.
     */
    public static void stopService() {
        if (connection != null) {
            UnityPlayer.currentActivity.unbindService(connection);
            connection = null;
        }
        Intent intent2 = new Intent(mContext, DravezaService.class);
        UnityPlayer.currentActivity.stopService(intent2);
    }

    /**
     * Stops the crash-collecting service and clears the running flag.
     */
    public static void StopCrashService() {
        Intent intent2 = new Intent(mContext, UHCrashCollectService.class);
        UnityPlayer.currentActivity.stopService(intent2);
        isCrashServiceRunning = false;
    }


    public static void showToast(Context con, String msg){
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Called from SendHttpRequestTask.onPostExecute; str is not read. If runByCrash is set, the
     * saved crash goes to the previous default handler; otherwise the service is unbound and
     * stopped.
     */
    public void setResponse(String str) {
        if(runByCrash) {
            if (UHServiceManager.defaultUncaughtExceptionHandler != null) {
                UHServiceManager.defaultUncaughtExceptionHandler.uncaughtException(crashT, crashEx);
            }
        }
        else {
            stopService();
        }
    }

    public static void initExceptionHandler() {
        UHLog.Log("unity_android", "===== initExceptionHandler =====" );
        // The previous default is kept so that crashes can still reach it after the Draveza
        // handler runs.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new default handler wraps the old one. Because DravezaExceptionHandler doesn't call
        // what it wraps, the old default is reached only through setCrash, setResponse or
        // setAndroidHandleException.
        Thread.setDefaultUncaughtExceptionHandler(new DravezaExceptionHandler( UHServiceManager.defaultUncaughtExceptionHandler));
        // getAllStackTraces lists the live threads. Only the first one named "UnityMain" gets a
        // per-thread handler, which takes precedence over the default for that thread, and the
        // loop stops there.
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);
        for(Thread t : threadArray)
        {
            String s = t.getName();
            UHLog.Log("unity_android", "Thread Name ={0}" + s);

            if ("UnityMain".equals(s)) {
                // If UnityMain had no handler of its own, getUncaughtExceptionHandler returns its
                // ThreadGroup, so the value saved and wrapped is never null.
                UHServiceManager.unityMainDefaultUncaughtExceptionHandler = t.getUncaughtExceptionHandler();
                DravezaExceptionHandler h = new DravezaExceptionHandler(t.getUncaughtExceptionHandler());
                // Each call to initExceptionHandler adds another entry here and wraps whatever
                // handler the thread then had.
                UHServiceManager.exhandlers.add(h);
                t.setUncaughtExceptionHandler(h);

                break;
            }
        }

        UHLog.Log("unity_android", "startCrashService end");
    }


    /**
     * Saves the crash. On UnityMain it goes straight to the original default handler; on other
     * threads the message and stack trace are sent to the Unity "Draveza" object and the chain
     * goes no further here.
     */
    public static void setCrash(Thread t, Throwable ex)
    {
        Log.d("unity_android", "setCrash : " + ex);
        crashT = t;
        crashEx = ex;

        Log.d("unity_android", "setCrash - 1 ");

        // The branch depends on the thread running setCrash. When setCrash is called from
        // DravezaExceptionHandler, that is the thread that crashed.
        if("UnityMain".equals(Thread.currentThread().getName())) {
            if (UHServiceManager.defaultUncaughtExceptionHandler != null) {
                UHServiceManager.defaultUncaughtExceptionHandler.uncaughtException(crashT, crashEx);
            }
        }
        else {

            // The full stack trace is written into a string so it can go to Unity as one message.
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            printWriter.close();

            Log.d("unity_android", "setCrash - 2 ");
            String errMessage = ex.getMessage();
            String errStackTrace = result.toString();
            Log.d("unity_android", "setCrash - 3 ");

            // Message and trace go to the GameObject "Draveza" as two calls, in this order.
            // getMessage can return null for a throwable created without a message.
            UnityPlayer.UnitySendMessage("Draveza", "SetAndroidCrashMessage", errMessage);
            UnityPlayer.UnitySendMessage("Draveza", "SetAndroidCrashstackTrace", errStackTrace);
            Log.d("unity_android", "setCrash - 4 ");


        }
    }

    /**
     * Sets runByCrash so the next setResponse forwards rather than stops, then passes the saved
     * thread and throwable to the previous default handler. setCrash must have run first, or both
     * values are null.
     */
    public static void setAndroidHandleException()
    {
        runByCrash = true;
        if (UHServiceManager.defaultUncaughtExceptionHandler != null) {
            UHServiceManager.defaultUncaughtExceptionHandler.uncaughtException(crashT, crashEx);
        }
    }

    public Context GetContext()
    {
        return mContext;
    }

    public String GetURL()
    {
        return mUrl;
    }

    public String GetJsonString()
    {
        return json_str;
    }

    public byte[] GetAFData()
    {
        return af_data;
    }

    public String GetAFFilePath()
    {
        return af_filePath;
    }

    public static void SetDebug(boolean flag)
    {
        UHLog.SetDebug(flag);
    }

    /**
     * Returns the package's versionName, or an empty string when the lookup throws
     * NameNotFoundException.
     */
    public static String GetVersionCode()
    {
        String version = "";
        try {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

}
