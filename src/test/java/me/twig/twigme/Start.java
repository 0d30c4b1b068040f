package me.twig.twigme;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.twig.twigme.activities.InteractionActivity;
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
        fillAndSubmitForm();
    }

    /**
     * Opens the server's site inspection form as a card action does, fills it and submits it.
     */
    private void fillAndSubmitForm() throws Exception {
        InteractionActivity form = FormTest.openForm("101");
        show(form, "03-form");
        FormTest.fillInspection(form);
        show(form, "04-form-filled");
        click(form, R.id.btnSave);
        System.out.println("Form submitted: " + FormTest.result(form));
    }
}
