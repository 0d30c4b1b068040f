/*
 * Signs in with a password through the shared signIn helper and checks the resulting intent and
 * stored values. It then clears the offline replies and relaunches, so the stored session has to
 * be accepted by the server. A wrong password must show the server's message and store no token.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.LoginActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.util.StoredData;

/**
 * Password sign-in: the session it stores is the one the next launch signs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void passwordSignsInAndNextLaunchResumesSession() {
        Intent main = signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("dashboard_response_in_login").contains("\"loginToken\""));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the three flags checks that all of them are set and ignores any other flags
        // the intent carries.
        assertEquals(flags, main.getFlags() & flags);
        // Password sign-in records 0, where the Google flow in this suite records 1.
        assertEquals(0, TwigmeAPI.getLoginVia(app()));
        assertEquals("u1", StoredData.get(app(), StoredData.UID));

        // The kept reply serves the offline path; without it the server must accept the session.
        OfflineDbHelper offline = new OfflineDbHelper(app()).open();
        assertNotNull(offline.getOfflineEntry(TwigmeAPI.LOGIN_URL, "POST", null, false, app()));
        offline.deleteAllOfflineEntries();
        offline.close();
        // ACTION_MAIN starts the splash as a normal app launch would.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // The extras supply the email type and the prefilled username, so only the password has to
        // be typed.
        Intent intent = new Intent().putExtra("type", "EMAIL").putExtra("username", "demo@example.com");
        LoginActivity login = launch(LoginActivity.class, intent);
        type(login, R.id.eTPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForToast("Invalid password");
        // A rejected sign-in must leave no login token behind.
        assertNull(StoredData.get(app(), StoredData.ULOGINTOKEN));
    }
}
