/*
 * Runs in two phases: doInBackground writes a queue row for each page of the first argument's
 * batch on the worker thread and hands the same batch on, then onPostExecute, on the main thread,
 * starts one cached fetch per page. Each successful reply is parsed to count its elements and
 * recorded against the page's url; a failed fetch leaves its row unfetched.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.providers.ApiResponseCardListSource;

/**
 * Caches a run of project pages for offline use: queues them in the progress table, then fetches
 * each with the cache on, so its reply is kept in the offline store, and marks it fetched with its
 * number of tasks.
 */
public class OfflineStoreProjectTaskForm extends AsyncTask<ProjectTaskFormUrls, Void, ProjectTaskFormUrls> {
    private final Context context;

    public OfflineStoreProjectTaskForm(Context context) {
        // The application context is kept because the fetch callbacks use it after this task has
        // returned.
        this.context = context.getApplicationContext();
    }

    @Override
    protected ProjectTaskFormUrls doInBackground(ProjectTaskFormUrls... projectTaskFormUrls) {
        OfflineStoreProjectTaskFormDbHelper dbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
        dbHelper.open();
        // createEntry replaces any earlier row for the url, so queuing a page again resets it to
        // unfetched.
        for (ProjectTaskFormUrlDetails details : projectTaskFormUrls[0].getUrls()) {
            dbHelper.createEntry(details);
        }
        dbHelper.close();
        return projectTaskFormUrls[0];
    }

    @Override
    protected void onPostExecute(ProjectTaskFormUrls projectTaskFormUrls) {
        for (final ProjectTaskFormUrlDetails details : projectTaskFormUrls.getUrls()) {
            TwigmeAPI.fetch(context, details.getUrl(), details.getMethod(), details.getJsonData(), true, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    ApiResponseCardListSource page = new Gson().fromJson(result.getResponseText(), ApiResponseCardListSource.class);
                    // A null page, data or element list counts as 0 tasks, and the page is still
                    // marked fetched.
                    int tasksCount = page != null && page.data != null && page.data.elements != null ? page.data.elements.size() : 0;
                    OfflineStoreProjectTaskFormDbHelper dbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
                    dbHelper.open();
                    dbHelper.setResponseFetched(details.getUrl(), tasksCount);
                    dbHelper.close();
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                }
            });
        }
    }
}
