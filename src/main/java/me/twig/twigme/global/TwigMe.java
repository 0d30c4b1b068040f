package me.twig.twigme.global;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.threads.SyncWorkerThread;

/**
 * The app's Application. It keeps the application context for the classes that have none of
 * their own (ConfigHelper, Constants), and runs the app's one SyncWorkerThread, which takes the
 * attendance and location sync tasks (queueTask) and answers on the main thread.
 */
public class TwigMe extends Application implements SyncWorkerThread.Callback {
    private static Context appContext;
    private static SyncWorkerThread syncWorkerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        syncWorkerThread = new SyncWorkerThread(appContext, new Handler(Looper.getMainLooper()), this);
        syncWorkerThread.start();
        syncWorkerThread.prepareHandler();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SyncWorkerThread getSyncWorkerThread() {
        return syncWorkerThread;
    }

    @Override
    public void onDataSyncSuccess(int method, TwigmeAPI.CallResult result) {
        Log.i("TwigMe", "Sync task " + method + " sent");
    }

    @Override
    public void onDataSyncFailure(int method, TwigmeAPI.CallResult result) {
        Log.e("TwigMe", "Sync task " + method + " failed: " + result.getFailureMessage());
    }
}
