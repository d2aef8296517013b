/*
 * Uncaught-exception handler that passes each crash to UHServiceManager.setCrash and, if that
 * throws, logs both stack traces. It stores the handler it replaced but does not call it, so
 * forwarding is left to UHServiceManager.
 */
package draveza.io.unity_service;

import android.util.Log;

// 유니티에서 발생하는 Crash를 잡을 handler 정의

public class DravezaExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public DravezaExceptionHandler( Thread.UncaughtExceptionHandler handler ) {
        // The handler passed in can't be null, because its class name is read for this log line.
        UHLog.Log("unity_android", "Old EXHandler = "  + handler.getClass().getName() );
        UHLog.Log("unity_android", "new DravezaExceptionHandler()" );
        uncaughtExceptionHandler = handler;
    }

    public void uncaughtException( Thread t, Throwable ex ) {
        UHLog.Log("unity_android", "DravezaExceptionHandler.uncaughtException");
        try {
            UHLog.Log("unity_android", "Crash!!!");

            UHServiceManager.Get();
            UHServiceManager.setCrash(t, ex);

        }catch (Exception e) {
            UHLog.Log("unity_android", "Crash ex = "  + Log.getStackTraceString(ex) + " / " + Log.getStackTraceString(e));
            return;

        }
        finally {
            UHLog.Log("unity_android", "DravezaExceptionHandler.uncaughtException.finally" );
        }
    }
}
