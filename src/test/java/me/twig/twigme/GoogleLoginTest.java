package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.OfflineDbHelper;
import server.StubServer;

/**
 * Google sign-in: the chosen account is signed in, and the next launch signs it in again with a
 * fresh Google token, whose session the pages then use.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest extends AppTest {

    @Test
    public void chosenAccountSignsInAndNextLaunchRenewsIt() throws Exception {
        AuthenticationActivity signIn = signInScreen();
        click(signIn, R.id.sign_in_button);
        Activity google = followNextActivity();
        Intent chooser = nextIntent();
        shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "demo@example.com"));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(1, TwigmeAPI.getLoginVia(app()));

        // A restarted server has forgotten the session: the fresh Google token still signs in.
        server.stop();
        server = StubServer.start(server.port());
        OfflineDbHelper offline = new OfflineDbHelper(app()).open();
        offline.deleteAllOfflineEntries();
        offline.close();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = (MainActivity) followNextActivity();
        MainScreenTest.tap(main, "Orders");
        MainScreenTest.waitForScreen(main, "Order 1003: Ladder");
    }
}
