/*
 * Tests the side menu of the main screen. select fires a drawer item by its Constants id and
 * drains the main looper. Each step then checks what the item led to: the points dialog, a share
 * chooser, a page, the scan screen, or logout back to sign-in with the stored login token removed.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.util.StoredData;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends MainScreenTest {

    @Test
    public void sideMenuItemsReachTheirScreensAndHelpers() throws Exception {
        MainActivity main = openMain();
        select(main, Constants.SIDEBAR_MY_POINTS);
        // The points come from the server, so the dialog appears only once the call returns.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have 42 points", shadowOf(points).getMessage().toString());
        select(main, Constants.SIDEBAR_REFER_FRIEND);
        // A lambda cannot assign a local variable, so this one-slot array holds the intent the
        // poll below catches.
        Intent[] share = new Intent[1];
        waitUntil(() -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The share goes out as a chooser, and the text being shared sits in its EXTRA_INTENT.
        // That text must end with the referral path for the user's code.
        assertTrue(share[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("/v17/refer/DEMO42"));
        select(main, Constants.SIDEBAR_STORE_MANAGER);
        waitForScreen(main, "Become a store manager");
        select(main, Constants.SIDEBAR_HELP);
        waitForScreen(main, "Getting started");
        ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtDrawerUserName)).performClick();
        waitForScreen(main, "City: Pune");
        select(main, Constants.SIDEBAR_HOME);
        waitForScreen(main, "Order tools");
        select(main, Constants.SIDEBAR_LOGOUT);
        // Logout must start the sign-in screen and remove the login token from StoredData.
        assertTrue(followNextActivity() instanceof AuthenticationActivity);
        assertNull(StoredData.get(app(), StoredData.ULOGINTOKEN));
    }

    @Test
    public void sideMenuScanSendsTheTagToTheBaseCard() throws Exception {
        MainActivity main = openMain();
        select(main, Constants.SIDEBAR_SCAN_QR);
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scan screen is started with the base card URL and POST as its method, the request
        // the scanned tag is sent with.
        assertEquals(Constants.BASECARD_URL, scan.getStringExtra("url"));
        assertEquals(Constants.METHOD_POST, scan.getStringExtra("method"));
    }

    /**
     * performIdentifierAction runs the item's action as a tap would, without opening the drawer.
     * Idling the main looper then runs the posted work, so the next check sees its effect.
     */
    static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
