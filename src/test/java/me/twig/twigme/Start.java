package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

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
        MainActivity main = openMainActivity();
        show(main, "03-dashboard");
        tapText(main, "Orders");
        waitForText(main, "Load more");
        show(main, "04-card-page");
        tapText(main, "Load more");
        waitForText(main, "Order 1005: Rollers");
        show(main, "05-next-page");
        tapText(main, "Closed");
        waitUntil(() -> !texts(main).contains("Order 1001: Paint"));
        show(main, "06-filter-tab");
        back(main, "Catalogue");
        tapText(main, "Catalogue");
        waitForText(main, "Spring sale");
        show(main, "07-page-with-tabs");
        back(main, "Archive");
        tapText(main, "Archive");
        waitForText(main, main.getString(R.string.no_results_pri_text));
        show(main, "08-empty-page");
        back(main, "Products");
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("paint", true);
        waitForText(main, "Search: paint");
        show(main, "09-search-results");
        back(main, "Products");
        tapText(main, "Products");
        waitForText(main, "Sandpaper");
        show(main, "10-search-page");
        back(main, "Order tools");
        tapText(main, "My Projects");
        waitForText(main, "100%");
        show(main, "11-projects");
        tapText(main, "Shop refit");
        waitForText(main, "Order Status: Confirmed");
        show(main, "12-project-tasks");
        back(main, "Warehouse move");
        back(main, "Order tools");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "13-side-menu");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Customise cards".contentEquals(menu.getItem(i).getTitle())) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
            }
        }
        waitUntil(() -> main.findViewById(R.id.layCustomizeCards).isShown());
        show(main, "14-customise-cards");
    }

    /**
     * Goes back to the page before and waits until it shows the text.
     */
    private static void back(MainActivity main, String text) {
        main.onBackPressed();
        waitForText(main, text);
    }

    /**
     * Logs the seeded user in through TwigmeAPI, stores the session and opens the main screen with
     * the login reply, as the sign-in screen does.
     */
    private static MainActivity openMainActivity() throws Exception {
        String[] reply = new String[1];
        JSONObject body = new JSONObject().put("username", "demo@example.com").put("password", "demo1234");
        TwigmeAPI.fetch(app(), TwigmeAPI.LOGIN_URL, "POST", body.toString(), true, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                reply[0] = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                throw new AssertionError(result.getFailureMessage());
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
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("dashboard_response_in_login", reply[0]));
        waitForText(main, "Orders");
        return main;
    }

    private static void waitForText(Activity activity, String text) {
        waitUntil(() -> texts(activity).contains(text));
    }

    /**
     * Taps the card or button that shows the text.
     */
    private static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
