/*
 * Exercises device-backed form widgets and payment by playing each device role through Robolectric
 * shadows. Scanner, permission, contact-picker, settings and payment starts are answered with
 * receiveResult. Bluetooth state and discovery arrive as broadcasts, and GPS fixes are pushed
 * through the location manager. The helpers share one pattern: wait for the app's next start,
 * launch or answer it, then pass the started screen's result back to its caller with the same
 * intent. Tests that leave a submit in flight end with settle.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.razorpay.Checkout;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.PaymentActivity;
import me.twig.twigme.activities.ScanActivity;
import me.twig.twigme.activities.ScanBluetoothIdentityActivity;
import me.twig.twigme.activities.ShowCardsActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.fragments.NoResultsFoundFragment;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.FormActionButtonPaymentType;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.zxing.integration.android.IntentIntegrator;

/**
 * What the device does for the app (scanner, Bluetooth, location, contacts) and payment, on the
 * stub server's forms 110 (delivery check), 108 (proof of delivery) and 109 (pay invoice); the
 * test plays the device's part.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends MainScreenTest {

    /** Plays the device's scanner for the screen that started it: it reads the text. */
    static void scanned(Activity screen, String text) {
        Intent scan = nextIntent();
        assertEquals(IntentIntegrator.ACTION_SCAN, scan.getAction());
        // The text travels under the integrator's result extra with RESULT_OK, keyed by the scan
        // intent so it reaches the request that screen made.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, text));
    }

    /** Hands the caller what the screen it started (with this intent) answered. */
    static void giveBack(Activity caller, Intent started, Activity screen) {
        // The screen's own result code and intent are passed on unchanged, so a cancelled screen
        // gives its caller a cancel.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        FormTest.idle();
    }

    /** Lets a submit that the app sent get its reply before the test ends. */
    static void settle() {
        // The condition depends only on time, so this is a one-second pause during which waitUntil
        // keeps running the main looper in 50 ms steps, well inside its ten-second limit.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static String text(InteractionActivity form, String id) {
        // Only for EditText widgets; any other widget type fails with a ClassCastException.
        return ((EditText) FormTest.widget(form, id)).getText().toString();
    }

    @Test
    public void scannedCodesFillTheFormFields() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        // The scan widget's tap starts the in-app scan screen, which starts the device scanner.
        // Two results are therefore relayed: scanner to scan screen, then scan screen to form.
        ScanWidget parcel = FormTest.widget(form, "parcel_code");
        parcel.performClick();
        Intent start = nextIntent();
        // The parcel field asks for every code type to be accepted.
        assertTrue(start.getBooleanExtra("scanAllTypesOfCodes", false));
        Activity scanner = openStarted(start);
        scanned(scanner, "PARCEL-42");
        giveBack(form, start, scanner);
        assertEquals("PARCEL-42", form.getValueFromWidget(parcel, false));

        FormTest.widget(form, "manual_isbn").performClick();
        start = nextIntent();
        scanner = openStarted(start);
        scanned(scanner, "9780306406157");
        giveBack(form, start, scanner);
        // Scanning the ISBN also fills title and author, but not at once, hence the wait. Author
        // is read only after title has appeared.
        waitUntil(() -> text(form, "manual_title").equals("Van care manual"));
        assertEquals("R. Mechanic", text(form, "manual_author"));
    }

    /** Opens the scan screen as the side menu's scan does, and answers its camera permission. */
    static ScanActivity scanScreen(MainActivity main, boolean granted) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(Constants.SIDEBAR_SCAN_QR, 0);
        // The side menu's scan item opens ScanActivity, which then starts a permission screen;
        // that second start is answered here.
        ScanActivity scan = (ScanActivity) followNextActivity();
        Intent ask = nextIntent();
        // The grant travels as the boolean extra "result".
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("result", granted));
        return scan;
    }

    @Test
    public void scannedTagOpensItsCardPage() throws Exception {
        scanned(scanScreen(openMain(), true), "http://twig.me/VAN-7");
        // The scanned tag address leads to ShowCardsActivity, whose cards appear only after a
        // wait.
        Activity cards = followNextActivity();
        assertTrue(cards instanceof ShowCardsActivity);
        waitUntil(() -> texts(cards).contains("Hammer"));
    }

    @Test
    public void scanRules() throws Exception {
        MainActivity main = openMain();
        // With the camera refused the scan screen starts nothing. scanScreen has already consumed
        // the permission start, so the null check sees only later starts.
        scanScreen(main, false);
        assertNull(shadowOf(app()).getNextStartedActivity());
        ScanActivity scan = scanScreen(main, true);
        // An address that is not one of the app's tags gives the notTwigMeTag toast and starts
        // nothing.
        scanned(scan, "https://example.org/menu");
        waitForToast(app().getString(R.string.notTwigMeTag));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Opens the Bluetooth screen from the form's identity button with Bluetooth off. */
    static ScanBluetoothIdentityActivity bluetoothScreen(InteractionActivity form, Intent[] start) {
        // Bluetooth starts off so the screen has to switch it on; discover then checks that it
        // did.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FormTest.widget(form, "vehicle_tag").performClick();
        // The start intent is handed out through the array because the method returns the screen,
        // and the caller needs both for giveBack.
        start[0] = nextIntent();
        return (ScanBluetoothIdentityActivity) openStarted(start[0]);
    }

    /** Plays the device's Bluetooth: it comes on, finds devices with these names, and stops. */
    static void discover(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Fails if the screen has not switched the adapter on by now.
        assertTrue(adapter.isEnabled());
        // Discovery is expected to be running only after this state broadcast and an idle.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        FormTest.idle();
        assertTrue(adapter.isDiscovering());
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Each device's address ends in 5 plus its index, e.g. 51 for the second name, so
            // addresses stay distinct and the last part stays two digits for up to ten names.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(name);
            app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // The finished broadcast closes discovery, and the idle lets the screen act on what was
        // found.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        FormTest.idle();
    }

    @Test
    public void bluetoothIdentifiesTheTagForTheForm() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        Intent[] start = new Intent[1];
        ScanBluetoothIdentityActivity screen = bluetoothScreen(form, start);
        // Only the first name is a known tag; the other must be left out of the list.
        discover("VAN-7", "headphones");
        waitUntil(() -> texts(screen).contains("Delivery van 7"));
        // When done, the screen has switched Bluetooth back off, as it found it.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Delivery van 7", View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        // The walk climbs from the matching text view to the nearest ancestor with a click
        // handler, the card itself.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Choosing a card finishes the screen with its result, which giveBack relays to the form.
        assertTrue(screen.isFinishing());
        giveBack(form, start[0], screen);
        assertTrue(texts(form).contains("Tag ID: VAN-7"));
        // The identity button's label gains the tick string once a tag is chosen.
        assertTrue(texts(form).contains("Identify vehicle " + app().getString(R.string.tick)));
    }

    @Test
    public void bluetoothWithNoKnownTagShowsNoResults() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        ScanBluetoothIdentityActivity screen = bluetoothScreen(form, new Intent[1]);
        discover("headphones");
        // With no known tag among the devices found, the screen's fragment slot ends up holding
        // NoResultsFoundFragment.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof NoResultsFoundFragment);
    }

    /** Answers the permission screen that the caller started. */
    static void permit(Activity caller, boolean granted) {
        // The next start is the permission screen; it is answered through the caller with the
        // grant as the boolean extra "result".
        shadowOf(caller).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("result", granted));
        FormTest.idle();
    }

    /** Plays the device's location: the GPS gets a fix. */
    static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The shadow hands the fix to the listeners registered on the location manager.
        shadowOf(locationManager()).simulateLocation(fix);
        FormTest.idle();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void locationFillsTheGpsFieldOnceGpsIsOn() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        // With both providers off, the widget, once permitted, asks to open location settings.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationCaptureWidget gps = FormTest.widget(form, "delivered_at");
        gps.locationCaptureBtn.performClick();
        permit(form, true);
        // The positive answer to that prompt starts the settings screen.
        FormTest.answer(AlertDialog.BUTTON_POSITIVE);
        Intent settings = nextIntent();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The return from settings is a cancel with no data, so the widget must recheck the
        // provider itself; GPS was switched on just before.
        shadowOf(form).receiveResult(settings, Activity.RESULT_CANCELED, null);
        locate(18.52, 73.85);
        // The fix is shown as "latitude, longitude" and stored as JSON with separate latitude and
        // longitude keys.
        assertTrue(texts(form).contains("18.52, 73.85"));
        assertEquals(73.85, new JSONObject(form.getValueFromWidget(gps, false)).getDouble("longitude"), 0);
    }

    @Test
    public void locationRules() throws Exception {
        InteractionActivity form = FormTest.openForm("110");
        LocationCaptureWidget gps = FormTest.widget(form, "delivered_at");
        gps.locationCaptureBtn.performClick();
        // With location refused, a later fix is not recorded and the widget's data stays null.
        permit(form, false);
        locate(18.52, 73.85);
        assertNull(gps.getLocationTrackWidgetData());

        InteractionActivity proof = FormTest.openForm("108");
        LocationCaptureWidget onSubmit = FormTest.widget(proof, "confirmed_at");
        // Form 108's capture field is hidden and takes its fix when the form is saved, not on a
        // tap.
        assertEquals(View.GONE, onSubmit.getVisibility());
        click(proof, R.id.btnSave);
        permit(proof, true);
        locate(18.6, 73.9);
        // The flag and the data show that the fix came through the submit path.
        assertTrue(onSubmit.isLocationGotOnFormSubmit());
        assertEquals(18.6, new JSONObject(onSubmit.getLocationTrackWidgetData()).getDouble("latitude"), 0);
        settle();
    }

    /** The device's contacts: Asha with two phone numbers, Ravi with an e-mail only. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Lookups under a contact path answer with one contact row; every other query gets a
            // phone-number cursor, empty unless the case below matches.
            String path = uri.getPath();
            if (path.startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                // Id "1" gives the contact with the phone flag set; any other id gives the one
                // without.
                c.addRow(uri.getLastPathSegment().equals("1") ? new Object[]{"1", "Asha", "1"} : new Object[]{"2", "Ravi", "0"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Numbers come only for a phone query whose first selection argument is contact id
            // "1": two of them, each with a space inside.
            if (path.contains("phones") && "1".equals(args[0])) {
                c.addRow(new Object[]{"98200 11111"});
                c.addRow(new Object[]{"98200 22222"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below change
            // nothing, since only queries are served.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the contact icon of the field and picks the contact as the device's picker would. */
    static void pickContact(InteractionActivity form, CustomEditText field, boolean granted, String contactId) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. This is an
        // ACTION_UP one pixel inside the right edge near the top, where the field's contact icon
        // is tapped.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
        permit(form, granted);
        // When refused nothing is started, so contactId goes unused and may be null.
        if (granted) {
            Intent pick = nextIntent();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The picker answers with the contacts content URI with the id appended.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
            FormTest.idle();
        }
    }

    @Test
    public void contactPhoneFillsTheField() throws Exception {
        // Registering Contacts under the contacts authority routes the app's contact queries to
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InteractionActivity form = FormTest.openForm("110");
        CustomEditText phone = FormTest.widget(form, "receiver_phone");
        pickContact(form, phone, true, "1");
        ListView chooser = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The chooser lists numbers without their space. The test taps whichever row holds the
        // second number, so list order does not matter.
        shadowOf(chooser).performItemClick(chooser.getAdapter().getItem(0).equals("9820022222") ? 0 : 1);
        assertEquals("9820022222", phone.getText().toString());
    }

    @Test
    public void contactRules() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InteractionActivity form = FormTest.openForm("110");
        CustomEditText phone = FormTest.widget(form, "receiver_phone");
        // A refused permission starts no picker.
        pickContact(form, phone, false, null);
        assertNull(shadowOf(app()).getNextStartedActivity());
        pickContact(form, phone, true, "2");
        // Contact "2" has no phone, so the app toasts and leaves the field empty.
        assertTrue(ShadowToast.showedToast("Selected contact doesn't have any phone"));
        assertEquals("", phone.getText().toString());
    }

    /**
     * Fills the amount and taps the pay button: the form is submitted, refetched through its edit
     * URL and the payment proceeds; gives the payment screen's intent.
     */
    static Intent pay(InteractionActivity form, String amount) {
        ((EditText) FormTest.widget(form, "amount")).setText(amount);
        // The submit goes out first and the payment screen start comes only afterwards, so
        // nextIntent waits for it.
        FormTest.widget(form, "pay_now").performClick();
        return nextIntent();
    }

    @Test
    public void paidOrderFillsThePaymentField() throws Exception {
        InteractionActivity form = FormTest.openForm("109");
        Intent start = pay(form, "499.00");
        // order_id is already filled by the refetch before the payment screen opens.
        assertEquals("order_1", text(form, "order_id"));
        Activity payment = openStarted(start);
        // The payment screen shows the amount with its currency.
        assertTrue(texts(payment).contains("INR 499.00"));
        // Sets the id that the next checkout reports, so the tap below ends in a payment.
        Checkout.setNextPaymentId("pay_777");
        click(payment, R.id.btn_pay);
        giveBack(form, start, payment);
        // The form's payment_id field takes that id from the payment screen's result.
        assertEquals("pay_777", text(form, "payment_id"));
        settle();
    }

    @Test
    public void paymentRules() throws Exception {
        InteractionActivity form = FormTest.openForm("109");
        Activity payment = openStarted(pay(form, "20"));
        // No payment id is set in this test, and the tap ends in a cancelled payment: a failure
        // toast, the screen left open and its dialog closed.
        click(payment, R.id.btn_pay);
        waitForToast(app().getString(R.string.paymentFailed) + " : Payment cancelled");
        assertFalse(payment.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Launched directly with amount-only data, the payment screen finds no key and stops with
        // the keyMissing toast.
        Activity noKey = launch(PaymentActivity.class, new Intent().putExtra("payment_data", "{\"amount\":100}"));
        click(noKey, R.id.btn_pay);
        waitForToast(app().getString(R.string.keyMissing));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) FormTest.widget(form, "payment_id")).setText("pay_1");
        // Built on the form's pay_now widget, this runs the payment step directly, so each check
        // below needs no tap or submit.
        FormActionButtonPaymentType step = new FormActionButtonPaymentType(form, FormTest.widget(form, "pay_now"));
        ((EditText) FormTest.widget(form, "order_id")).setText("");
        // With a payment id but no order id, the already-paid toast is not shown.
        step.handlePaymentActionType();
        // showedToast looks at every toast shown so far in the test, so this negative check means
        // something only before the next call.
        assertFalse(ShadowToast.showedToast(app().getString(R.string.yourPaymentAlreadyMade)));
        ((EditText) FormTest.widget(form, "order_id")).setText("order_1");
        step.handlePaymentActionType();
        // With both ids present, the step reports the payment as already made.
        assertTrue(ShadowToast.showedToast(app().getString(R.string.yourPaymentAlreadyMade)));
        ((EditText) FormTest.widget(form, "amount")).setText("");
        step.handlePaymentActionType();
        // The emptied amount gives the invalid-value toast, a different text from the earlier one.
        assertTrue(ShadowToast.showedToast(app().getString(R.string.msg_invalid_value)));
        settle();
    }
}
