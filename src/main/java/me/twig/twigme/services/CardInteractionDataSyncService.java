/*
 * Drives a send loop through sync: each round reads the unsynced entries, posts them all, and
 * counts the replies in sending; the last reply schedules the next round through handler. Rounds
 * end when the list is empty, through stopSelf, or when the network is gone, where waitForNetwork
 * registers a receiver that restarts sync. sending and failed are shared by all callbacks of a
 * round, and onDestroy drops queued rounds and the receiver.
 */
package me.twig.twigme.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.util.Utils;

/**
 * Sends the interactions that forms stored on cards kept offline (OfflineDbHelper) once the
 * network is there. A sent one is marked synced; a failed one counts a retry and the round runs
 * again after RETRY_AFTER ms until OfflineDbHelper gives it up. Without network it waits for the
 * connectivity broadcast; with nothing left to send it stops.
 */
public class CardInteractionDataSyncService extends Service {
    /**
     * Delay in milliseconds before a round that had any failure is tried again.
     */
    private static final long RETRY_AFTER = 5000;
    /**
     * Posts to the main thread; sync removes all of its queued callbacks, so a waiting round is
     * dropped when one starts early.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver networkReceiver;
    /**
     * Replies still awaited in the current round; while above zero, sync returns without doing
     * anything.
     */
    private int sending;
    /**
     * Set when any reply of the round failed, and picks the delay of the next round.
     */
    private boolean failed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sync();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and so sync again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    /**
     * One round: every waiting interaction is posted once; a round still sending is not doubled.
     */
    private void sync() {
        if (sending > 0) {
            return;
        }
        // Drops a retry that was waiting, since this round replaces it.
        handler.removeCallbacksAndMessages(null);
        if (!Utils.isInternetAvailable(this)) {
            waitForNetwork();
            return;
        }
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(this);
        offlineDbHelper.open();
        List<SyncDataModel> entries = offlineDbHelper.getCardUnSyncDataInteractionEntries();
        offlineDbHelper.close();
        if (entries.isEmpty()) {
            stopSelf();
            return;
        }
        // Set before any request goes out, so a reply that arrives while the loop is still running
        // cannot bring the count to zero early.
        sending = entries.size();
        failed = false;
        for (final SyncDataModel entry : entries) {
            TwigmeAPI.fetch(this, entry.getUrl(), entry.getMethod(), entry.getJsonData(), false, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    sent(entry, true);
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    sent(entry, false);
                }
            });
        }
    }

    private void sent(SyncDataModel entry, boolean synced) {
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(this);
        offlineDbHelper.open();
        if (synced) {
            offlineDbHelper.setCardInteractionDataSynced(entry.getId());
        } else {
            offlineDbHelper.updateCardInteractionDataSyncFailed(entry.getId());
            failed = true;
        }
        offlineDbHelper.close();
        // Only the last reply schedules the next round: with 3 entries and one failure the count
        // goes 2, 1, 0 and sync runs again after 5000 ms; with no failure it runs at once and
        // stops when the list comes back empty.
        if (--sending == 0) {
            handler.postDelayed(this::sync, failed ? RETRY_AFTER : 0);
        }
    }

    private void waitForNetwork() {
        // Keeps a single receiver registered at a time.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.isInternetAvailable(context)) {
                    // Unregistered and cleared before sync, so that sync, finding no network
                    // again, can register a new one.
                    unregisterReceiver(this);
                    networkReceiver = null;
                    sync();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
