/*
 * Checks the about screen end to end. After a password sign-in, it expects the version text and a
 * licences screen that lists a library's licence. Logging out then goes to sign-in and clears the
 * signed-in state, and a fresh launch starts at sign-in again.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AboutActivity;
import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.LicensesActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.util.Utils;

/**
 * The about screen: version, licences, and logging out, after which the app starts signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTest {

    @Test
    public void licencesAndLogout() {
        signIn("demo@example.com", "demo1234");
        // signIn has already consumed the MainActivity start through nextIntent, so the next start
        // read below comes from this screen.
        AboutActivity about = launch(AboutActivity.class, new Intent());
        assertTrue(texts(about).contains("Version 2.1.7"));
        click(about, R.id.txtOpenSourceLicenses);
        Activity licenses = followNextActivity();
        assertTrue(licenses instanceof LicensesActivity);
        assertTrue(texts(licenses).contains("com.squareup.picasso:picasso 2.5.2: Apache License 2.0"));

        click(about, R.id.btnLogout);
        // The logout start is only inspected, not launched.
        assertEquals(AuthenticationActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(Utils.checkUserIsLoggedIn(app()));
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(followNextActivity() instanceof AuthenticationActivity);
    }
}
