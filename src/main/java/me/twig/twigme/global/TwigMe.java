package me.twig.twigme.global;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.threads.SyncWorkerThread;
import me.twig.twigme.util.StoredData;

/**
 * The app's Application. It keeps the application context for the classes that have none of
 * their own (ConfigHelper, Constants), sends each new push token to the server, and runs the
 * app's one SyncWorkerThread, which takes the attendance and location sync tasks (queueTask) and
 * answers on the main thread.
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
        // RegistrationIntentService broadcasts this once it has stored a new push token.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendAppTokenToServer(TwigMe.this);
            }
        }, new IntentFilter(Constants.REGISTRATION_COMPLETE));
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

    /**
     * Sends the stored token; "sentTokenToServer" says whether the server took it.
     */
    private static void sendAppTokenToServer(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TwigmeAPI.sendAppToken(context, StoredData.get(context, StoredData.APPTOKENGCM), new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                preferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, true).apply();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                Log.e("TwigMe", "Failed to send the push token: " + result.getFailureMessage());
                preferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, false).apply();
            }
        });
    }
}
