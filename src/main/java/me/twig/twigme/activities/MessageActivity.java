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

import java.text.ParseException;
import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * One chat room's messages (the room's name comes in "chatroomname"); showing them marks them
 * read. While the screen is open, the CHATSTATE preferences name this chat and its contact, so a
 * push from that contact reaches this screen as a broadcast instead of a notification.
 */
public class MessageActivity extends BaseActivity {
    private String chatRoomName;
    private String emailfrom;
    private ListView messageList;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Chat broadcasts carry type 2; business notifications use the same action without it.
            if (intent.getIntExtra("type", 0) == 2) {
                showMessages();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        chatRoomName = getIntent().getStringExtra("chatroomname");
        ((TextView) findViewById(R.id.chatRoomTitle)).setText(chatRoomName);
        messageList = findViewById(R.id.messageList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
        getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE).edit().putString("chat_state", "active")
                .putString("room_name", chatRoomName).putString("emailfrom", emailfrom).apply();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("push_message_notification"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE).edit().putString("chat_state", "nonactive").apply();
        super.onPause();
    }

    private void showMessages() {
        String uname = StoredData.get(this, StoredData.UNAME);
        MessageDatabaseHelper dbAdapter = new MessageDatabaseHelper(this);
        dbAdapter.open();
        dbAdapter.updateMessagesRead(uname, chatRoomName);
        ArrayList<MessageModel> messages = dbAdapter.getMessageList(uname, chatRoomName);
        dbAdapter.close();
        emailfrom = messages.isEmpty() ? null : messages.get(0).getUser().getEmail();

        messageList.setAdapter(new ArrayAdapter<MessageModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MessageModel message = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(message.getMessage());
                ((TextView) row.findViewById(android.R.id.text2)).setText(localTime(message.getCreatedAt()));
                return row;
            }
        });
    }

    /**
     * Messages keep the UTC time that the push gave; one that does not parse is shown as it came.
     */
    private static String localTime(String utcTime) {
        try {
            return Utils.convertUTCTimeToLocalTime("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", utcTime);
        } catch (ParseException e) {
            return utcTime;
        }
    }
}
