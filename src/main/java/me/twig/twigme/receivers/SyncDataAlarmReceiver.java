/*
 * Runs the stored request queue on a repeating alarm: onReceive loads the queued requests, sends
 * each through TwigmeAPI.fetch, and each callback reopens the database to delete or mark only its
 * own entry. setAlarm and cancelAlarm build the same PendingIntent through pendingIntent, so a
 * cancel removes the alarm that setAlarm scheduled.
 */
package me.twig.twigme.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.SyncDataDatabaseHelper;
import me.twig.twigme.models.SyncDataModel;

/**
 * The repeating sync alarm: each time it fires it sends the requests that SyncDataDatabaseHelper
 * keeps again. A sent one is deleted, a failed one counts a retry; with none left it cancels
 * itself.
 */
public class SyncDataAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The list is read and the database closed before any request is sent, so the callbacks
        // never share this helper and each opens its own.
        SyncDataDatabaseHelper syncDataDatabaseHelper = new SyncDataDatabaseHelper(context);
        syncDataDatabaseHelper.open();
        List<SyncDataModel> entries = syncDataDatabaseHelper.getSyncEntries();
        syncDataDatabaseHelper.close();
        // An empty queue stops the alarm until setAlarm is called again.
        if (entries.isEmpty()) {
            cancelAlarm(context);
            return;
        }
        for (final SyncDataModel syncDataModel : entries) {
            // All requests go out at once without waiting for each other; their callbacks may
            // finish in any order, and each touches only its own row by id.
            TwigmeAPI.fetch(context, syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), false, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    SyncDataDatabaseHelper helper = new SyncDataDatabaseHelper(context);
                    helper.open();
                    helper.deleteEntrySyncUrl(syncDataModel.getId());
                    helper.close();
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    SyncDataDatabaseHelper helper = new SyncDataDatabaseHelper(context);
                    helper.open();
                    // Integer division stores the failure time in whole seconds, e.g. 12345 ms
                    // gives 12.
                    helper.updateEntrySyncFailed(syncDataModel.getId(), System.currentTimeMillis() / 1000);
                    helper.close();
                }
            });
        }
    }

    /**
     * Fires every interval milliseconds, the first time one interval from now.
     */
    public void setAlarm(Context context, int interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device, and an inexact
        // alarm may be shifted and batched by the system; e.g. an interval of 60000 fires about a
        // minute from now, then about every minute.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context));
    }

    private PendingIntent pendingIntent(Context context) {
        // Request code 0 with the same explicit intent gives a matching PendingIntent on each
        // call, which is what lets cancelAlarm find the alarm; FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, SyncDataAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }
}
