/*
 * Robolectric tests of the main screen once the test server is stopped or the network is reported
 * down. Pages, the dashboard, projects and tasks seen online come back from their offline copies
 * under the offline snackbar. A home or back request that fails shows a server-unreachable toast
 * and leaves the current page in place. Each test first visits pages online through openMain and
 * tap, so they get stored, and only then calls server.stop() and/or
 * OfflineSubmitTest.network(false) before navigating again.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.helpers.OfflineDbHelper;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends MainScreenTest {

    @Test
    public void aPageSeenBeforeIsShownFromItsOfflineCopy() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        // Going back to the dashboard before stopping the server means the next tap on Orders is a
        // fresh request, so it can only be served from the stored copy.
        main.onBackPressed();
        waitForScreen(main, "Order tools");
        server.stop();
        OfflineSubmitTest.network(false);
        tap(main, "Orders");
        waitForScreen(main, main.getString(R.string.snack_bar_offline_message_for_offline_mode));
        assertTrue(shown(main).contains("Order 1003: Ladder"));
    }

    @Test
    public void backOfflineShowsTheDashboardKeptFromSignIn() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        // Only the network flag is turned off here and the server keeps running, so the dashboard
        // shown after back has to come from the offline store, not from a live reply.
        OfflineSubmitTest.network(false);
        main.onBackPressed();
        waitForScreen(main, main.getString(R.string.snack_bar_offline_message_for_offline_mode));
        assertTrue(shown(main).contains("Order tools"));
        assertEquals(Constants.TWIGME_DASHBOARD_TITLE, main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aHomeWhoseRequestFailsLeavesBackToThePageShown() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        // The server is stopped but the network is still reported up, so requests are attempted
        // and fail with a toast instead of falling back to offline mode.
        server.stop();
        SideMenuTest.select(main, Constants.SIDEBAR_HOME);
        waitForToast(main.getString(R.string.serverUnreachable));
        // Clearing the toasts makes the second waitForToast match only a toast raised by the back
        // press, not the one left over from the home request.
        ShadowToast.reset();
        main.onBackPressed();
        // A failed back must not close the activity; it stays on Orders and the back can be
        // retried.
        assertFalse(main.isFinishing());
        waitForToast(main.getString(R.string.serverUnreachable));
    }

    @Test
    public void aBackWhoseRequestFailsKeepsThePageAndTriesAgain() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        server.stop();
        main.onBackPressed();
        waitForToast(main.getString(R.string.serverUnreachable));
        ShadowToast.reset();
        main.onBackPressed();
        waitForToast(main.getString(R.string.serverUnreachable));
        assertFalse(main.isFinishing());
        assertTrue(shown(main).contains("Order 1003: Ladder"));
    }

    @Test
    public void aProjectThatMyProjectsKeptOpensOfflineWithItsTasks() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Projects");
        waitForScreen(main, "100%");
        main.onBackPressed();
        waitForScreen(main, "Order tools");
        server.stop();
        OfflineSubmitTest.network(false);
        tap(main, "My Projects");
        waitForScreen(main, "Warehouse move");
        tap(main, "Warehouse move");
        waitForScreen(main, "Pack the stock");
    }

    @Test
    public void aCardKeptOfflineKeepsItsInteractionUntilSynced() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        // Writes an unsynced interaction for card 701 straight into the offline database, as a
        // queued submission would be.
        OfflineDbHelper db = new OfflineDbHelper(app());
        db.open();
        db.setOfflineCardInteractionData("701", "http://example/submit", "POST", "{\"done\":true}");
        db.close();
        // Switching to another tab and back makes the task list draw again, which is when it reads
        // the stored row and marks the card as not synced.
        tab(main, 1);
        waitForScreen(main, "Order shelving");
        tab(main, 0);
        waitForScreen(main, main.getString(R.string.notSynced));
        CardsListFragment tasks = (CardsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(tasks.isFoundUnSyncedDataOnPage());
        db.open();
        // Unsynced entries are keyed by the tab URL plus the card id, so the lookup uses the
        // list's current URL.
        assertEquals("{\"done\":true}", db.getCardUnSyncDataInteractionEntry(tasks.getCurrentTabURL(), "701").getJsonData());
        db.close();
    }

    @Test
    public void tasksSeenOnlineOpenOfflineAfterARelaunchAndTheirFormWaitsUnsynced() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        server.stop();
        OfflineSubmitTest.network(false);
        // Relaunches through the splash screen while offline; the main screen it starts must
        // rebuild the tasks from what was stored while online.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        main = (MainActivity) followNextActivity();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        InteractionActivity form = OfflineSubmitTest.submitReport(main);
        // Returns the form's result intent to the main screen with RESULT_OK, as if the form
        // activity had finished, so the submission is queued and the card shows the not-synced
        // label.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitForScreen(main, main.getString(R.string.notSynced));
    }

    /**
     * Taps a filter tab; task pages keep their tab bar hidden.
     */
    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.hScrollFilterLayout)).getChildAt(index).performClick();
    }
}
