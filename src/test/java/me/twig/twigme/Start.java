package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import me.twig.twigme.activities.AboutActivity;
import me.twig.twigme.activities.SplashActivity;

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
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        show(splash, "01-splash");
        Activity signIn = followNextActivity();
        show(signIn, "02-sign-in");

        // The first launch shows the onboarding pages before the sign-in screen.
        Activity onboarding = followNextActivity();
        for (int page = 1; page <= 4; page++) {
            show(onboarding, "03-onboarding-" + page);
            click(onboarding, R.id.btnNext);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        signIn = followNextActivity();
        show(signIn, "04-sign-in");

        // The seeded user signs in with a password.
        type(signIn, R.id.email_phone, "demo@example.com");
        click(signIn, R.id.btnNext);
        Activity login = followNextActivity();
        type(login, R.id.eTPassword, "demo1234");
        show(login, "05-login");
        click(login, R.id.btnLogin);
        show(followNextActivity(), "06-main");

        // The about screen, as MainActivity's menu opens it; its licences; then log out.
        Activity about = launch(AboutActivity.class, new Intent());
        show(about, "07-about");
        click(about, R.id.txtOpenSourceLicenses);
        show(followNextActivity(), "08-licences");
        click(about, R.id.btnLogout);
        signIn = followNextActivity();
        show(signIn, "09-sign-in");

        // A new phone number signs up, is verified by the OTP it was sent, and is signed in.
        type(signIn, R.id.email_phone, "9123456780");
        click(signIn, R.id.btnNext);
        Activity signup = followNextActivity();
        type(signup, R.id.eTName, "New User");
        show(signup, "10-signup");
        click(signup, R.id.butsuf);
        Activity otp = followNextActivity();
        type(otp, R.id.eTOtp, serverData("/debug/otp/9123456780").getString("otp"));
        show(otp, "11-otp");
        click(otp, R.id.btnVerifyOtp);
        show(followNextActivity(), "12-main");
    }
}
