/*
 * Tests the QR and link path. From the sign-in screen, a camera permission request goes through
 * PermissionManagerActivity, which answers the caller with "result", "message" and "requestCode"
 * extras. A granted answer makes the caller start a scan intent, and the scanned text goes to the
 * link screen. That screen opens the text as a view intent, shows a message when the text is not a
 * link, or, for an activation link, activates the user on the server and returns to sign-in.
 * launch, click, nextIntent, followNextActivity and serverData are inherited, not defined here.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.PermissionManagerActivity;
import me.twig.twigme.activities.ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity;
import me.twig.twigme.activities.SignupActivity;
import me.twig.twigme.api.Constants;
import me.twig.zxing.integration.android.IntentIntegrator;

/**
 * QR codes and links: the camera permission, the scan, and what the scanned or clicked link opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRTest extends AppTest {

    @Test
    public void scannedLinkOpensWithView() {
        AuthenticationActivity signIn = signInScreen();
        // The test reads the answer right after launch, which relies on the camera permission
        // already being held so no system prompt is needed.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(signIn, R.id.layScanQR);
        Intent ask = nextIntent();
        // The intent the sign-in screen started is launched as a real PermissionManagerActivity so
        // its answer can be read back.
        PermissionManagerActivity permission = launch(PermissionManagerActivity.class, ask);
        Intent answer = shadowOf(permission).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        assertTrue(answer.getBooleanExtra("result", false));
        assertEquals(app().getString(R.string.cameraAccess), answer.getStringExtra("message"));

        // The answer is handed back with the same request intent, so the sign-in screen can match
        // it to its request and go on to start the scanner.
        shadowOf(signIn).receiveResult(ask, Activity.RESULT_OK, answer);
        Intent scan = nextIntent();
        assertEquals(IntentIntegrator.ACTION_SCAN, scan.getAction());
        // The scanner result carries the text under IntentIntegrator.EXTRA_RESULT, the extra a
        // scanning app returns.
        shadowOf(signIn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, "https://example.org/menu"));
        // This opens the screen the sign-in screen started for the scanned text, and that screen
        // starts the view intent checked below.
        followNextActivity();
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/menu", view.getDataString());
    }

    @Test
    public void deniedPermissionAnswersFalse() {
        // Only the extras the activity reads are set: the permission list and request code 7,
        // which the answer must echo.
        Intent ask = new Intent().putExtra("permissionNames", new String[]{Manifest.permission.CAMERA}).putExtra("requestCode", 7);
        PermissionManagerActivity permission = launch(PermissionManagerActivity.class, ask);
        // The callback is driven by hand with request code 200 and a denial. The answer carrying 7
        // rather than 200 shows its requestCode comes from the launch intent, not from the
        // callback.
        permission.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent answer = shadowOf(permission).getResultIntent();
        assertFalse(answer.getBooleanExtra("result", true));
        assertEquals(7, answer.getIntExtra("requestCode", 0));
    }

    @Test
    public void textThatIsNotALinkShowsMessage() {
        // "table 12" is plain text with no link form, so the screen toasts notALink instead of
        // opening anything.
        launch(ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity.class, new Intent().putExtra("result_text", "table 12"));
        waitForToast(app().getString(R.string.notALink));
    }

    @Test
    public void emailSignupIsActivatedByTheMailedLink() throws Exception {
        SignupActivity signup = launch(SignupActivity.class, new Intent().putExtra("type", "EMAIL").putExtra("username", "new@example.com"));
        type(signup, R.id.eTName, "New User");
        click(signup, R.id.butsuf);
        // The form finishes once the server has accepted the sign-up, so the activation token
        // exists before it is read below.
        waitUntil(signup::isFinishing);

        // The server's debug endpoint exposes the token that the activation mail would carry.
        String token = serverData("/debug/activation/new@example.com").getString("token");
        // The "@" is percent-encoded as %40, as in a mailed link. URL_HOST and API_VERSION point
        // the link at the same server the app talks to.
        Uri link = Uri.parse(Constants.URL_HOST + "/" + Constants.API_VERSION + "/user/activate?username=new%40example.com&token=" + token);
        launch(ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity.class, new Intent(Intent.ACTION_VIEW, link));
        assertEquals(AuthenticationActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The state is read back from the server, so the test checks the activation itself and not
        // only the change of screen.
        assertEquals("ACTIVE", serverData("/user/state/new@example.com").getString("userState"));
    }
}
