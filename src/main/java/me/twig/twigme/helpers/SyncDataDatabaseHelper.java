package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.api.Constants;
import me.twig.twigme.models.SyncDataModel;

/**
 * Wraps sync_data_table, which keeps the sync requests that failed until SyncDataAlarmReceiver
 * sends them again. Call open() before any query and close() afterwards.
 */
public class SyncDataDatabaseHelper {

    private DbHelper dbHelper;
    private final Context ourContext;
    private SQLiteDatabase database;

    public SyncDataDatabaseHelper(Context context) {
        ourContext = context;
    }

    public SyncDataDatabaseHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * Keeps a request; the timestamps are in seconds, retryCount counts the retries made so far.
     */
    public long createEntrySyncUrl(String url, String method, String jsonData, long createdDate, long modifiedDate, int retryCount) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("method", method);
        values.put("data", jsonData);
        values.put("created_date", createdDate);
        values.put("modified_date", modifiedDate);
        values.put("retry_count", retryCount);
        return database.insert("sync_data_table", null, values);
    }

    /**
     * The kept requests, oldest first.
     */
    public List<SyncDataModel> getSyncEntries() {
        List<SyncDataModel> entries = new ArrayList<>();
        try (Cursor cursor = database.query("sync_data_table", new String[]{"id", "url", "method", "data"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                SyncDataModel syncDataModel = new SyncDataModel();
                syncDataModel.setId(cursor.getInt(0));
                syncDataModel.setUrl(cursor.getString(1));
                syncDataModel.setMethod(cursor.getString(2));
                syncDataModel.setJsonData(cursor.getString(3));
                entries.add(syncDataModel);
            }
        }
        return entries;
    }

    public void deleteEntrySyncUrl(int id) {
        database.delete("sync_data_table", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Counts a failed retry; after Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT of them the request is
     * given up and deleted.
     */
    public void updateEntrySyncFailed(int id, long modifiedDate) {
        database.execSQL("UPDATE sync_data_table SET retry_count = retry_count + 1, modified_date = ? WHERE id = ?", new Object[]{modifiedDate, id});
        database.delete("sync_data_table", "id=? AND retry_count>=?", new String[]{String.valueOf(id), String.valueOf(Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT)});
    }
}
