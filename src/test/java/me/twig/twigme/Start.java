package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import me.twig.twigme.activities.HelpActivity;
import java.time.Duration;

import me.twig.twigme.activities.AboutActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.HelpFragment;
import me.twig.twigme.gcm.RegistrationIntentService;
import me.twig.twigme.gcm.TwigMeGcmListenerService;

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
        showHelp();
    }

    /**
     * The Help screen as the side menu's Help item opens it (no extras), page by page.
     */
    private void showHelp() throws Exception {
        Activity help = launch(HelpActivity.class, new Intent(app(), HelpActivity.class));
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        for (int page = 0; page < HelpFragment.HELP_DRAWABLES.length; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(help, "13-help-" + (page + 1));
        }

        // Firebase plays its part for the signed-in user.
        registerPushToken();
        push(PushTest.business("acme", "Order 7 is ready", "null"));
        printNotification(2);
        push(PushTest.chat("m1", "Hello from Alice"));
        Notification chat = printNotification(1);
        Activity rooms = openStarted(shadowOf(chat.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        show(rooms, "14-chat-rooms");
        ListView list = rooms.findViewById(R.id.chatRoomList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity room = followNextActivity();
        shadowOf(Looper.getMainLooper()).idle();
        show(room, "15-chat-room");
    }

    /**
     * Firebase hands the app's service a new token; the app stores it and sends it to the server.
     */
    private void registerPushToken() throws Exception {
        Robolectric.buildService(TwigMeGcmListenerService.class).create().get().onNewToken("new");
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app()).contains(Constants.SENT_TOKEN_TO_SERVER));
        String username = TwigmeAPI.getUsername(app());
        System.out.println("Push tokens the server keeps for " + username + ": "
                + call(Constants.URL_HOST + "/v17/debug/apptoken/" + username, "GET", null).get("data"));
    }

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
}
