/*
 * Checks offline sync against the stub server: tasks queued on the app's sync worker thread are
 * posted and leave the sync database, a failed task stays stored until a repeating alarm posts it
 * once the server is back, and an alarm run removes an entry created one below
 * Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT. Each test reads the stored entries through entries(),
 * which opens and closes its own database helper on every call.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import me.twig.twigme.api.Constants;
import me.twig.twigme.global.TwigMe;
import me.twig.twigme.helpers.SyncDataDatabaseHelper;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.receivers.SyncDataAlarmReceiver;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {

    @Test
    public void workerPostsAttendanceAndLocation() {
        queue(Constants.THREAD_REQUEST_TYPE_SYNC_ATTENDANCE_DATA, Constants.URL_HOST + "/v17/attendance", "{\"attendance\":{\"status\":\"IN\"}}");
        queue(Constants.THREAD_REQUEST_TYPE_SYNC_LOCATION_DATA, Constants.LOCATION_TRACKING_URL, "{\"lat\":12.9,\"lng\":77.6}");
        // Waits for both posts together, so the test does not depend on which task the worker
        // sends first.
        waitUntil(() -> server.posted("attendance").size() == 1 && server.posted("track").size() == 1);
        // Both posts succeeded, so nothing is left stored for a retry.
        assertEquals(0, entries().size());
    }

    @Test
    public void failedTaskIsKeptAndRetriedByTheAlarm() throws Exception {
        // With the server down before queueing, the post fails and the task has to be kept.
        server.stop();
        queue(Constants.THREAD_REQUEST_TYPE_SYNC_LOCATION_DATA, Constants.LOCATION_TRACKING_URL, "{\"lat\":1}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The stored entry and the scheduled alarm are waited for together, since the test needs
        // both before it goes on.
        waitUntil(() -> entries().size() == 1 && alarms.peekNextScheduledAlarm() != null);
        // 15 * 60 * 1000 = 900000 ms, a repeat every 15 minutes.
        assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Restarted on the port of Constants.URL_HOST, because the stored task still points at
        // that host.
        server = StubServer.start(Uri.parse(Constants.URL_HOST).getPort());
        // Firing the alarm by hand stands in for the 15 minutes passing.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitUntil(() -> entries().isEmpty());
        // The body reaches the server exactly once and unchanged.
        assertEquals(List.of("{\"lat\":1}"), server.posted("track"));
    }

    @Test
    public void retryGivesUpAfterTheRetryLimit() {
        server.stop();
        SyncDataDatabaseHelper helper = new SyncDataDatabaseHelper(app()).open();
        // This entry's last argument is one below the retry limit, while the next entry's is 0.
        helper.createEntrySyncUrl(Constants.URL_HOST + "/v17/attendance", "POST", "{}", 0, 0, Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT - 1);
        helper.createEntrySyncUrl(Constants.LOCATION_TRACKING_URL, "POST", "{}", 0, 0, 0);
        helper.close();
        // Called directly with a null intent, as the alarm would, while the server is still down.
        new SyncDataAlarmReceiver().onReceive(app(), null);
        waitUntil(() -> entries().size() == 1);
        // The entry at the limit is dropped after this failure; the one with retries left stays
        // for a later run.
        assertEquals(Constants.LOCATION_TRACKING_URL, entries().get(0).getUrl());
    }

    private static void queue(int kind, String url, String json) {
        SyncDataModel model = new SyncDataModel();
        model.setUrl(url);
        model.setMethod("POST");
        model.setJsonData(json);
        TwigMe.getSyncWorkerThread().queueTask(kind, model);
    }

    private static List<SyncDataModel> entries() {
        SyncDataDatabaseHelper helper = new SyncDataDatabaseHelper(app()).open();
        try {
            return helper.getSyncEntries();
        } finally {
            helper.close();
        }
    }
}
