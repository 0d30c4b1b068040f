/*
 * Defines the schema of the app's single SQLite file for its offline features, creating all five
 * tables together in onCreate. Each table has an autoincrement id. The url, method and data
 * columns hold a request to replay or a reply to reuse, and the sync columns count retries. The
 * helper itself only creates and resets tables. An upgrade discards every table and recreates it,
 * so cached and pending rows do not survive a version change.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the offline copies of server replies and the cards kept offline with
 * their pending interactions (OfflineDbHelper), the form drafts (AutoSaveInteractionDbHelper), the
 * project pages cached for offline use (OfflineStoreProjectTaskFormDbHelper) and the sync requests
 * kept for retry (SyncDataDatabaseHelper).
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "twigme.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * all five tables.
     */
    private static final int DATABASE_VERSION = 2;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offline_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
                + "method TEXT NOT NULL, data TEXT, response TEXT, modified_date TEXT)");
        db.execSQL("CREATE TABLE auto_save_interaction_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
                + "data TEXT, created_date TEXT, modified_date TEXT)");
        db.execSQL("CREATE TABLE sync_data_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
                + "method TEXT NOT NULL, data TEXT, created_date INTEGER, modified_date INTEGER, retry_count INTEGER)");
        // When an insert leaves them out, sync_status and sync_retry_count start at 0; card_id is
        // this table's only NOT NULL column.
        db.execSQL("CREATE TABLE table_card_interaction_offline_table (id INTEGER PRIMARY KEY AUTOINCREMENT, page_url TEXT, "
                + "wid TEXT, card_id TEXT NOT NULL, card_value TEXT, interaction_url TEXT, interaction_method TEXT, "
                + "interaction_data TEXT, sync_status INTEGER DEFAULT 0, sync_retry_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE project_task_form_table (id INTEGER PRIMARY KEY AUTOINCREMENT, project_id TEXT, url TEXT NOT NULL, "
                + "method TEXT, data TEXT, page_context TEXT, is_response_fetched INTEGER DEFAULT 0, tasks_count INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops ignore oldVersion and newVersion, so an upgrade from any version loses all
        // stored rows; IF EXISTS keeps a drop from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS offline_table");
        db.execSQL("DROP TABLE IF EXISTS auto_save_interaction_table");
        db.execSQL("DROP TABLE IF EXISTS sync_data_table");
        db.execSQL("DROP TABLE IF EXISTS table_card_interaction_offline_table");
        db.execSQL("DROP TABLE IF EXISTS project_task_form_table");
        onCreate(db);
    }
}
