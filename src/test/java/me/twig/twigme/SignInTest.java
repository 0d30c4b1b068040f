/*
 * Tests the sign-in screen's Next button. An empty or malformed entry is refused with a toast and
 * starts nothing. Otherwise the server's answer about the entered email or phone number picks the
 * next step: password login for a known user, sign-up for an unknown number, or a new activation
 * mail for an inactive user. The entry's kind (EMAIL or PHONE) and the username go to the next
 * screen as intent extras.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.LoginActivity;
import me.twig.twigme.activities.SignupActivity;

/**
 * The sign-in screen: the entry is checked, then the server's user state picks the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    @Test
    public void knownUserGoesToPasswordLogin() {
        AuthenticationActivity signIn = signInScreen();
        // The view with id sign_in_button must be GONE here, leaving typed entry as the way in.
        assertEquals(View.GONE, signIn.findViewById(R.id.sign_in_button).getVisibility());
        type(signIn, R.id.email_phone, "demo@example.com");
        click(signIn, R.id.btnNext);
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("EMAIL", login.getStringExtra("type"));
        assertEquals("demo@example.com", login.getStringExtra("username"));
        // The business configuration is passed on as a Serializable extra.
        assertNotNull(login.getSerializableExtra("businessConfig"));
    }

    @Test
    public void unknownNumberGoesToSignup() {
        AuthenticationActivity signIn = signInScreen();
        type(signIn, R.id.email_phone, "9123456780");
        click(signIn, R.id.btnNext);
        Intent signup = nextIntent();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        // A ten-digit number is treated as a phone entry.
        assertEquals("PHONE", signup.getStringExtra("type"));
    }

    @Test
    public void inactiveUserIsSentActivationAgain() {
        AuthenticationActivity signIn = signInScreen();
        type(signIn, R.id.email_phone, "pending@example.com");
        click(signIn, R.id.btnNext);
        // The toast names the address the activation link was sent to.
        waitForToast(app().getString(R.string.activationLinkSentOnMail, "pending@example.com"));
    }

    @Test
    public void emptyOrInvalidEntryIsRefused() {
        AuthenticationActivity signIn = signInScreen();
        click(signIn, R.id.btnNext);
        waitForToast(app().getString(R.string.pleaseEnterMailPhone));
        // "demo@" passes the non-empty check but is neither a valid email nor a phone number, so
        // it gets the second message.
        type(signIn, R.id.email_phone, "demo@");
        click(signIn, R.id.btnNext);
        waitForToast(app().getString(R.string.pleaseEnterValidEmailPhone));
        // Neither refusal may start another screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void screenFetchesMissingConfigAndBuilds() {
        // Marking onboarding complete keeps the onboarding pages from opening, so the launched
        // activity stays the sign-in screen.
        app().getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit();
        AuthenticationActivity signIn = launch(AuthenticationActivity.class, new Intent());
        // With no configuration stored, the screen fetches it first and only then attaches its
        // click listeners, so the test waits for Next to have one.
        waitUntil(() -> signIn.findViewById(R.id.btnNext).hasOnClickListeners());
        click(signIn, R.id.imgPowerByTwigMe);
        // The powered-by logo opens the app's server address over http.
        assertEquals("http://" + app().getString(R.string.server), nextIntent().getDataString());
    }
}
