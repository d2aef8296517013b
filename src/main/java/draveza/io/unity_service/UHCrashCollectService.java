/*
 * Service that, when created, starts a shared Timer whose tasks post to a Handler that counts and
 * logs ticks. onDestroy cancels the timer and sets it to null, so a later onCreate builds a new
 * one.
 */
package draveza.io.unity_service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class UHCrashCollectService  extends Service {

    private static java.util.Timer timer = new java.util.Timer();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so this service runs only when it is started.
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d("draveza", " ===== Start UHCrashCollectService ===== ");

        super.onCreate();
        // startTimer(10) gives a period of 10 * 100 = 1000 ms, with the first tick at once.
        startTimer(10);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        UHLog.Log("unity_crash", "Service - onStartCommand !!");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels the shared timer, so a stopped service stops ticking; the next onCreate starts a new one.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        timer.cancel();
        timer = null;
    }

    int tick = 0;
    private final Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            tick++;
            UHLog.Log("unity_crash", "Tick = " + tick);
            if (tick > 9) {

                String str = null;
                Log.d("unity_crash", str);
            }
        }
    };
    public void startTimer(int sec){
        UHLog.Log("unity_crash", "Service - startTimer");
        if (timer == null) {
            timer = new java.util.Timer();
        }
        // Nothing resets tick or cancels an existing schedule here, so a second call adds a second
        // task to the same timer.
        timer.scheduleAtFixedRate(new UHCrashCollectService.mainTask(), 0, sec * 100);
    }


    private class mainTask extends TimerTask
    {
        public void run()
        {
            toastHandler.sendEmptyMessage(0);
        }
    }


}
