package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import java.util.List;

import me.twig.twigme.activities.MainActivity;

/**
 * Signs the seeded user in from the sign-in screen and opens the main screen that it starts;
 * helpers to read and tap the cards shown.
 */
public abstract class MainScreenTest extends AppTest {

    protected static MainActivity openMain() throws Exception {
        MainActivity main = (MainActivity) openStarted(signIn("demo@example.com", "demo1234"));
        nextIntent(); // the help screen, opened over it the first time after sign-in
        waitForScreen(main, "Orders");
        return main;
    }

    /**
     * Waits until the screen shows the text.
     */
    protected static void waitForScreen(MainActivity main, String text) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return texts(main).contains(text);
        });
    }

    /**
     * Taps the card (or the button) that shows the text.
     */
    protected static void tap(MainActivity main, String text) {
        View view = find(main.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static List<String> shown(MainActivity main) {
        return texts(main);
    }
}
