package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.twig.twigme.models.ProjectProgressFetchedModel;

/**
 * The project pages queued for offline caching (project_task_form_table): one row per page, with
 * whether its reply is fetched and how many tasks it holds. Call open() before any query and
 * close() afterwards.
 */
public class OfflineStoreProjectTaskFormDbHelper {
    private static final String TABLE = "project_task_form_table";
    private DbHelper dbHelper;
    private final Context ourContext;
    private SQLiteDatabase database;

    public OfflineStoreProjectTaskFormDbHelper(Context context) {
        ourContext = context;
    }

    public OfflineStoreProjectTaskFormDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * Queues a page, replacing an earlier row for the same url.
     */
    public void createEntry(ProjectTaskFormUrlDetails details) {
        database.delete(TABLE, "url=?", new String[]{details.getUrl()});
        ContentValues values = new ContentValues();
        values.put("project_id", details.getProjectId());
        values.put("url", details.getUrl());
        values.put("method", details.getMethod());
        values.put("data", details.getJsonData());
        values.put("page_context", details.getPageContext());
        values.put("is_response_fetched", 0);
        database.insert(TABLE, null, values);
    }

    public void setResponseFetched(String url, int tasksCount) {
        ContentValues values = new ContentValues();
        values.put("is_response_fetched", 1);
        values.put("tasks_count", tasksCount);
        database.update(TABLE, values, "url=?", new String[]{url});
    }

    /**
     * One entry per queued page of the projects named in projectIds ("id1, id2").
     */
    public ArrayList<ProjectProgressFetchedModel> getProjectFetchProgress(String projectIds) {
        String[] ids = projectIds.split(",\\s*");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        ArrayList<ProjectProgressFetchedModel> progress = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE, new String[]{"project_id", "is_response_fetched", "tasks_count"},
                "project_id IN (" + placeholders + ")", ids, null, null, "id")) {
            while (cursor.moveToNext()) {
                progress.add(new ProjectProgressFetchedModel(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        return progress;
    }
}
