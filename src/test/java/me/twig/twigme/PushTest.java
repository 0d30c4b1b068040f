/*
 * Feeds push payloads built as JSON strings to the app's push handling and inspects the
 * notifications it posts. Business pushes (payload id 2) are filtered by business domain, counted
 * and listed, and obey the mute and time-window preferences. Chat pushes (payload id 1) count
 * unread messages per room and open the chat rooms screen. Notifications are fetched with the same
 * number as the payload id. One test checks that a refreshed token is sent to the server only for
 * a signed-in user.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.twig.twigme.activities.ContactActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.MessageActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.gcm.NotificationUtils;
import me.twig.twigme.gcm.RegistrationIntentService;
import me.twig.twigme.gcm.TwigMeGcmListenerService;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Every test runs with business 1001 and domain acme selected, so only pushes whose
     * businessDomain is acme belong to this app.
     */
    @Before
    public void business() {
        // As AuthenticationActivity sets it from the bundled config.
        Utils.setBusinessId("1001", "acme");
    }

    /**
     * Builds a business payload with single quotes and then swaps them for double quotes to get
     * JSON, so arguments must contain no quote characters. For example, business("acme", "Order
     * 7", img) gives title Order 7, message About Order 7, url URL_HOST/v17/cards/7 with method
     * GET and domain acme.
     */
    static String business(String domain, String title, String img) {
        return String.format("{'id':2,'msg':{'title':'%s','msg':'About %s','img':'%s','url':'%s/v17/cards/7','method':'GET',"
                + "'jsondata':'{}','timestamp':1714557600000,'businessDomain':'%s'}}", title, title, img, Constants.URL_HOST, domain).replace('\'', '"');
    }

    /**
     * Builds a chat payload the same way; messageId is what the app uses to spot a repeated
     * message.
     */
    static String chat(String messageId, String text) {
        return String.format("{'id':1,'msg':{'emailfrom':'alice@example.com','ts':'2024-05-01 10:00:00','name':'Alice','ppurl':'',"
                + "'chatroomname':'Alice','messageid':'%s','msg':'%s'}}", messageId, text).replace('\'', '"');
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The expanded style's lines come back as an array, so Arrays.toString gives a string like
     * "[First, Second]" to compare against.
     */
    static String lines(Notification notification) {
        return Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void newTokenReachesServerForSignedInUser() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The first round runs signed out and the second signed in; clearing the preferences each
        // round means the flag read afterwards comes only from that round.
        for (boolean signedIn : new boolean[]{false, true}) {
            if (signedIn) {
                signIn();
            }
            prefs.edit().clear().commit();
            // onNewToken only queues the registration service, so the next line builds that
            // service from the started intent and runs its work directly.
            Robolectric.buildService(TwigMeGcmListenerService.class).create().get().onNewToken("refreshed");
            Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
            // Waits until the flag key exists at all, then checks its value: false when signed out
            // and true once signed in.
            waitUntil(() -> prefs.contains(Constants.SENT_TOKEN_TO_SERVER));
            assertEquals(signedIn, prefs.getBoolean(Constants.SENT_TOKEN_TO_SERVER, false));
        }
        // The server's debug list of tokens for the demo user must hold exactly the one stored
        // token, so the signed-out round registered nothing.
        String tokens = call(Constants.URL_HOST + "/v17/debug/apptoken/demo@example.com", "GET", null).getJSONArray("data").toString();
        assertEquals("[\"" + StoredData.get(app(), StoredData.APPTOKENGCM) + "\"]", tokens);
    }

    @Test
    public void businessPushShowsNotificationThatOpensMainActivity() {
        List<Intent> topBar = new ArrayList<>();
        // Catches the local broadcast the app sends to update its top bar, so its business_id
        // extra can be checked.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                topBar.add(intent);
            }
        }, new IntentFilter("push_message_notification"));
        push(business("acme", "Order 7", Constants.URL_HOST + "/images/order7.png"));
        // Local broadcasts are delivered through the main looper, so it must idle before the
        // receiver's list holds the intent.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = notification(2);
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        assertEquals("1 new notification", text(shown));
        assertEquals(R.layout.notification_remote_big_content_views, shown.bigContentView.getLayoutId());
        // The tap intent carries the push's url, method and jsondata, so the main screen can load
        // the card it names.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Constants.URL_HOST + "/v17/cards/7", tap.getStringExtra("url"));
        assertEquals("GET", tap.getStringExtra("method"));
        assertEquals("{}", tap.getStringExtra("jsondata"));
        assertEquals("acme", topBar.get(0).getStringExtra("business_id"));
    }

    @Test
    public void pushForAnotherBusinessIsDroppedAndUnreadOnesAreCounted() {
        // A push for another domain must post nothing; the two acme pushes after it are counted as
        // 2 and listed in arrival order.
        push(business("othercorp", "Elsewhere", "null"));
        assertNull(notification(2));
        push(business("acme", "First", "null"));
        push(business("acme", "Second", "null"));
        assertEquals("2 new notifications", text(notification(2)));
        assertEquals("[First, Second]", lines(notification(2)));
    }

    @Test
    public void mutedOrOutOfHoursPushIsKeptButNotShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // With all notifications muted, the push is stored but nothing is posted.
        prefs.edit().putBoolean("muteNotificationAll", true).commit();
        push(business("acme", "Muted", "null"));
        assertNull(notification(2));

        long hour = 3600_000L;
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // The allowed window runs from one to two hours ahead, so the current time always falls
        // outside it. For example, at 10:15 the window is 11:15-12:15.
        String window = hhmm.format(new Date(System.currentTimeMillis() + hour)) + "-" + hhmm.format(new Date(System.currentTimeMillis() + 2 * hour));
        prefs.edit().putBoolean("muteNotificationAll", false).putBoolean("showNotificationInBetweenTimeOnly", true)
                .putString("show_notification_in_between_time", window).commit();
        push(business("acme", "Late", "null"));
        assertNull(notification(2));

        prefs.edit().putBoolean("showNotificationInBetweenTimeOnly", false).commit();
        push(business("acme", "Shown", "null"));
        // The muted and out-of-hours pushes still appear in the list, so they were kept and only
        // their display was held back.
        assertEquals("[Muted, Late, Shown]", lines(notification(2)));
    }

    @Test
    public void chatPushNotifiesAndOpensChatRooms() throws Exception {
        // Chat pushes are handled only for a signed-in user, so each chat test signs in first.
        signIn();
        push(chat("m1", "Hello"));
        Notification shown = notification(1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must have been created on the notification manager, not only named on the
        // notification.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals("1 new message", text(shown));
        assertEquals("[Alice: Hello]", lines(shown));

        // Starts the activity saved in the notification's pending intent; it is the room list,
        // whose row shows the unread count and the last text.
        Activity rooms = openStarted(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(rooms instanceof ContactActivity);
        assertEquals(Arrays.asList("Chats", "Alice", "1 unread\nHello"), texts(rooms));
        ListView list = rooms.findViewById(R.id.chatRoomList);
        // Clicking row 0 through the adapter's own view opens that room's messages.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity room = followNextActivity();
        assertTrue(room instanceof MessageActivity);
        assertEquals(Arrays.asList("Alice", "Hello"), texts(room).subList(0, 2));
    }

    @Test
    public void openChatReadsMessagesAndTakesNewOnesWithoutNotification() throws Exception {
        signIn();
        push(chat("m1", "Hello"));
        // The repeated message m1 is counted once, so three pushes give 2 new messages.
        push(chat("m1", "Hello"));
        push(chat("m2", "Are you there"));
        assertEquals("2 new messages", text(notification(1)));
        ActivityController<ContactActivity> rooms = Robolectric.buildActivity(ContactActivity.class).setup();
        assertEquals("2 unread\nHello\nAre you there", texts(rooms.get()).get(2));
        // Pausing the room list takes it out of the foreground before the room itself is opened.
        rooms.pause();

        ActivityController<MessageActivity> room = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chatroomname", "Alice")).setup();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(chat("m3", "Still here"));
        shadowOf(Looper.getMainLooper()).idle();
        // A message for the open room goes into its list and posts no notification.
        assertNull(notification(1));
        assertTrue(texts(room.get()).contains("Still here"));

        room.pause();
        // Resuming the list after reading the room makes it reload the count, which is now 0
        // unread.
        rooms.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 unread", texts(rooms.get()).get(2));
    }

    @Test
    public void backgroundAppNotifiesEvenForTheOpenChat() throws Exception {
        signIn();
        // Marks the sender's chat as open in the CHATSTATE preferences, the same state an open
        // room keeps.
        app().getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE).edit().putString("chat_state", "active")
                .putString("room_name", "Alice").putString("emailfrom", "alice@example.com").commit();
        // By default Robolectric reports the app's process as foreground.
        assertFalse(NotificationUtils.isAppIsInBackground(app()));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, new String[]{app().getPackageName()});
        // A single process with cached importance makes isAppIsInBackground report background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertTrue(NotificationUtils.isAppIsInBackground(app()));

        push(chat("m1", "Hello"));
        // In the background even the open chat gets a notification, because nobody is looking at
        // the room.
        assertEquals("[Alice: Hello]", lines(notification(1)));
    }
}
