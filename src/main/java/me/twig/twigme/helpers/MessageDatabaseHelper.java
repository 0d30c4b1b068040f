/*
 * Stores chat data in its own SQLite file with three tables: contacts scoped by uname, chat rooms
 * by name, and messages linked to a contact by id and to a room by name text. Every query goes
 * through the database field that open() fills, so open() must come first. Methods return inserted
 * row ids or map cursor rows into models. The message readers share one base SELECT and one
 * mapper, appending their own conditions and binding uname first. Each cursor is closed by
 * try-with-resources.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import me.twig.twigme.models.MessageModel;
import me.twig.twigme.models.UserModel;

/**
 * Keeps the chat: the contacts of each signed-in user (uname), the chat rooms and the messages,
 * each message with its contact, room name and read flag (0 unread, 1 read). Call open() before
 * any query and close() afterwards.
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "messages.db";
    /**
     * Raising this runs onUpgrade, which drops every table and all stored chat data.
     */
    private static final int DATABASE_VERSION = 1;
    /** A user's messages with their contact's email. */
    private static final String USER_MESSAGES = "SELECT m.message, m.created_at, m.chat_roomname, c.email FROM messages m "
            + "JOIN contacts c ON c.id = m.contact_id WHERE c.uname = ? ";

    /**
     * Null until open(); every query method uses it directly.
     */
    private SQLiteDatabase database;

    public MessageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, uname TEXT, name TEXT, ppurl TEXT, "
                + "email TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE chatrooms (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, created_at TEXT)");
        // Messages join rooms by matching chat_roomname against chatrooms.name, not by the room's
        // id.
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, message TEXT, "
                + "created_at TEXT, sent_flag INTEGER, message_sent_status INTEGER, read INTEGER, deleted INTEGER, "
                + "chat_roomname TEXT, message_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS chatrooms");
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }

    /**
     * Returns this so that calls can be chained after construction; getWritableDatabase creates or
     * upgrades the file on its first call.
     */
    public MessageDatabaseHelper open() {
        database = getWritableDatabase();
        return this;
    }

    /**
     * The id of uname's contact with this email, or -1 when there is none.
     */
    public long get_contact_id(String uname, String email) {
        try (Cursor cursor = database.query("contacts", new String[]{"id"}, "uname=? AND email=?", new String[]{uname, email}, null, null, null)) {
            // If several rows share the uname and email, only the first match counts.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    public String get_contact_name(String uname, String email) {
        try (Cursor cursor = database.query("contacts", new String[]{"name"}, "uname=? AND email=?", new String[]{uname, email}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public long createEntryContact(String uname, String name, String ppurl, String email, String phone) {
        ContentValues values = new ContentValues();
        values.put("uname", uname);
        values.put("name", name);
        values.put("ppurl", ppurl);
        values.put("email", email);
        values.put("phone", phone);
        // Returns the new row id, or -1 when the insert fails; nothing stops a second contact with
        // the same uname and email.
        return database.insert("contacts", null, values);
    }

    public void updateContactPPUrl(String ppurl, long contactId) {
        ContentValues values = new ContentValues();
        values.put("ppurl", ppurl);
        // contactId is bound as text, and SQLite converts it for the comparison with the integer
        // id column.
        database.update("contacts", values, "id=?", new String[]{String.valueOf(contactId)});
    }

    public long createChatroomEntry(String name, String createdAt) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("created_at", createdAt);
        // Room names are not unique: inserting a name twice makes two rows, and the DISTINCT in
        // getChatroomList collapses them.
        return database.insert("chatrooms", null, values);
    }

    /**
     * Whether this contact's message with this id, time and text is kept already.
     */
    public boolean checkEntryMessageFound(long contactId, String messageId, String createdAt, String message) {
        // All four fields must match, so a message with the same id but different text counts as
        // not found.
        try (Cursor cursor = database.query("messages", new String[]{"id"}, "contact_id=? AND message_id=? AND created_at=? AND message=?",
                new String[]{String.valueOf(contactId), messageId, createdAt, message}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public long createEntryMessage(long contactId, String message, String createdAt, int sentFlag, int messageSentStatus,
                                   int read, int deleted, String chatRoomName, String messageId) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("message", message);
        values.put("created_at", createdAt);
        values.put("sent_flag", sentFlag);
        values.put("message_sent_status", messageSentStatus);
        values.put("read", read);
        values.put("deleted", deleted);
        values.put("chat_roomname", chatRoomName);
        values.put("message_id", messageId);
        return database.insert("messages", null, values);
    }

    /**
     * The names of the rooms that hold messages of uname's contacts, newest room first.
     */
    public ArrayList<String> getChatroomList(String uname) {
        ArrayList<String> rooms = new ArrayList<>();
        // A room is listed only when at least one of uname's contacts has a message naming it, so
        // rooms without messages are left out. Newest means the highest chatrooms id.
        try (Cursor cursor = database.rawQuery("SELECT DISTINCT r.name FROM chatrooms r JOIN messages m ON m.chat_roomname = r.name "
                + "JOIN contacts c ON c.id = m.contact_id WHERE c.uname = ? ORDER BY r.id DESC", new String[]{uname})) {
            while (cursor.moveToNext()) {
                rooms.add(cursor.getString(0));
            }
        }
        return rooms;
    }

    /**
     * uname's unread messages, oldest first.
     */
    public ArrayList<MessageModel> getUnreadMessageList(String uname) {
        // The base query ends with a space, so the appended AND clause joins cleanly; ordering by
        // message id gives insertion order.
        return messages(USER_MESSAGES + "AND m.read = 0 ORDER BY m.id", uname);
    }

    /**
     * uname's messages in this room, oldest first.
     */
    public ArrayList<MessageModel> getMessageList(String uname, String chatRoomName) {
        // Arguments bind in order: uname for the base query's placeholder, then the room name.
        return messages(USER_MESSAGES + "AND m.chat_roomname = ? ORDER BY m.id", uname, chatRoomName);
    }

    /**
     * Marks uname's messages in this room read.
     */
    public void updateMessagesRead(String uname, String chatRoomName) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // The subquery limits the update to uname's contacts, so another signed-in user's messages
        // in a room with the same name stay unread.
        database.update("messages", values, "chat_roomname=? AND contact_id IN (SELECT id FROM contacts WHERE uname=?)",
                new String[]{chatRoomName, uname});
    }

    /**
     * Column indexes follow USER_MESSAGES' select list: 0 message, 1 created_at, 2 chat_roomname,
     * 3 contact email. Only the email is set on the attached user.
     */
    private ArrayList<MessageModel> messages(String sql, String... args) {
        ArrayList<MessageModel> list = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                UserModel user = new UserModel();
                user.setEmail(cursor.getString(3));
                MessageModel message = new MessageModel();
                message.setMessage(cursor.getString(0));
                message.setCreatedAt(cursor.getString(1));
                message.setChat_roomname(cursor.getString(2));
                message.setUser(user);
                list.add(message);
            }
        }
        return list;
    }
}
