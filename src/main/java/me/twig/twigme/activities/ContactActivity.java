/*
 * Reads the signed-in user's chat rooms and unread messages from MessageDatabaseHelper and shows
 * each room with a summary under its name. showChatRooms does one open and close of the database
 * and installs a fresh adapter, and the adapter's rows are built from the in-memory unread list
 * only. onResume reads the lists and registers unreadUpdateReceiver, and onPause unregisters it,
 * so live updates arrive only while the screen is in front.
 */
package me.twig.twigme.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.util.StoredData;

/**
 * The signed-in user's chat rooms, each with its unread messages; the chat notification opens it.
 * Picking a room opens MessageActivity with the room's name in "chatroomname". The list is read
 * again on resume and when a chat push brings an unread message.
 */
public class ContactActivity extends BaseActivity {
    private ListView chatRoomList;

    /**
     * One field holds the receiver, so the instance that onResume registers is the one onPause
     * removes. It ignores the intent's extras and reads everything again.
     */
    private final BroadcastReceiver unreadUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showChatRooms();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        chatRoomList = findViewById(R.id.chatRoomList);
        chatRoomList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(ContactActivity.this, MessageActivity.class);
            // The adapter is built on the rooms list of strings, so the clicked item is the room
            // name and the cast holds.
            intent.putExtra("chatroomname", (String) parent.getItemAtPosition(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showChatRooms();
        // Pairs with the unregister in onPause. A broadcast sent while paused is missed, but the
        // read just above covers it on the next resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadUpdateReceiver,
                new IntentFilter("push_message_notification_last_message_unread_update"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadUpdateReceiver);
        super.onPause();
    }

    /**
     * Both lists are read before the database is closed, so getView never touches the database.
     */
    private void showChatRooms() {
        String uname = StoredData.get(this, StoredData.UNAME);
        MessageDatabaseHelper dbAdapter = new MessageDatabaseHelper(this);
        dbAdapter.open();
        ArrayList<String> rooms = dbAdapter.getChatroomList(uname);
        final ArrayList<MessageModel> unread = dbAdapter.getUnreadMessageList(uname);
        dbAdapter.close();

        // simple_list_item_2 gives text1, which ArrayAdapter fills with the room name, and text2,
        // which getView fills with the unread summary.
        chatRoomList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rooms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Each row scans the whole unread list for messages of its room. For example,
                // unread messages in rooms A, B, A give room A a count of 2 with two message
                // lines, room B a count of 1, and any other room a count of 0 with no lines.
                int count = 0;
                StringBuilder lines = new StringBuilder();
                for (MessageModel message : unread) {
                    if (message.getChat_roomname().equals(getItem(position))) {
                        count++;
                        lines.append('\n').append(message.getMessage());
                    }
                }
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.unreadMessages, count) + lines);
                return row;
            }
        });
    }
}
