/*
 * Tests of notifications. pushFor sends business pushes aimed at a page and a group, and stored
 * shows what the notification database kept. From there the tests follow the unread count into the
 * side menu or top bar, then the NotificationsActivity list, its taps and its long-press actions.
 * A tapped notification is marked read and yields an intent for MainActivity with the page's url,
 * method and data. The group and top-bar modes are static flags in Constants, so a test that turns
 * them on relies on the @After method to turn them off again.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.twig.libs.expandingview.ExpandingList;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.NotificationsActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.fragments.CardNotificationsGroupFragment;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.models.NotificationModel;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends MainScreenTest {

    /**
     * The Constants flags are static and outlive a test, so each test ends with the flat list and
     * the count in the side menu.
     */
    @After
    public void flatListWithoutTopBar() {
        Constants.IS_GROUP_TYPE_NOTIFICATIONS = false;
        Constants.NOTIFICATION_ON_TOP_BAR = false;
    }

    /**
     * A business push for the page, in the group.
     */
    static void pushFor(String title, String page, String group) {
        // Starts from PushTest.business's push, moves its link from card 7 to the named page and
        // adds a groupTitle just before businessDomain; pushFor("Offer", "catalogue", "Offers")
        // links /v17/pages/catalogue in group "Offers", and "" gives an empty group.
        push(PushTest.business("acme", title, "null").replace("/v17/cards/7", "/v17/pages/" + page)
                .replace("\"businessDomain\"", "\"groupTitle\":\"" + group + "\",\"businessDomain\""));
    }

    static List<String> stored(boolean unreadOnly) {
        // Opens and closes a helper of its own, so each call reads what the app has written so
        // far.
        NotificationDatabaseHelper db = new NotificationDatabaseHelper(app()).open();
        List<String> titles = new ArrayList<>();
        for (NotificationModel notification : db.getNotificationList()) {
            // A notification counts as unread when getRead() is 0; titles come in the order the
            // database returns them.
            if (!unreadOnly || notification.getRead() == 0) {
                titles.add(notification.getTitle());
            }
        }
        db.close();
        return titles;
    }

    static void tapRow(ListView list, int position) {
        // performItemClick with the adapter's own view for the row stands in for a finger tap;
        // idle runs what the tap posts to the main looper.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideMenuCountsUnreadAndOpensTheScreenWhereATapMarksReadAndOpensThePage() throws Exception {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn("demo@example.com", "demo1234")).setup();
        MainActivity main = controller.get();
        waitForScreen(main, "Orders");
        pushFor("Contacts changed", "contacts", "");
        pushFor("New orders", "orders", "");
        shadowOf(Looper.getMainLooper()).idle();
        Menu sideMenu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The side menu item's title carries the unread count: two after two pushes.
        assertEquals("Notifications (2)", sideMenu.findItem(Constants.SIDEBAR_NOTIFICATIONS).getTitle().toString());

        sideMenu.performIdentifierAction(Constants.SIDEBAR_NOTIFICATIONS, 0);
        Activity screen = followNextActivity();
        assertTrue(screen instanceof NotificationsActivity);
        // The newest push is listed first and its title is the second text on the screen, so row 1
        // is the older "Contacts changed".
        assertEquals("New orders", texts(screen).get(1));
        tapRow(screen.findViewById(R.id.list), 1);
        // Tapping that row opens MainActivity on its page with GET and empty JSON data.
        Intent page = nextIntent();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constants.URL_HOST + "/v17/pages/contacts", page.getStringExtra("url"));
        assertEquals("GET", page.getStringExtra("method"));
        assertEquals("{}", page.getStringExtra("jsondata"));
        // Only the tapped notification becomes read.
        assertEquals(Arrays.asList("New orders"), stored(true));
        // Pausing and resuming main lets it redraw the count, which is now one.
        controller.pause().resume();
        assertEquals("Notifications (1)", sideMenu.findItem(Constants.SIDEBAR_NOTIFICATIONS).getTitle().toString());
    }

    @Test
    public void groupsFromTheTopBarCountUnreadAndAPickedOneOpensInMainActivity() throws Exception {
        MainActivity main = openMain();
        // The flags are turned on after the dashboard has loaded, and @After resets them.
        Constants.IS_GROUP_TYPE_NOTIFICATIONS = true;
        Constants.NOTIFICATION_ON_TOP_BAR = true;
        pushFor("Order 1", "orders", "Orders");
        pushFor("Offer", "catalogue", "Offers");
        pushFor("Order 2", "orders", "Orders");
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.action_notifications);
        // Three unread pushes in two groups give a top-bar title counting three.
        assertEquals("Notifications (3)", item.getTitle().toString());
        // This intent serves only as the request intent when the result is delivered below.
        Intent opened = new Intent(main, NotificationsActivity.class);
        main.onOptionsItemSelected(item);
        Activity screen = openStarted(nextIntent());
        List<String> shown = texts(screen);
        // Orders comes first with "About Order 2", the body of its newest push, and a "2" comes
        // before Offers and its newest body.
        assertEquals(Arrays.asList("Orders", "About Order 2"), shown.subList(1, 3));
        assertEquals(Arrays.asList("2", "Offers", "About Offer"), shown.subList(4, 7));

        ((ExpandingList) screen.findViewById(R.id.expanding_list_main)).getChildAt(0).performClick();
        // Tapping the first row of the opened group marks both of its pushes read, leaves only
        // Offer unread, removes the "2" and finishes the screen with a result.
        tapRow(screen.findViewById(R.id.lstNotifications), 0);
        assertEquals(Arrays.asList("Offer"), stored(true));
        assertTrue(!texts(screen).contains("2"));
        assertTrue(screen.isFinishing());
        // The screen's result is handed to main, which then opens the orders page with its "Load
        // more" card.
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitForScreen(main, "Load more");
    }

    @Test
    public void longPressMarksSelectedReadOrDeletesThem() throws Exception {
        signIn();
        pushFor("A", "orders", "");
        pushFor("B", "orders", "");
        pushFor("C", "orders", "");
        // The notification with id 1 is marked read before the screen opens.
        new NotificationDatabaseHelper(app()).open().updateEntryNotification(String.valueOf(1), 1);
        Activity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        CardNotificationsGroupFragment fragment = (CardNotificationsGroupFragment) ((NotificationsActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
        // The action mode sits in a private field of the fragment and is read by reflection after
        // each selection.
        Field field = CardNotificationsGroupFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);

        // Rows are newest first, so position 2 is A, the one already read, and marking it alone
        // only shows the already-read toast.
        list.setItemChecked(2, true);
        ActionMode mode = (ActionMode) field.get(fragment);
        // The title counts the selected rows, with two spaces before "Selected".
        assertEquals("1  Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_message_options_mark_as_read, 0);
        waitForToast(screen.getString(R.string.notificationAlreadyMarkedAsRead));

        // C and A are marked once the dialog is confirmed; the toast counts both even though A was
        // read already, and only B stays unread.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        ((ActionMode) field.get(fragment)).getMenu().performIdentifierAction(R.id.action_message_options_mark_as_read, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("2" + screen.getString(R.string.notificationsMarkedAsRead));
        assertEquals(Arrays.asList("B"), stored(true));

        // Deleting C and B, once confirmed, leaves only A in the database and one row in the list.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        ((ActionMode) field.get(fragment)).getMenu().performIdentifierAction(R.id.action_message_options_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("2" + screen.getString(R.string.notificationsDeleted));
        assertEquals(Arrays.asList("A"), stored(false));
        assertEquals(1, list.getCount());
    }
}
