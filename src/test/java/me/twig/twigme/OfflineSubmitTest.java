/*
 * Tests that follow task 701's report form through the offline store. submitReport fills the form
 * and sends it from the "My Tasks" page, and network switches the connectivity the app sees.
 * startSync runs CardInteractionDataSyncService from the start the app recorded, and waiting
 * counts what the offline database still holds. The stub server's hit counts and posted bodies
 * then show what was sent and how often.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.services.CardInteractionDataSyncService;
import me.twig.twigme.util.Utils;

/**
 * A task card kept offline: its form, marked to save offline, is stored while there is no
 * network and sent by the sync service when the network is back; online it is sent at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSubmitTest extends MainScreenTest {
    /**
     * The task's report endpoint; server.hits counts each request to it, including the five
     * refused ones in the retry test.
     */
    private static final String REPORT = "/v17/business/1001/tasks/701/report";

    @Test
    public void aFormSubmittedOfflineIsSyncedWhenTheNetworkIsBack() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        // The network is off before the form is submitted, so the form is kept offline.
        network(false);
        InteractionActivity form = submitReport(main);
        waitForToast(main.getString(R.string.formSubmittedInOfflineMode));
        // The service runs, but while offline nothing reaches the report endpoint and the entry
        // stays waiting.
        CardInteractionDataSyncService sync = startSync();
        assertEquals(0, server.hits(REPORT));
        assertEquals(1, waiting());

        // Back online, the page shows the card unsynced until the service has sent its form.
        network(true);
        // The form's result goes to main under the start that submitReport only peeked at, so that
        // start is still there to take.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitForScreen(main, main.getString(R.string.notSynced));
        // The connectivity broadcast lets the waiting service send the form, and the service stops
        // itself once done.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shadowOf(sync).isStoppedBySelf());
        assertEquals(1, server.posted("report").size());
        // The sent body carries the width typed in the form.
        assertTrue(server.posted("report").get(0).contains("\"width\":\"4.5\""));
        assertEquals(0, waiting());

        // The user pulls the page down: the card shows its form synced.
        pullToRefresh(main);
        waitUntil(() -> !texts(main).contains(main.getString(R.string.notSynced)) && texts(main).contains("Measure the shop"));
        // The refresh only reloads the page; the report endpoint still has a single hit.
        assertEquals(1, server.hits(REPORT));
    }

    @Test
    public void onlineTheStoredFormIsSentAtOnce() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        submitReport(main);
        // Online, the service sends the stored form on its first run and empties the store.
        startSync();
        waitUntil(() -> waiting() == 0);
        assertEquals(1, server.posted("report").size());
    }

    @Test
    public void aFormTheServerRefusesIsTriedFiveTimesThenGivenUp() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        OfflineDbHelper db = new OfflineDbHelper(app()).open();
        // An entry with the body "{}" is one the server refuses, so no body is ever recorded as
        // posted.
        db.setOfflineCardInteractionData("701", Constants.URL_HOST + REPORT, "POST", "{}");
        db.close();
        // This records the service start that startSync then runs.
        Utils.startCardInteractionDataSynService(app());
        CardInteractionDataSyncService sync = startSync();
        // Each round waits for the hit count to reach the try number, then moves the clock six
        // seconds so the next retry is due; sent is a final copy of tries for the lambda.
        for (int tries = 1; tries <= 5; tries++) {
            int sent = tries;
            waitUntil(() -> server.hits(REPORT) == sent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        // After the fifth try the service gives the entry up, removes it and stops itself.
        waitUntil(() -> shadowOf(sync).isStoppedBySelf());
        assertEquals(5, server.hits(REPORT));
        assertEquals(0, waiting());
        assertTrue(server.posted("report").isEmpty());
    }

    /** Opens the card's form, fills the width and submits it. */
    static InteractionActivity submitReport(MainActivity main) {
        tap(main, "Report measurements");
        // peekNextStartedActivityForResult leaves the recorded start in place, so the caller can
        // still take it to deliver the form's result.
        InteractionActivity form = (InteractionActivity) openStarted(shadowOf(main).peekNextStartedActivityForResult().intent);
        ((EditText) FormTest.widget(form, "width")).setText("4.5");
        click(form, R.id.btnSave);
        waitUntil(form::isFinishing);
        return form;
    }

    /** Starts the service that the app asked for, as the device does. */
    private static CardInteractionDataSyncService startSync() {
        // getNextStartedService takes the start the app recorded, and startCommand with flags 0
        // and start id 1 runs it as the system would.
        return Robolectric.buildService(CardInteractionDataSyncService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
    }

    /** How many stored interactions wait to be sent. */
    private static int waiting() {
        // Opens and closes its own helper, so the count reflects what the service has written so
        // far.
        OfflineDbHelper db = new OfflineDbHelper(app()).open();
        int waiting = db.getCardUnSyncDataInteractionEntries().size();
        db.close();
        return waiting;
    }

    static void pullToRefresh(MainActivity main) throws Exception {
        // The refresh listener lives in SwipeRefreshLayout's private mListener field, so
        // reflection fetches it and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    static void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports an available Wi-Fi network that is either
        // connected or disconnected, and the app reads it as the active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
