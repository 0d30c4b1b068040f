package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.zxing.integration.android.IntentIntegrator;

/**
 * What the device does for the app (scanner, Bluetooth, location, contacts) and payment, on the
 * stub server's form 107 (delivery check) and 108 (pay invoice); the test plays the device's part.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends MainScreenTest {

    /** Plays the device's scanner for the screen that started it: it reads the text. */
    static void scanned(Activity screen, String text) {
        Intent scan = nextIntent();
        assertEquals(IntentIntegrator.ACTION_SCAN, scan.getAction());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, text));
    }

    /** Hands the caller what the screen it started (with this intent) answered. */
    static void giveBack(Activity caller, Intent started, Activity screen) {
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        FormTest.idle();
    }

    static String text(InteractionActivity form, String id) {
        return ((EditText) FormTest.widget(form, id)).getText().toString();
    }

    @Test
    public void scannedCodesFillTheFormAndAreSubmitted() throws Exception {
        InteractionActivity form = FormTest.openForm("107");
        ScanWidget parcel = FormTest.widget(form, "parcel_code");
        parcel.performClick();
        Intent start = nextIntent();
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
        waitUntil(() -> text(form, "manual_title").equals("Van care manual"));
        assertEquals("R. Mechanic", text(form, "manual_author"));
    }
}
