/*
 * Stores one auto-saved JSON draft per url in the SQLite table auto_save_interaction_table, and
 * reads, upserts and deletes it by url. open must run before any other method, because it creates
 * the DbHelper and the two database handles that every query uses; close releases them.
 * createAutoSaveEntry calls checkEntryAlreadyExists to choose between insert and update, and
 * getAutoSavedData returns the stored row as a SyncDataModel.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SyncDataModel;

public class AutoSaveInteractionDbHelper {

    private DbHelper dbHelper;
    private final Context ourContext;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    public AutoSaveInteractionDbHelper(Context context) {
        ourContext = context;
    }

    /**
     * Both handles come from the same DbHelper; calling a query method before open throws a
     * NullPointerException on the null handle.
     */
    public AutoSaveInteractionDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        readDatabase = dbHelper.getWritableDatabase();
        writeDatabase = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Throws a NullPointerException if open was never called, since all three fields are still
     * null.
     */
    public void close() {
        readDatabase.close();
        writeDatabase.close();
        dbHelper.close();
    }

    /**
     * Returns null when no row matches. When several rows share the url, the loop replaces the
     * model on each row, so the last row in cursor order wins; rows with id 3 and then 7 give id
     * 7.
     */
    public SyncDataModel getAutoSavedData(String url) {

        String[] columns = new String[]{
                "id",
                "data"
        };

        Cursor cursor = readDatabase.query("auto_save_interaction_table", columns, "url=?", new String[]{url}, null, null, null, null);
        SyncDataModel syncDataModel = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                syncDataModel = new SyncDataModel();
                syncDataModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                syncDataModel.setJsonData(cursor.getString(cursor.getColumnIndex("data")));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return syncDataModel;

    }

    /**
     * Upsert keyed by url. A new row gets created_date and modified_date set to the same
     * timestamp, while an existing row only gets new data and modified_date. The result is the new
     * row id from insert (-1 if insert fails), the number of updated rows from update, or 0 when
     * an exception is caught.
     */
    public long createAutoSaveEntry(String url, String data) {
        try {
            long id = 0;
            long existingId = checkEntryAlreadyExists(url);
            if (existingId <= 0) {
                ContentValues newTaskValue = new ContentValues();
                newTaskValue.put("url", url);
                newTaskValue.put("data", data);
                // Formatted as year-month-day hours:minutes:seconds in the device's default locale
                // and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                newTaskValue.put("created_date", dateFormat.format(date));
                newTaskValue.put("modified_date", dateFormat.format(date));
                id = writeDatabase.insert("auto_save_interaction_table", null, newTaskValue);
            } else {
                ContentValues updateTaskValue = new ContentValues();
                updateTaskValue.put("data", data);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                updateTaskValue.put("modified_date", dateFormat.format(date));
                id = writeDatabase.update("auto_save_interaction_table", updateTaskValue, "url=? ", new String[]{url});
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", "Error in inserting data into auto_save_interaction_table");
            return 0;
        }
    }

    /**
     * Returns the number of rows whose url matches exactly, or 0 when none match.
     * createAutoSaveEntry only tests it for > 0.
     */
    public long checkEntryAlreadyExists(String url) {

        Cursor cursor = readDatabase.rawQuery("select id from auto_save_interaction_table where url=?", new String[]{url});

        long count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;

    }

    public void deleteAutoSavedEntry(String url) {
        try {
            long deletedRows = writeDatabase.delete("auto_save_interaction_table",
                    "url=?",
                    new String[]{url});
            // The count is logged whether or not anything matched, and 0 means no row had this
            // url. Exceptions are printed and not rethrown.
            Log.e("TwigMe", "Number of deleted entries from auto_save_interaction_table=" + deletedRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
