/*
 * Walks the whole app in one test. It starts at the launcher screen and goes through onboarding,
 * password sign-in, the main pages, search, projects, side menu, a form, about and logout. It then
 * runs a phone sign-up and stages for pushes, nested forms, device features, offline submission,
 * notifications, reports and attachments, calling show on each screen. The private methods are
 * those stages, run in the order start calls them, and each inherits the signed-in user and stored
 * data the earlier ones left. forgetStartedScreens between stages empties the queue of started
 * activities, so the next stage's followNextActivity and nextIntent see only what it started.
 * Feature work is delegated to the static helpers of the other test classes.
 */
package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.activities.AboutActivity;
import me.twig.twigme.activities.HelpActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.NotificationsActivity;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardNotificationsGroupFragment;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.HelpFragment;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.gcm.RegistrationIntentService;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.services.CardInteractionDataSyncService;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.gcm.TwigMeGcmListenerService;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * The start command (see README): runs the app from its launcher against stubs/server and walks
 * through its screens as a user would, printing each screen and writing its picture to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // ACTION_MAIN launches the splash screen as the launcher would.
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        show(splash, "01-splash");
        // The splash screen starts sign-in, and sign-in in turn starts onboarding, followed next.
        Activity signIn = followNextActivity();
        show(signIn, "02-sign-in");

        // The first launch shows the onboarding pages before the sign-in screen.
        Activity onboarding = followNextActivity();
        // Four onboarding pages, one Next click each. Idling a second of main-looper time lets
        // delayed work from each click run before the next picture.
        for (int page = 1; page <= 4; page++) {
            show(onboarding, "03-onboarding-" + page);
            click(onboarding, R.id.btnNext);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the last page, onboarding starts the sign-in screen again.
        signIn = followNextActivity();
        show(signIn, "03-sign-in");

        // The seeded user signs in with a password.
        type(signIn, R.id.email_phone, "demo@example.com");
        click(signIn, R.id.btnNext);
        // A known email leads to the password screen.
        Activity login = followNextActivity();
        type(login, R.id.eTPassword, "demo1234");
        show(login, "04-login");
        click(login, R.id.btnLogin);
        // On success the login screen starts MainActivity.
        MainActivity main = (MainActivity) followNextActivity();
        waitForText(main, "Orders");
        show(main, "05-main");
        // After this first sign-in, MainActivity opens HelpActivity over itself. It is followed
        // and paged through before the walk goes on.
        showHelp((HelpActivity) followNextActivity());
        tapText(main, "Orders");
        waitForText(main, "Load more");
        show(main, "06-card-page");
        // Load more fetches the next page of cards, so the walk waits for an item that only that
        // page has.
        tapText(main, "Load more");
        waitForText(main, "Order 1005: Rollers");
        show(main, "07-next-page");
        // The Closed tab filters the cards, and the walk waits until "Order 1001: Paint" is gone.
        tapText(main, "Closed");
        waitUntil(() -> !texts(main).contains("Order 1001: Paint"));
        show(main, "08-filter-tab");
        // back also waits for the text it is given, so each step back checks that the expected
        // page is showing again.
        back(main, "Catalogue");
        tapText(main, "Catalogue");
        waitForText(main, "Spring sale");
        show(main, "09-page-with-tabs");
        back(main, "Archive");
        tapText(main, "Archive");
        // An empty page shows the no_results_pri_text message.
        waitForText(main, main.getString(R.string.no_results_pri_text));
        show(main, "10-empty-page");
        back(main, "Products");
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("paint", true);
        waitForText(main, "Search: paint");
        show(main, "11-search-results");
        back(main, "Products");
        tapText(main, "Products");
        waitForText(main, "Sandpaper");
        show(main, "12-search-page");
        back(main, "Order tools");
        tapText(main, "My Projects");
        waitForText(main, "100%");
        show(main, "13-projects");
        tapText(main, "Shop refit");
        waitForText(main, "Order Status: Confirmed");
        show(main, "14-project-tasks");
        // Two backs, from the tasks page to the projects list and then to the home page.
        back(main, "Warehouse move");
        back(main, "Order tools");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "15-side-menu");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // The Customise cards item is found by its title, not by an id.
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Customise cards".contentEquals(menu.getItem(i).getTitle())) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
            }
        }
        waitUntil(() -> main.findViewById(R.id.layCustomizeCards).isShown());
        show(main, "16-customise-cards");
        // Screens 17 and 18 are taken inside fillAndSubmitForm.
        fillAndSubmitForm();

        // The about screen, as MainActivity's menu opens it; its licences; then log out.
        Activity about = launch(AboutActivity.class, new Intent());
        show(about, "19-about");
        click(about, R.id.txtOpenSourceLicenses);
        // The licences screen is opened and shown, but the next click still goes to the about
        // screen.
        show(followNextActivity(), "20-licences");
        // Logging out from the about screen leads back to sign-in.
        click(about, R.id.btnLogout);
        signIn = followNextActivity();
        show(signIn, "21-sign-in");

        // A new phone number signs up, is verified by the OTP it was sent, and is signed in.
        type(signIn, R.id.email_phone, "9123456780");
        click(signIn, R.id.btnNext);
        Activity signup = followNextActivity();
        type(signup, R.id.eTName, "New User");
        show(signup, "22-signup");
        click(signup, R.id.butsuf);
        Activity otp = followNextActivity();
        // The OTP is read from the server's debug endpoint, as the user would read it from the
        // SMS.
        type(otp, R.id.eTOtp, serverData("/debug/otp/9123456780").getString("otp"));
        show(otp, "23-otp");
        click(otp, R.id.btnVerifyOtp);
        // A correct code signs the new user in and opens the main screen.
        show(followNextActivity(), "24-main");
        showPushes();
        showNestedForms();
        forgetStartedScreens();
        showScansLocationContactsAndPayment();
        forgetStartedScreens();
        submitOfflineOpenImagesAndPick();
        forgetStartedScreens();
        showNotifications();
        forgetStartedScreens();
        showReports();
        forgetStartedScreens();
        filesPhotosAndDownloads();
    }

    /**
     * Drops the screens that a part of the walk started and did not follow, so the next part
     * follows only its own.
     */
    private static void forgetStartedScreens() {
        // Each getNextStartedActivity call removes one intent, so the loop ends once the queue is
        // empty. Idling between calls runs posted work, and any screens that work starts are
        // drained too.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The stock order form: its nested tables, a row opened as its own form, the customer search;
     * then the page whose form card shows the order lines the server keeps.
     */
    private void showNestedForms() throws Exception {
        InteractionActivity form = NestedFormTest.openStockOrder();
        show(form, "30-nested-form");
        // Add more appends a row to the lines table. The third EditText in the table (index 2) is
        // set to "Nuts", the text later awaited on the card page.
        NestedFormTest.addMore(form, "lines").performClick();
        NestedFormTest.all(FormTest.widget(form, "lines"), EditText.class).get(2).setText("Nuts");
        show(form, "31-nested-row-added");
        // editRow opens the row whose card shows "Place: Pune depot" as its own form, sets its
        // note, and shows it under the given picture name.
        NestedFormTest.editRow(form, NestedFormTest.card(form, "Place: Pune depot"), "note", "Fix the racks", "32-nested-row-form");
        show(form, "33-row-card-updated");
        // The customer search for "demo" is answered by picking its first result.
        FormTest.pick(NestedFormTest.search(form, "demo").getFormSearchTextView(), 0);
        show(form, "34-form-search-chip");
        click(form, R.id.btnSave);
        // Saving finishes the form once the server has accepted it, so the page opened next reads
        // the saved lines.
        waitUntil(form::isFinishing);
        // MainActivity opened with url and method extras loads that page directly instead of the
        // home page.
        MainActivity page = launch(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("url", Constants.URL_HOST + "/v17/business/1001/forms/107/nested/lines/page").putExtra("method", "GET"));
        waitForText(page, "Nuts");
        show(page, "35-nested-table-on-card");
    }

    /**
     * The delivery check form's scans, Bluetooth tag, location and contact; a scanned tag's card
     * page; a payment from the pay invoice form, which the stand-in answers unpaid. The walk plays
     * the device's part.
     */
    private void showScansLocationContactsAndPayment() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        show(form, "40-delivery-form");
        // Tapping the field starts a scanner. openStarted runs that screen, scanned feeds it the
        // text, and giveBack returns its result to the form with the start intent.
        FormTest.widget(form, "parcel_code").performClick();
        Intent start = nextIntent();
        Activity scanner = openStarted(start);
        DeviceTest.scanned(scanner, "PARCEL-42");
        DeviceTest.giveBack(form, start, scanner);
        FormTest.widget(form, "manual_isbn").performClick();
        start = nextIntent();
        scanner = openStarted(start);
        DeviceTest.scanned(scanner, "9780306406157");
        DeviceTest.giveBack(form, start, scanner);
        // Scanning the manual_isbn field makes the form fill manual_title, awaited here.
        waitUntil(() -> DeviceTest.text(form, "manual_title").equals("Van care manual"));
        Intent[] bluetooth = new Intent[1];
        // bluetoothScreen puts the start intent of the Bluetooth screen into the one-slot array,
        // since giveBack needs it later.
        Activity tags = DeviceTest.bluetoothScreen(form, bluetooth);
        // The two discovered tag ids are listed on the screen under their names.
        DeviceTest.discover("VAN-7", "VAN-9");
        waitForText(tags, "Delivery van 9");
        show(tags, "41-bluetooth-tags");
        tapText(tags, "Delivery van 7");
        DeviceTest.giveBack(form, bluetooth[0], tags);
        // Fine location is granted first, and permit then answers the widget's permission request
        // as allowed.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ((LocationCaptureWidget) FormTest.widget(form, "delivered_at")).locationCaptureBtn.performClick();
        DeviceTest.permit(form, true);
        DeviceTest.locate(18.52, 73.85);
        // DeviceTest.Contacts is registered under the contacts authority, so the contact picker's
        // queries read its rows.
        Robolectric.setupContentProvider(DeviceTest.Contacts.class, ContactsContract.AUTHORITY);
        DeviceTest.pickContact(form, FormTest.widget(form, "receiver_phone"), true, "1");
        show(form, "42-contact-chooser");
        // The contact's numbers are offered in an alert dialog list, and its first entry is
        // chosen.
        ListView chooser = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(chooser).performItemClick(0);
        show(form, "43-delivery-form-filled");

        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        waitForText(main, "Orders");
        // scanScreen opens the main screen's scanner, and the scanned tag URL makes it start that
        // tag's card page.
        DeviceTest.scanned(DeviceTest.scanScreen(main, true), "http://twig.me/VAN-9");
        Activity tagPage = followNextActivity();
        waitForText(tagPage, "Order 1001: Paint");
        show(tagPage, "44-tag-card-page");

        forgetStartedScreens();
        InteractionActivity invoice = FormTest.openForm("109");
        // pay starts the payment for 499.00 on the invoice form and returns the intent that
        // started the payment screen.
        start = DeviceTest.pay(invoice, "499.00");
        Activity payment = openStarted(start);
        show(payment, "45-payment");
        click(payment, R.id.btn_pay);
        // The unpaid outcome is reported by a toast, printed here.
        System.out.println("Unpaid: " + ShadowToast.getTextOfLatestToast());
        show(payment, "46-payment-unpaid");
        DeviceTest.settle();
    }

    /**
     * The seeded user again: a task's form submitted without network waits on its card and is
     * sent when the network is back; an image card's images full size; the form's pickers.
     */
    private void submitOfflineOpenImagesAndPick() throws Exception {
        // The walk is signed in as the new phone user at this point, so the seeded user is signed
        // back in through the API.
        FormTest.signInThroughApi();
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        waitForText(main, "My Tasks");
        tapText(main, "My Tasks");
        waitForText(main, "Measure the shop");
        show(main, "50-tasks");
        // The network is turned off before the form opens, so saving stores the submission
        // offline.
        OfflineSubmitTest.network(false);
        tapText(main, "Report measurements");
        // The form was started for a result. Its intent is kept so that result can be handed back
        // to the main screen.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        InteractionActivity form = (InteractionActivity) openStarted(open);
        ((TextView) FormTest.widget(form, "width")).setText("4.5");
        AssetPickerView icon = FormTest.widget(form, "icon");
        // The icon picker's first child opens a dialog, and the dialog's first entry is picked.
        icon.getChildAt(0).performClick();
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0).performClick();
        show(form, "51-offline-form");
        click(form, R.id.btnSave);
        waitForToast(form.getString(R.string.formSubmittedInOfflineMode));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Saving offline started the sync service. It is built from that started-service intent
        // and started, so it can send the stored form once the network returns.
        CardInteractionDataSyncService sync = Robolectric.buildService(CardInteractionDataSyncService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        OfflineSubmitTest.network(true);
        // Handing the form's result back lets the page show the card marked notSynced.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitForText(main, main.getString(R.string.notSynced));
        show(main, "52-card-not-synced");
        // The connectivity broadcast tells the sync service the network is back. The wait then
        // holds until the service has stopped itself after sending.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shadowOf(sync).isStoppedBySelf());
        // Prints what the server received under "report", showing that the offline submission
        // arrived.
        System.out.println("Reports the server keeps: " + server.posted("report"));
        // A pull to refresh reloads the page, so the notSynced mark goes away.
        OfflineSubmitTest.pullToRefresh(main);
        waitUntil(() -> !texts(main).contains(main.getString(R.string.notSynced)) && texts(main).contains("Measure the shop"));
        show(main, "53-card-synced");

        back(main, "Catalogue");
        tapText(main, "Catalogue");
        waitForText(main, "Spring sale");
        ((ViewPager) main.findViewById(R.id.cardImagePager)).getChildAt(0).performClick();
        Activity images = followNextActivity();
        shadowOf(Looper.getMainLooper()).idle();
        show(images, "54-image-detail");
        ViewPager pager = images.findViewById(R.id.image_pager);
        // Tapping the image hides the panel, and a second of looper time lets that finish before
        // the picture.
        ImageDetailTest.page(pager).findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(images, "55-image-detail-panel-hidden");

        InteractionActivity inspection = FormTest.openForm("101");
        ((View) FormTest.widget(inspection, "tag_color")).performClick();
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Colour picked: " + ((TextView) FormTest.widget(inspection, "tag_color")).getText());
    }

    /**
     * The dashboard report from its dashboard card: widgets, charts, date chips, the table and
     * Gantt tabs; then a SHOW_TABLE action's table and a page's Gantt switch.
     */
    private void showReports() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        waitForText(main, "Orders");
        RecyclerView cards = main.findViewById(R.id.cards_recycler_view);
        // The Reports card is at the end of the list, so the list scrolls there first and the card
        // gets bound and shown.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        waitForText(main, "Reports");
        tapText(main, "Reports");
        waitForText(main, "Measure the shop");
        show(main, "70-dashboard-report");
        tapText(main, main.getString(R.string.seven_day));
        // After the seven-day chip is picked, a label starting with "From " shows the chosen
        // range.
        waitUntil(() -> texts(main).stream().anyMatch(text -> text.startsWith("From ")));
        show(main, "71-dashboard-report-7-days");
        tapText(main, main.getString(R.string.all));
        waitForText(main, "All dates");
        ((TabLayout) main.findViewById(R.id.tabLayoutTable)).getTabAt(2).select();
        waitForText(main, "06 Jan");
        show(main, "72-gantt-tab");
        back(main, "Orders");
        // The Table card is also at the end, so the list scrolls there again.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        waitForText(main, "Table");
        tapText(main, "Table");
        Activity table = followNextActivity();
        show(table, "73-table-report");
        // refresh loads the timeline page directly with GET.
        main.refresh(Constants.URL_HOST + "/v17/pages/timeline", "GET", false, false);
        waitForText(main, "Order shelving");
        ((CardsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .handleSwitchView(shadowOf(main).getOptionsMenu().findItem(R.id.action_gannt_and_list_view_switch));
        waitForText(main, "Print posters");
        show(main, "74-gantt-switch");
    }

    /**
     * Form 112: attaches files and a form photo (the pickers and the crop screen are the
     * device's, so the walk hands back what they would), puts an image into the rich text,
     * downloads and opens a file, and records audio from the menu.
     */
    private void filesPhotosAndDownloads() throws Exception {
        // This static flag makes the record item appear in the form's menu. It is set back to
        // false at the end of the method.
        Constants.SHOW_RECORD_MENU_BUTTON = true;
        InteractionActivity form = FormTest.openForm("112");
        show(form, "80-files-form");
        UploadFileWidget upload = FormTest.widget(form, "attachments");
        upload.uploadButton.performClick();
        // grant and pick answer the widget's permission request and file request. The codes passed
        // must be the ones the widget asked with.
        FileFormTest.grant(form, 206);
        FileFormTest.pick(form, 920, new Intent().setData(FileFormTest.picked("report.pdf", 3000)));
        waitUntil(() -> FileFormTest.cards(upload) == 1);
        show(form, "81-file-attached");
        FileFormTest.caption(form, "Quote for the shelves");

        ((View) FormTest.widget(form, "photo")).performClick();
        FileFormTest.grant(form, 201);
        FileFormTest.pick(form, 911, new Intent().setData(FileFormTest.picked("site.png", 300)));
        // After the photo is picked, the form starts a crop screen for a result. Its aspect extras
        // are printed.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        System.out.println("Crop screen asked for aspect " + crop.intent.getIntExtra("aspectX", 0) + ":" + crop.intent.getIntExtra("aspectY", 0));
        // An 800 by 600 image is written to the crop's output path, so the form finds an image
        // there when the result arrives.
        FileFormTest.noise(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        // The result carries no data, and the form reads the cropped image from the output file.
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, null);
        FormTest.idle();
        System.out.println("Size dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The size dialog is answered with its positive button.
        FormTest.answer(DialogInterface.BUTTON_POSITIVE);
        ((RTEditText) FormTest.widget(form, "notes")).setRichTextEditing(true, "Shelf <img src=\"" + FileFormTest.picked("shelf.png", 80).getPath() + "\">");
        show(form, "82-photo-and-rich-text");

        // With the flag on, the record item exists, and grant answers its permission request.
        shadowOf(form).clickMenuItem(R.id.action_record);
        FileFormTest.grant(form, 210);
        FormTest.idle();
        show(form, "83-recording");

        // Downloads a file through a saved file card and returns the intent that opens it.
        Intent opened = FileFormTest.downloadThroughSavedFileCard();
        System.out.println("Downloaded file opened: " + opened);
        Constants.SHOW_RECORD_MENU_BUTTON = false;
    }

    /**
     * Opens the server's site inspection form as a card action does, fills it and submits it.
     */
    private void fillAndSubmitForm() throws Exception {
        InteractionActivity form = FormTest.openForm("101");
        show(form, "17-form");
        FormTest.fillInspection(form);
        show(form, "18-form-filled");
        click(form, R.id.btnSave);
        // Prints the result the form gave back after saving.
        System.out.println("Form submitted: " + FormTest.result(form));
    }

    /**
     * The Help screen that MainActivity opens over it the first time after sign-in, page by page.
     */
    private void showHelp(HelpActivity help) throws Exception {
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        // One page per entry in HELP_DRAWABLES. Moving without smooth scroll and idling makes each
        // picture show the settled page.
        for (int page = 0; page < HelpFragment.HELP_DRAWABLES.length; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(help, "05-help-" + (page + 1));
        }
    }

    /**
     * Firebase plays its part for the signed-in user.
     */
    private void showPushes() throws Exception {
        registerPushToken();
        // The business push is read back as notification id 2, and the chat push below as id 1.
        push(PushTest.business("acme", "Order 7 is ready", "null"));
        printNotification(2);
        push(PushTest.chat("m1", "Hello from Alice"));
        Notification chat = printNotification(1);
        // The chat notification's content intent is started, and it opens the chat rooms screen.
        Activity rooms = openStarted(shadowOf(chat.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        show(rooms, "26-chat-rooms");
        ListView list = rooms.findViewById(R.id.chatRoomList);
        // The first room is tapped through a view built by the list's adapter, and it opens the
        // room screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity room = followNextActivity();
        shadowOf(Looper.getMainLooper()).idle();
        show(room, "27-chat-room");
    }

    /**
     * A business push's tap opens its page; the side menu, counting the unread notifications (the
     * business's settings keep them off the top bar), opens the notifications screen, where a tap
     * marks one read and opens its page, and a long press selects one to delete.
     */
    private void showNotifications() throws Exception {
        // The same business push is reused, with its card path swapped for the orders page path,
        // so its tap opens a page.
        push(PushTest.business("acme", "New orders", "null").replace("/v17/cards/7", "/v17/pages/orders"));
        // Tapping the business notification (id 2) starts MainActivity on that page.
        MainActivity main = (MainActivity) openStarted(shadowOf(notification(2).contentIntent).getSavedIntent());
        waitForText(main, "Load more");
        show(main, "60-notification-page");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "61-side-menu-notifications");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(Constants.SIDEBAR_NOTIFICATIONS, 0);
        Activity screen = followNextActivity();
        show(screen, "62-notifications");
        ListView list = screen.findViewById(R.id.list);
        // Tapping the first notification marks it read and starts its page. The started intent is
        // printed, not followed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = nextIntent();
        System.out.println("Tapped notification opens " + page.getComponent().getShortClassName() + " url=" + page.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle();
        show(screen, "63-notification-read");
        // Checking item 1 selects it, as a long press would.
        list.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        show(screen, "64-notification-selected");
        // actionMode is a private field of the fragment, so it is read by reflection to press
        // delete in its menu; the confirmation dialog's positive button follows.
        Field field = CardNotificationsGroupFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(((NotificationsActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container)))
                .getMenu().performIdentifierAction(R.id.action_message_options_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(screen, "65-notification-deleted");
    }

    /**
     * Firebase hands the app's service a new token; the app stores it and sends it to the server.
     */
    private void registerPushToken() throws Exception {
        // A new token makes the listener service start RegistrationIntentService. That service is
        // then built from the started-service intent and run directly.
        Robolectric.buildService(TwigMeGcmListenerService.class).create().get().onNewToken("new");
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        // The SENT_TOKEN_TO_SERVER key in the default preferences marks that the token was sent,
        // so the wait holds until it appears.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app()).contains(Constants.SENT_TOKEN_TO_SERVER));
        String username = TwigmeAPI.getUsername(app());
        // The server's debug endpoint lists the push tokens it keeps for this user.
        System.out.println("Push tokens the server keeps for " + username + ": "
                + call(Constants.URL_HOST + "/v17/debug/apptoken/" + username, "GET", null).get("data"));
    }

    /**
     * Prints the notification with the given id: its title, text, text lines and the screen its
     * tap opens. url, method and jsondata are added only when the tap intent has a url. Returns
     * the notification.
     */
    private static Notification printNotification(int id) {
        Notification shown = notification(id);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        System.out.println("Notification " + id + ": " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + " | "
                + Arrays.toString(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) + " | tap opens "
                + tap.getComponent().getShortClassName() + (tap.hasExtra("url") ? " url=" + tap.getStringExtra("url")
                + " method=" + tap.getStringExtra("method") + " jsondata=" + tap.getStringExtra("jsondata") : ""));
        return shown;
    }

    /**
     * Goes back to the page before and waits until it shows the text.
     */
    private static void back(MainActivity main, String text) {
        main.onBackPressed();
        waitForText(main, text);
    }

    /**
     * Waits until some text on the screen equals the given text exactly.
     */
    private static void waitForText(Activity activity, String text) {
        waitUntil(() -> texts(activity).contains(text));
    }

    /**
     * Taps the card or button that shows the text.
     */
    private static void tapText(Activity activity, String text) {
        // The text is often inside a clickable card, so the walk climbs from the matching view to
        // the nearest ancestor that has a click listener. Idling then runs what the click posted.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree; returns the first shown TextView whose text equals the given
     * text, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
