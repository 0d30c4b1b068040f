package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import me.twig.twigme.models.NotificationModel;

/**
 * Keeps the business notifications that pushes bring, each with its read flag (0 unread, 1 read).
 * Call open() before any query and close() afterwards.
 */
public class NotificationDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notifications";

    private SQLiteDatabase database;

    public NotificationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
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
        try (Cursor cursor = database.query(TABLE, new String[]{"title"}, "read=?", new String[]{"0"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                NotificationModel notification = new NotificationModel();
                notification.setTitle(cursor.getString(0));
                list.add(notification);
            }
        }
        return list;
    }
}
