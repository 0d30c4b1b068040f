package me.twig.twigme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.gcm.TwigMeGcmListenerService;
import me.twig.twigme.util.StoredData;
import server.StubServer;

/**
 * Runs the app under Robolectric against stubs/server, started on the port that res/raw/config
 * names. It plays the device: it launches the activities that the app starts and waits for the
 * server's replies.
 */
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StubServer.start(Uri.parse(Constants.URL_HOST).getPort());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Waits until the app starts an activity, and starts it as the device would.
     */
    protected static Activity followNextActivity() {
        return openStarted(nextIntent());
    }

    /**
     * Waits until the app starts an activity, and gives its intent without starting it.
     */
    protected static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Launches the app as a returning user (onboarding already seen) and follows it to the
     * sign-in screen.
     */
    protected static AuthenticationActivity signInScreen() {
        app().getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return (AuthenticationActivity) followNextActivity();
    }

    /**
     * Signs in from the sign-in screen with a password, as the user would, and gives the intent
     * that opens MainActivity.
     */
    protected static Intent signIn(String username, String password) {
        AuthenticationActivity signIn = signInScreen();
        type(signIn, R.id.email_phone, username);
        click(signIn, R.id.btnNext);
        Activity login = followNextActivity();
        type(login, R.id.eTPassword, password);
        click(login, R.id.btnLogin);
        return nextIntent();
    }

    /**
     * The "data" of the stub server's reply to a GET below /v17, e.g. the debug reads of what
     * would reach the user by SMS or mail.
     */
    protected static JSONObject serverData(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_HOST + "/" + Constants.API_VERSION + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    @SuppressWarnings("unchecked")
    protected static Activity openStarted(Intent intent) {
        assertNotNull("no activity for " + intent, intent.getComponent());
        try {
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(activityClass, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls the server through the app's client and waits for the reply, which must succeed.
     */
    protected static JSONObject call(String url, String method, String body) throws Exception {
        String[] reply = new String[1];
        TwigmeAPI.fetch(app(), url, method, body, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                reply[0] = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                reply[0] = "";
            }
        });
        waitUntil(() -> reply[0] != null);
        assertTrue("call failed: " + url, !reply[0].isEmpty());
        return new JSONObject(reply[0]);
    }

    /**
     * Signs demo@example.com in from the sign-in screen, as the user would.
     */
    protected static void signIn() {
        signIn("demo@example.com", "demo1234");
    }

    /**
     * Delivers a push to the app's service as Firebase would: message is the "message" entry.
     */
    protected static void push(String message) {
        Bundle data = new Bundle();
        data.putString("from", "server");
        data.putString("message", message);
        Robolectric.buildService(TwigMeGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * The notification that the app shows under this id, or null.
     */
    protected static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The texts that the screen shows, in view order.
     */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Prints the screen's activity and texts and writes its picture to target/screens.
     */
    protected static void show(Activity activity, String name) throws Exception {
        System.out.println("Screen " + name + ": " + activity.getClass().getSimpleName() + " " + texts(activity));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
