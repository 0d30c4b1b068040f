package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.List;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * Signs the seeded user in and opens the main screen with the login reply, as the sign-in screen
 * does; helpers to read and tap the cards shown.
 */
public abstract class MainScreenTest extends AppTest {

    /**
     * Logs the seeded user in through TwigmeAPI, stores the session and returns the reply.
     */
    protected static String signIn() throws Exception {
        String[] reply = new String[1];
        JSONObject body = new JSONObject().put("username", "demo@example.com").put("password", "demo1234");
        TwigmeAPI.fetch(app(), TwigmeAPI.LOGIN_URL, "POST", body.toString(), true, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                reply[0] = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                reply[0] = "failed: " + result.getFailureMessage();
            }
        });
        waitUntil(() -> reply[0] != null);
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        StoredData.set(app(), StoredData.ULOGINTOKEN, data.getString("loginToken"));
        StoredData.set(app(), StoredData.UNAME, data.getString("username"));
        StoredData.set(app(), StoredData.UID, data.getString("uid"));
        StoredData.set(app(), StoredData.LoginVia, "0");
        StoredData.setBusinessId(app(), data.getString("businessTagID"), data.getString("business_legacy_id"));
        Utils.setBusinessId(data.getString("business_legacy_id"), data.getString("businessTagID"));
        return reply[0];
    }

    protected static MainActivity openMain() throws Exception {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("dashboard_response_in_login", signIn());
        MainActivity main = launch(MainActivity.class, intent);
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
