/*
 * Stores pushed notifications in one SQLite table and reads them back as NotificationModel objects
 * in three shapes: unread titles oldest first, a flat list newest first, and groups keyed by group
 * title. open() sets the shared database field that every query, insert, update and delete goes
 * through, so it must run first. The flat and grouped lists fill each model through
 * readNotification, which looks columns up by name and so needs cursors that select every column.
 * Updates and deletes take comma separated id strings and bind each id to its own placeholder.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.twig.twigme.models.NotificationModel;

/**
 * Keeps the business notifications that pushes bring, each with its read flag (0 unread, 1 read).
 * Call open() before any query and close() afterwards.
 */
public class NotificationDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    /**
     * Raising this runs onUpgrade, which drops the table and with it every stored notification.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notifications";

    /**
     * Set by open() and null until then, so the query, insert, update and delete methods all need
     * open() first.
     */
    private SQLiteDatabase database;

    public NotificationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused, so the id tie-breaks in the list queries follow
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, "
                + "imgurl TEXT, url TEXT, method TEXT, jsondata TEXT, timestamp INTEGER, read INTEGER, "
                + "business_id TEXT, org_zvice_id TEXT, inner_description TEXT, card_image_url TEXT, group_title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public NotificationDatabaseHelper open() {
        database = getWritableDatabase();
        return this;
    }

    /**
     * Returns the new row's id, or -1 when the insert failed.
     */
    public long createEntryNotification(String title, String message, String imgurl, String url, String method,
                                        String jsondata, long timestamp, int read, String businessId, String orgZviceId,
                                        String innerDescription, String cardImageUrl, String groupTitle) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("imgurl", imgurl);
        values.put("url", url);
        values.put("method", method);
        values.put("jsondata", jsondata);
        values.put("timestamp", timestamp);
        values.put("read", read);
        values.put("business_id", businessId);
        values.put("org_zvice_id", orgZviceId);
        values.put("inner_description", innerDescription);
        values.put("card_image_url", cardImageUrl);
        values.put("group_title", groupTitle);
        return database.insert(TABLE, null, values);
    }

    /**
     * The unread notifications, oldest first.
     */
    public ArrayList<NotificationModel> getUnreadNotificationList() {
        ArrayList<NotificationModel> list = new ArrayList<>();
        // Only the title column is selected, so the rows are read by index instead of through
        // readNotification, which would throw on the missing columns; the other fields of each
        // model stay unset.
        try (Cursor cursor = database.query(TABLE, new String[]{"title"}, "read=?", new String[]{"0"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                NotificationModel notification = new NotificationModel();
                notification.setTitle(cursor.getString(0));
                list.add(notification);
            }
        }
        return list;
    }

    /**
     * All notifications, newest first.
     */
    public ArrayList<NotificationModel> getNotificationList() {
        ArrayList<NotificationModel> list = new ArrayList<>();
        // Notifications with equal timestamps fall back to the later insert first.
        try (Cursor cursor = database.query(TABLE, null, null, null, null, null, "timestamp DESC, id DESC")) {
            while (cursor.moveToNext()) {
                list.add(readNotification(cursor));
            }
        }
        return list;
    }

    /**
     * The notifications of orgZviceID (all when null) in groups of the same group title, the
     * group with the newest notification first. A group shows its newest notification's message,
     * image and time, and counts its unread ones; each child's row id is its group's position.
     */
    public ArrayList<NotificationModel> getGroupNotificationList(String orgZviceID) {
        ArrayList<NotificationModel> groups = new ArrayList<>();
        Map<String, NotificationModel> byTitle = new HashMap<>();
        // Rows come newest first, so the first row met for a title is that group's newest
        // notification and becomes its header.
        try (Cursor cursor = orgZviceID == null
                ? database.query(TABLE, null, null, null, null, null, "timestamp DESC, id DESC")
                : database.query(TABLE, null, "org_zvice_id=?", new String[]{orgZviceID}, null, null, "timestamp DESC, id DESC")) {
            while (cursor.moveToNext()) {
                NotificationModel notification = readNotification(cursor);
                // String.valueOf turns a null group title into "null", so all untitled
                // notifications share one group.
                String key = String.valueOf(notification.getGroupTitle());
                NotificationModel group = byTitle.get(key);
                if (group == null) {
                    // The header is read from the same row a second time, so it is a separate
                    // object from the child added below, and the group also lists its newest
                    // notification among its children. Example: rows A(t=30, unread), B(t=20,
                    // read), A(t=10, unread) give group A at position 0 with two children and an
                    // unread count of 2, then group B at position 1 with one child and 0.
                    group = readNotification(cursor);
                    group.setRowId(groups.size());
                    byTitle.put(key, group);
                    groups.add(group);
                }
                notification.setRowId(group.getRowId());
                group.getChildren().add(notification);
                if (notification.getRead() == 0) {
                    group.setNotificationUnreadCount(group.getNotificationUnreadCount() + 1);
                }
            }
        }
        return groups;
    }

    /**
     * Sets the read flag of the notifications whose ids are listed, comma separated ("7,9").
     */
    public void updateEntryNotification(String ids, int read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        // With "7,9" the split gives two ids and the clause becomes id IN (?,?).
        String[] idList = ids.split(",");
        database.update(TABLE, values, "id IN (" + placeholders(idList.length) + ")", idList);
    }

    public void updateEntryNotificationMarkAsRead(String ids) {
        updateEntryNotification(ids, 1);
    }

    /**
     * Deletes the notifications whose ids are listed, comma separated.
     */
    public void deleteMultipleEntryNotification(String ids) {
        String[] idList = ids.split(",");
        database.delete(TABLE, "id IN (" + placeholders(idList.length) + ")", idList);
    }

    /**
     * Builds count comma separated question marks, "?,?,?" for 3; a count of 1 or less gives a
     * single "?".
     */
    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            marks.append(",?");
        }
        return marks.toString();
    }

    /**
     * Fills a model from the current row by column name; org_zvice_id, inner_description and
     * card_image_url are not copied, and timestamp is read as text from its integer column.
     */
    private static NotificationModel readNotification(Cursor cursor) {
        NotificationModel notification = new NotificationModel();
        notification.setNotificationId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        notification.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        notification.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        notification.setImgurl(cursor.getString(cursor.getColumnIndexOrThrow("imgurl")));
        notification.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        notification.setMethod(cursor.getString(cursor.getColumnIndexOrThrow("method")));
        notification.setJsonData(cursor.getString(cursor.getColumnIndexOrThrow("jsondata")));
        notification.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
        notification.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")));
        notification.setBusinessId(cursor.getString(cursor.getColumnIndexOrThrow("business_id")));
        notification.setGroupTitle(cursor.getString(cursor.getColumnIndexOrThrow("group_title")));
        return notification;
    }
}
