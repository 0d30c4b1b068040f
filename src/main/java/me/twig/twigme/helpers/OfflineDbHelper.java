package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.twig.twigme.models.SyncDataModel;

/**
 * Keeps the last reply of each request (url, method and body) in offline_table, so the app can
 * show it when there is no network; and, in table_card_interaction_offline_table, the cards that
 * are kept offline with the interaction made on them until it is synced. Call open() before any
 * query and close() afterwards.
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
            selection += data == null ? " AND data IS NULL" : " AND data IS ?";
            args = data == null ? args : new String[]{url, method.toUpperCase(), data};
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

    public void deleteAllOfflineEntries() {
        database.delete("offline_table", null, null);
    }

    private static final String CARD_TABLE = "table_card_interaction_offline_table";
    private static final int SYNC_STATUS_NONE = 0;
    private static final int SYNC_STATUS_CARD_INTERACTION_UNSYNCED = 1;
    private static final int SYNC_STATUS_CARD_INTERACTION_SYNCED = 2;
    /** Tries after which an interaction is given up, as the card pages count them. */
    private static final int SYNC_MAX_RETRY_COUNT = 5;

    public static int getSyncStatusCardInteractionUnSynced() {
        return SYNC_STATUS_CARD_INTERACTION_UNSYNCED;
    }

    /**
     * The row id of the card's entry in the table (kept for this page, or not yet tied to a
     * page), or -1. url, method and data name the page request; only the url is matched.
     */
    public long checkEntryAlreadyExists(String table, String url, String method, String data, String cardId) {
        try (Cursor cursor = database.query(table, new String[]{"id"}, "card_id=? AND (page_url IS NULL OR page_url=?)",
                new String[]{cardId, url}, null, null, "id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Keeps a card seen for the first time: its workflow id, its id, the card as JSON and the
     * interaction to send (empty when there is none).
     */
    public void createOfflineCardInteractionEntry(String wid, String cardId, String cardValue, String interactionUrl, String interactionMethod, String interactionData) {
        ContentValues values = new ContentValues();
        values.put("wid", wid);
        values.put("card_id", cardId);
        values.put("card_value", cardValue);
        values.put("interaction_url", interactionUrl);
        values.put("interaction_method", interactionMethod);
        values.put("interaction_data", interactionData);
        values.put("sync_status", SYNC_STATUS_NONE);
        database.insert(CARD_TABLE, null, values);
    }

    /**
     * Updates a kept card from the page it was seen on. An empty interaction keeps the one that
     * is waiting to be sent.
     */
    public void updateOfflineCardInteractionEntry(String pageUrl, String wid, String cardId, String cardValue, String interactionUrl, String interactionMethod, String interactionData) {
        database.execSQL("UPDATE " + CARD_TABLE + " SET page_url=?, wid=?, card_value=?, "
                        + "interaction_url=CASE WHEN ?='' THEN interaction_url ELSE ? END, "
                        + "interaction_method=CASE WHEN ?='' THEN interaction_method ELSE ? END, "
                        + "interaction_data=CASE WHEN ?='' THEN interaction_data ELSE ? END "
                        + "WHERE card_id=? AND (page_url IS NULL OR page_url=?)",
                new Object[]{pageUrl, wid, cardValue, interactionUrl, interactionUrl, interactionMethod, interactionMethod,
                        interactionData, interactionData, cardId, pageUrl});
    }

    /**
     * Stores an interaction made on a kept card while offline; it waits, unsynced, to be sent.
     */
    public void setOfflineCardInteractionData(String cardId, String url, String method, String data) {
        ContentValues values = new ContentValues();
        values.put("interaction_url", url);
        values.put("interaction_method", method);
        values.put("interaction_data", data);
        values.put("sync_status", SYNC_STATUS_CARD_INTERACTION_UNSYNCED);
        values.put("sync_retry_count", 0);
        database.update(CARD_TABLE, values, "card_id=?", new String[]{cardId});
    }

    /**
     * The interaction of the card on this page that is not synced yet, or null.
     */
    public SyncDataModel getCardUnSyncDataInteractionEntry(String pageUrl, String cardId) {
        try (Cursor cursor = database.query(CARD_TABLE, new String[]{"interaction_url", "interaction_method", "interaction_data", "sync_status", "sync_retry_count"},
                "card_id=? AND page_url=? AND sync_status=?", new String[]{cardId, pageUrl, String.valueOf(SYNC_STATUS_CARD_INTERACTION_UNSYNCED)},
                null, null, "id DESC", "1")) {
            return cursor.moveToFirst() ? new SyncDataModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)) : null;
        }
    }

    /**
     * The interactions of every kept card that wait to be sent and are not given up, oldest
     * first, one a card (a card kept on several pages has a row on each), each with a row id.
     */
    public List<SyncDataModel> getCardUnSyncDataInteractionEntries() {
        List<SyncDataModel> entries = new ArrayList<>();
        try (Cursor cursor = database.query(CARD_TABLE, new String[]{"id", "interaction_url", "interaction_method", "interaction_data", "sync_status", "sync_retry_count"},
                "sync_status=? AND sync_retry_count<?", new String[]{String.valueOf(SYNC_STATUS_CARD_INTERACTION_UNSYNCED), String.valueOf(SYNC_MAX_RETRY_COUNT)},
                "card_id", null, "id")) {
            while (cursor.moveToNext()) {
                SyncDataModel entry = new SyncDataModel(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
                entry.setId(cursor.getInt(0));
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The interaction of this row's card reached the server. */
    public void setCardInteractionDataSynced(int id) {
        database.execSQL("UPDATE " + CARD_TABLE + " SET sync_status=? WHERE " + SAME_CARD, new Object[]{SYNC_STATUS_CARD_INTERACTION_SYNCED, id});
    }

    /** Sending the interaction of this row's card failed once more. */
    public void updateCardInteractionDataSyncFailed(int id) {
        database.execSQL("UPDATE " + CARD_TABLE + " SET sync_retry_count=sync_retry_count+1 WHERE " + SAME_CARD, new Object[]{id});
    }

    private static final String SAME_CARD = "card_id=(SELECT card_id FROM " + CARD_TABLE + " WHERE id=?)";
}
