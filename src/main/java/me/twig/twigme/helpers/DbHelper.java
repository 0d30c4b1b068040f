package me.twig.twigme.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the offline copies of server replies and the forms submitted without
 * network (OfflineDbHelper), and the form drafts (AutoSaveInteractionDbHelper).
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "twigme.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offline_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
                + "method TEXT NOT NULL, data TEXT, response TEXT, modified_date TEXT)");
        db.execSQL("CREATE TABLE auto_save_interaction_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
                + "data TEXT, created_date TEXT, modified_date TEXT)");
        db.execSQL("CREATE TABLE offline_card_interaction_table (id INTEGER PRIMARY KEY AUTOINCREMENT, card_id TEXT, "
                + "url TEXT NOT NULL, method TEXT, data TEXT, created_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS offline_table");
        db.execSQL("DROP TABLE IF EXISTS auto_save_interaction_table");
        db.execSQL("DROP TABLE IF EXISTS offline_card_interaction_table");
        onCreate(db);
    }
}
