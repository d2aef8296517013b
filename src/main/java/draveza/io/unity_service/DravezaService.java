/*
 * Bound service that runs a Timer and, on the tenth tick after the timer starts, sends a multipart
 * upload of the data held by UHServiceManager. Timer tasks post an empty message to a Handler
 * created with the service. That handler counts ticks and, past nine, stops the timer and starts
 * SendHttpRequestTask. The result goes to UHServiceManager.setResponse. Callers reach the instance
 * through ServiceBinder and drive it with InitTimer and stopTimer.
 */
package draveza.io.unity_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DravezaService extends Service
{
    private Context ctx;
    /**
     * The timer is static, so all instances share it. stopTimer cancels and nulls it, and
     * startTimer builds a new one, because a cancelled java.util.Timer can't be scheduled again.
     */
    private static Timer timer = new Timer();
    @Override
    public void onCreate()
    {
        UHLog.Log("unity_android", "Service - onCreate  !! ");
        super.onCreate();
    }

    IBinder mBinder = new ServiceBinder();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        UHLog.Log("unity_android", "Service - onStartCommand !!");


        // ctx is assigned only here, and SendHttpRequestTaskTest shows its Toast with it.
        ctx = UHServiceManager.Get().GetContext();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        UHLog.Log("unity_android", "Service - onBind  !! ");
        return mBinder;
    }

    public void InitExceptionHandler()
    {
        UHLog.Log("unity_android", "DravezaService.InitExceptionHandler ");

    }

    /**
     * stopTimer resets tick and drops the old Timer before a fresh one is scheduled, so repeated
     * calls leave a single schedule counting from zero.
     */
    public void InitTimer(int sec){
        UHLog.Log("unity_android", "DravezaService.InitTimer ");
        stopTimer();
        startTimer(sec);
    }
    int tick = 0;
    public void startTimer(int sec){
        UHLog.Log("unity_android", "Service - startTimer");
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick fires at once and then every sec * 100 ms. For example, sec = 10 gives
        // 1000 ms, so the tenth tick, and the upload, come about 9 seconds later.
        timer.scheduleAtFixedRate(new mainTask(), 0, sec * 100);
    }

    public void stopTimer()
    {
        tick = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        UHLog.Log("unity_android", "Service - onDestroy");
        // Cancels the shared timer so no task posts to the handler once the service is gone.
        stopTimer();
    }

    /**
     * Reads the URL, JSON string and file bytes from UHServiceManager, so setActionData must have
     * run first. The network work runs off the main thread inside the AsyncTask.
     */
    void sendRequest()
    {
        String url = UHServiceManager.Get().GetURL();
        String actionStr = UHServiceManager.Get().GetJsonString();
        UHLog.Log("unity_android", "sendRequest : url =" + url);
        UHLog.Log("unity_android", "sendRequest : actionStr = " + actionStr);

        SendHttpRequestTask t = new SendHttpRequestTask();
        t.execute(url, actionStr);
    }

    public void sendRequest(String _url)
    {
        UHLog.Log("unity_android", "sendRequest : " + _url);

        SendHttpRequestTaskTest t = new SendHttpRequestTaskTest();
        t.execute(_url);
    }


    private final Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // tick counts messages since the last stopTimer. Because the tenth one stops the timer
            // before sending, one start gives one request.
            tick++;
            UHLog.Log("unity_android", "Tick = " + tick);
            if (tick > 9) {
                stopTimer();
                sendRequest();
            }
        }
    };

    private class mainTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer's own thread. Posting the message moves the tick handling onto the
            // handler's thread.
            toastHandler.sendEmptyMessage(0);
        }
    }

    private class SendHttpRequestTaskTest extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            try {

                HttpClient multipart = new HttpClient(url);
                return multipart.getResponse();

            } catch (Throwable e) {
                e.printStackTrace();
                UHLog.Log("unity_android", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            UHLog.Log("unity_android", "SendHttpRequestTaskTest.onPostExecute : Response = " + result);

            Toast.makeText(ctx, "Response = " + result, Toast.LENGTH_SHORT).show();

        }
    }

    private class SendHttpRequestTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            String json = params[1];

            try {
                HttpClient multipart = new HttpClient(url);

                multipart.connectForMultipart();

                // The JSON goes in form field "d" and the bytes from GetAFData go as file "af.dat"
                // in field "f". Both are added between connectForMultipart and finishMultipart.
                multipart.addFormPart("d", json);
                multipart.addFilePart("f","af.dat", UHServiceManager.Get().GetAFData());

                multipart.finishMultipart();

                //In case of URL connection requires to check the response of server
                return multipart.getResponse();

            } catch (Throwable e) {
                e.printStackTrace();
                UHLog.Log("unity_android", e.toString());
            }
            // The server's answer when the upload worked, null when it failed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            UHLog.Log("unity_android", "onPostExecute : Response = " + result);
            // UHServiceManager picks the next step from runByCrash: it forwards the saved crash or
            // stops this service.
            UHServiceManager.Get().setResponse(result);

        }
    }

    /**
     * Local binder. UHServiceManager casts the IBinder returned by onBind to this type to get the
     * running service.
     */
    public class ServiceBinder extends Binder
    {
        DravezaService getService()
        {
            return DravezaService.this;
        }
    }

}
