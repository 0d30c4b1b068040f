/*
 * Robolectric tests that drive MainActivity end to end against the stub server. Most of them start
 * from openMain, which signs the seeded user in and waits for the dashboard. Each test taps cards
 * by their shown text and waits until a wanted text appears. It then checks the fragment in the
 * container, the pager's tabs, back navigation, refreshes, dialogs or what the server received.
 * State the tests inspect also lives outside the activity: the static current URL, default shared
 * preferences, stored data, and the server field, which one test stops and restarts on the same
 * port with changed data.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import me.twig.twigme.activities.HelpActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsGridFragment;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.HomeScreenPagerFragment;
import me.twig.twigme.fragments.NoResultsFoundFragment;
import me.twig.twigme.fragments.SearchFragment;
import me.twig.twigme.gcm.RegistrationIntentService;
import me.twig.twigme.gcm.TwigMeGcmListenerService;
import me.twig.twigme.util.StoredData;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTest {

    @Test
    public void dashboardAfterSignInAndAPageWithTabs() throws Exception {
        // openMain returns only once "Orders" shows, so the dashboard texts asserted next are
        // already loaded.
        MainActivity main = openMain();
        assertTrue(shown(main).containsAll(Arrays.asList("Order tools", "Catalogue", "Everything an order needs")));
        tap(main, "Catalogue");
        waitForScreen(main, "Spring sale");
        // The tapped card opens a paged screen, and page() reads whatever fragment now fills the
        // container.
        assertTrue(page(main) instanceof HomeScreenPagerFragment);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem returns the fragment the pager adapter holds for each position, so all
        // three tabs can be checked without swiping to them.
        Fragment[] tabs = {
                (Fragment) pager.getAdapter().instantiateItem(pager, 0),
                (Fragment) pager.getAdapter().instantiateItem(pager, 1),
                (Fragment) pager.getAdapter().instantiateItem(pager, 2)};
        // Comparing classes with assertEquals demands exactly CardsListFragment for the first tab,
        // while the other two tabs would also pass with subclasses.
        assertEquals(CardsListFragment.class, tabs[0].getClass());
        assertTrue(tabs[1] instanceof CardsGridFragment);
        assertTrue(tabs[2] instanceof SearchFragment);
    }

    @Test
    public void aPageThatArrivesAfterTheAppWentToTheBackgroundIsShown() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        // Saving instance state and then stopping the activity puts it in the background while the
        // "Orders" page is still loading; the wait proves that the page arriving afterwards is
        // still shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        waitForScreen(main, "Load more");
    }

    @Test
    public void cardPageLoadsTheNextPageSwitchesTabsAndShowsAnEmptyPage() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        // The first page of orders stops before order 1004 and ends in a "Load more" card.
        assertFalse(shown(main).contains("Order 1004: Tape"));
        tap(main, "Load more");
        waitForScreen(main, "Order 1005: Rollers");
        // After loading more, order 1005 is added and order 1001 stays, so the next page is
        // appended rather than swapped in, and "Load more" is gone because no further page
        // follows.
        assertFalse(shown(main).contains("Load more"));
        assertTrue(shown(main).contains("Order 1001: Paint"));
        RecyclerView cards = main.findViewById(R.id.cards_recycler_view);
        // One item decoration on the list; the same count after switching tabs shows that a tab
        // switch does not add a second one.
        assertEquals(1, cards.getItemDecorationCount());
        tap(main, "Closed");
        // The "Closed" tab replaces the list, so the wait ends once order 1001 disappears.
        waitUntil(() -> !shown(main).contains("Order 1001: Paint"));
        assertEquals(1, cards.getItemDecorationCount());
        assertTrue(shown(main).containsAll(Arrays.asList("Order 1002: Brushes", "Order 1005: Rollers")));
        // Back leaves the card list for the previous screen, whose "Archive" card opens a page
        // with no results.
        main.onBackPressed();
        waitForScreen(main, "Archive");
        tap(main, "Archive");
        waitUntil(() -> page(main) instanceof NoResultsFoundFragment);
        assertTrue(shown(main).contains(main.getString(R.string.no_results_pri_text)));
    }

    @Test
    public void backReturnsThroughTheHistoryAndARedirectIsFollowed() throws Exception {
        MainActivity main = openMain();
        tap(main, "Old orders");
        waitForScreen(main, "Load more");
        // getCurrentUrl is static; after tapping "Old orders" it names the orders page, which is
        // how the test sees that the redirect was followed.
        assertTrue(MainActivity.getCurrentUrl().endsWith("/v17/pages/orders"));
        assertFalse(main.isDashBoardOfApp());
        // Back on a page other than the dashboard returns to the dashboard, and back on the
        // dashboard finishes the activity.
        main.onBackPressed();
        waitForScreen(main, "Order tools");
        assertTrue(main.isDashBoardOfApp());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNotificationOpensItsPageOverTheDashboard() throws Exception {
        signIn();
        // The url and method extras make MainActivity open that page at launch, as a tapped
        // notification does; back still lands on the dashboard, though it was never shown.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("url", Constants.URL_HOST + "/v17/pages/contacts").putExtra("method", "GET");
        MainActivity main = launch(MainActivity.class, intent);
        waitForScreen(main, "Chen Li");
        main.onBackPressed();
        waitForScreen(main, "Order tools");
    }

    @Test
    public void swipeToRefreshLoadsThePageAgain() throws Exception {
        MainActivity main = openMain();
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read; a failure leaves it false, so the wait would not end.
        boolean[] saved = new boolean[1];
        // Posting the card order [3,1] for the dashboard changes what the server returns on the
        // next dashboard load.
        TwigmeAPI.fetch(app(), Constants.CUSTOMIZE_CARDS_URL + "dashboard", "POST", "{\"cards\":[3,1]}", false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                saved[0] = true;
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
            }
        });
        waitUntil(() -> saved[0]);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so
        // reflection reads it and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The reloaded dashboard no longer shows "Order tools" and lists Contacts before Orders,
        // the order just saved.
        waitUntil(() -> !shown(main).contains("Order tools"));
        assertTrue(shown(main).indexOf("Contacts") < shown(main).indexOf("Orders"));
    }

    @Test
    public void aRelaunchOverAForcedUpgradeShowsItsDialogAndReloadsTheDashboard() throws Exception {
        // The server restarts on its own port with a copy of data.json in which every quoted
        // number after a key ending in _version becomes "9"; for example ..._version": "2.4"
        // becomes ..._version": "9".
        server.stop();
        Path data = Paths.get("target", "data-upgrade.json");
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data.json")).replaceAll("(_version\": )\"[0-9.]+\"", "$1\"9\""));
        server = StubServer.start(server.port(), data);
        MainActivity main = openMain();
        // The splash screen is launched again, as a relaunch from the launcher would do, while
        // main is still open.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The wait needs both the dialog and a fresh request for the dashboard at the server.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && server.hits("/v17/zvice/dashboard") > 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.force_upgrade_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The upgrade dialog cannot be dismissed by back or by tapping outside it; its negative
        // button, once the looper has run, finishes main.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushTokenHandedBeforeSignInReachesTheServerOnceSignedIn() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The token arrives before anyone signs in: onNewToken records a start of
        // RegistrationIntentService, and handleIntent runs that service at once.
        Robolectric.buildService(TwigMeGcmListenerService.class).create().get().onNewToken("new");
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        // Before sign-in only the presence of the flag is awaited; after sign-in the flag must
        // become true.
        waitUntil(() -> prefs.contains(Constants.SENT_TOKEN_TO_SERVER));
        // Signing in and opening the started activity records another start of the registration
        // service, which the test then runs by hand.
        openStarted(signIn("demo@example.com", "demo1234"));
        Intent registration = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitUntil(() -> prefs.getBoolean(Constants.SENT_TOKEN_TO_SERVER, false));
        // The debug endpoint lists the user's tokens on the server, and it must hold exactly one:
        // the stored APPTOKENGCM value.
        String tokens = call(Constants.URL_HOST + "/v17/debug/apptoken/demo@example.com", "GET", null).getJSONArray("data").toString();
        assertEquals("[\"" + StoredData.get(app(), StoredData.APPTOKENGCM) + "\"]", tokens);
    }

    @Test
    public void theHelpScreenOpensOnlyTheFirstTimeAfterSignIn() throws Exception {
        Intent intent = signIn("demo@example.com", "demo1234");
        // The same sign-in intent is opened twice: the first time a HelpActivity follows, and the
        // second time no activity is started at all.
        openStarted(intent);
        assertTrue(followNextActivity() instanceof HelpActivity);
        openStarted(intent);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * The fragment now in the main container, or null when none is there.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
