package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last reply of each request (url, method and body) in offline_table, so the app can
 * show it when there is no network. Call open() before any query and close() afterwards.
 */
public class OfflineDbHelper {

    private DbHelper dbHelper;
    private final Context ourContext;
    private SQLiteDatabase database;

    public OfflineDbHelper(Context context) {
        ourContext = context;
    }

    public OfflineDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * The newest reply kept for url and method; with matchData the request body must match too.
     * Returns null when none is kept.
     */
    public String getOfflineEntry(String url, String method, String data, boolean matchData, Context context) {
        String selection = "url=? AND method=?";
        String[] args = new String[]{url, method.toUpperCase()};
        if (matchData) {
            selection += " AND data IS ?";
            args = new String[]{url, method.toUpperCase(), data};
        }
        try (Cursor cursor = database.query("offline_table", new String[]{"response"}, selection, args, null, null, "id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Replaces the reply kept for this url, method and body.
     */
    public void setOfflineEntry(String url, String method, String data, String response) {
        database.delete("offline_table", "url=? AND method=? AND data IS ?", new String[]{url, method.toUpperCase(), data});
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("method", method.toUpperCase());
        values.put("data", data);
        values.put("response", response);
        values.put("modified_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        database.insert("offline_table", null, values);
    }

    /**
     * Keeps a form submitted without network (the card it came from, its URL, method and body) to
     * be sent later.
     */
    public void setOfflineCardInteractionData(String cardId, String url, String method, String data) {
        ContentValues values = new ContentValues();
        values.put("card_id", cardId);
        values.put("url", url);
        values.put("method", method);
        values.put("data", data);
        values.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        database.insert("offline_card_interaction_table", null, values);
    }

    public void deleteAllOfflineEntries() {
        database.delete("offline_table", null, null);
    }
}
