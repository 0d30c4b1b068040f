/*
 * Runs a repeating background auto-save of the current interaction's JSON through
 * AutoSaveInteractionDbHelper, using static state shared by every caller. startAutoSave stores the
 * activity and url, cancels any pending run and posts a runnable that fires after five seconds.
 * The runnable starts an AsyncTask that asks the activity for its JSON off the main thread, saves
 * it, and on completion posts the same runnable again, so saves repeat until stopAutoSave or
 * another startAutoSave breaks the chain. saveInteraction and deleteInteraction use the stored
 * activity as their Context, so startAutoSave must have run first.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.models.SyncDataModel;

final public class AutoSaveInteractionLocal {

    /**
     * Created when the class is first loaded, so it posts to the Looper of the thread that loaded
     * it.
     */
    static Handler autoSaveHandler = new Handler();
    static Runnable autoSaveRunnable;
    static String url;
    /**
     * Delay in milliseconds: 1000 * 5 = 5000, so a run starts five seconds after startAutoSave and
     * five seconds after each save finishes.
     */
    static int runAgainAfter = 1000 * 5;
    /**
     * volatile so the worker thread sees a value set on another thread; it is read under the class
     * lock in doInBackground and set under it in deleteInteraction.
     */
    static volatile boolean stopped = false;

    private static InteractionActivity interactionActivity;

    /**
     * Opens a helper on the given context for one read and closes it in finally; returns null when
     * nothing is stored for the url or the read throws.
     */
    public static SyncDataModel getExistingInteraction(Context context, String url) {
        SyncDataModel syncDataModel = null;
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(context);
            autoSaveInteractionDbHelper.open();
            syncDataModel = autoSaveInteractionDbHelper.getAutoSavedData(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }
        }
        return syncDataModel;
    }

    /**
     * Exceptions from opening or writing are printed and swallowed, so the caller cannot tell
     * whether the save happened.
     */
    public static SyncDataModel saveInteraction(String url, String jsonData) {
        SyncDataModel syncDataModel = null;
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(interactionActivity);
            autoSaveInteractionDbHelper.open();
            autoSaveInteractionDbHelper.createAutoSaveEntry(url, jsonData);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }
        }
        return syncDataModel;
    }

    public static synchronized void deleteInteraction(String url) {
        // Set inside the class lock, so once this method returns, a pending save skips writing
        // unless startAutoSave has cleared the flag again.
        stopped = true;
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(interactionActivity);
            autoSaveInteractionDbHelper.open();
            autoSaveInteractionDbHelper.deleteAutoSavedEntry(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }
        }
    }

    /**
     * Cancels any pending runnable before creating a new one, so only one runnable from this class
     * waits in the handler. The first save comes runAgainAfter milliseconds later, not
     * immediately.
     */
    public static void startAutoSave(InteractionActivity interactionActivity, String interactionUrl) {
        stopped = false;
        AutoSaveInteractionLocal.interactionActivity = interactionActivity;
        AutoSaveInteractionLocal.url = interactionUrl;
        stopAutoSave();
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                startAsyncTask();
            }
        };
        autoSaveHandler.postDelayed(autoSaveRunnable, runAgainAfter);
    }

    /**
     * A new task is built per run because an AsyncTask instance can be executed only once.
     */
    public static void startAsyncTask() {
        AutoSaveInteractionInBackground autoSaveInteractionInBackground = new AutoSaveInteractionInBackground(interactionActivity);
        autoSaveInteractionInBackground.execute();
    }

    /**
     * Nulling the field also ends the chain: a task running at this moment sees null in
     * onPostExecute and does not re-post.
     */
    public static void stopAutoSave() {
        if (autoSaveRunnable != null) {
            autoSaveHandler.removeCallbacks(autoSaveRunnable);
            autoSaveRunnable = null;
        }
    }

    public static class AutoSaveInteractionInBackground extends AsyncTask<String, String, String> {

        InteractionActivity parentActivity;
        // The runnable of the chain that started this task; only that chain is re-posted.
        final Runnable ownRunnable = autoSaveRunnable;

        public AutoSaveInteractionInBackground(InteractionActivity interactionActivity) {
            parentActivity = interactionActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // LOADER_INDICATOR
            parentActivity.showToolBarProgressBar(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // Called on the AsyncTask worker thread and outside the class lock.
            String json = parentActivity.autoSaveData();
            synchronized (AutoSaveInteractionLocal.class) {
                // Uses the same lock as deleteInteraction. Either a delete waits for this save and
                // then removes the row, or the delete runs first and this save is skipped.
                if (json != null && !stopped) {
                    saveInteraction(AutoSaveInteractionLocal.url, json);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String tag) {
            // LOADER_INDICATOR
            parentActivity.showToolBarProgressBar(false);
            // After stopAutoSave the field is null, and after a new startAutoSave it holds another
            // runnable. Example: a restart during task A replaces R1 with R2; A sees R2 != R1 and
            // ends, leaving R2 as the only chain.
            if (autoSaveRunnable != null && autoSaveRunnable == ownRunnable) {
                autoSaveHandler.postDelayed(autoSaveRunnable, runAgainAfter);
            }
        }
    }
}
