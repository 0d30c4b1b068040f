/*
 * Runs queued sync requests one at a time on a background looper thread and sends each to the
 * server through TwigmeAPI. Call order matters: start() the thread, then prepareHandler(), then
 * queueTask(), because the worker handler exists only after prepareHandler. For each message the
 * worker thread waits two seconds and then posts the actual fetch to mResponseHandler, so the
 * network call starts on that handler's thread. Results reach mCallback with the original method
 * code, and for codes 1 and 2 a failed request is also written to the sync database and the sync
 * alarm is set again.
 */
package me.twig.twigme.threads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.SyncDataDatabaseHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.receivers.SyncDataAlarmReceiver;

import org.json.JSONObject;

public class SyncWorkerThread extends HandlerThread {
    private final static String TAG = SyncWorkerThread.class.getSimpleName();
    /**
     * Bound to this thread's looper by prepareHandler and null until then, so calling queueTask
     * before prepareHandler throws NullPointerException.
     */
    private Handler mWorkerHandler;
    /**
     * Handler supplied by the caller; every fetch is posted here rather than run on the worker
     * thread.
     */
    private Handler mResponseHandler;
    private Context mContext;
    private Callback mCallback;

    /**
     * Implemented by the owner to learn the outcome of each fetch; method is the code that was
     * passed to queueTask.
     */
    public interface Callback {
        void onDataSyncSuccess(int method, TwigmeAPI.CallResult result);
        void onDataSyncFailure(int method, TwigmeAPI.CallResult result);
    }

    public SyncWorkerThread(Context context, Handler responseHandler, Callback callback) {
        super(TAG);
        mContext = context;
        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    /**
     * The method code travels as Message.what and the model as Message.obj; codes other than 1, 2
     * and 3 are accepted here but later dropped without any callback.
     */
    public void queueTask(int method, final SyncDataModel syncDataModel) {
        Log.i(TAG, syncDataModel.getUrl() + " added to the queue");
        mWorkerHandler.obtainMessage(method, syncDataModel).sendToTarget();
    }

    /**
     * getLooper() returns null if the thread has not been started and otherwise waits until the
     * looper exists, so this must follow start().
     */
    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Messages are handled in order on one looper, so this pause spaces
                    // consecutive queued requests at least two seconds apart; an interrupt only
                    // cuts the pause short.
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final int method = msg.what;
                final SyncDataModel syncDataModel = (SyncDataModel) msg.obj;
                Log.i(TAG, String.format("Processing %s", syncDataModel.getUrl()));
                handleRequest(method, syncDataModel);
                // Returning true marks the message as handled, so the Handler's own handleMessage
                // is not called.
                return true;
            }
        });
    }

    private void handleRequest(int method, final SyncDataModel syncDataModel) {
        // There is no default branch: an unknown code consumes the message with no request and no
        // callback.
        switch (method) {
            // sent once, not stored for retry on failure
            case 3:
                try {
                    // The outer try covers only the posting; exceptions inside run() are caught by
                    // the inner try and printed, with no callback.
                    mResponseHandler.post(new Runnable() {
                        public void run() {
                            try {
                                TwigmeAPI.fetch(mContext, syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult result) {
                                        mCallback.onDataSyncSuccess(method, result);
                                    }

                                    @Override
                                    public void failure(TwigmeAPI.CallResult result) {
                                        mCallback.onDataSyncFailure(method, result);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // stored and rescheduled through the sync alarm on failure
            case 2:
                try {
                    mResponseHandler.post(new Runnable() {
                        public void run() {
                            try {
                                TwigmeAPI.fetch(mContext, syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult result) {
                                        mCallback.onDataSyncSuccess(method, result);
                                    }

                                    @Override
                                    public void failure(TwigmeAPI.CallResult result) {
                                        // The callback runs first, then the same URL, method and
                                        // JSON body are saved so the sync alarm can retry them
                                        // later.
                                        mCallback.onDataSyncFailure(method, result);

                                        SyncDataDatabaseHelper syncDataDatabaseHelper = new SyncDataDatabaseHelper(mContext);
                                        syncDataDatabaseHelper.open();
                                        // Whole seconds since the epoch, because integer division
                                        // truncates (5500 ms becomes 5); the value fills both
                                        // timestamp arguments, with 0 as the last argument.
                                        long timeStamp = System.currentTimeMillis() / 1000;
                                        syncDataDatabaseHelper.createEntrySyncUrl(syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), timeStamp, timeStamp, 0);
                                        syncDataDatabaseHelper.close();

                                        SyncDataAlarmReceiver syncDataAlarmReceiver = new SyncDataAlarmReceiver();
                                        // The alarm is cancelled and then set again with the
                                        // integer resource SYNC_DATA_SERVICE_REPEAT_INTERVAL, so
                                        // every stored failure rearms the sync schedule.
                                        syncDataAlarmReceiver.cancelAlarm(mContext);
                                        syncDataAlarmReceiver.setAlarm(mContext, mContext.getResources().getInteger(R.integer.SYNC_DATA_SERVICE_REPEAT_INTERVAL));
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // sent only with a non-empty "attendance" object, stored for retry on failure
            case 1:
                try {
                    mResponseHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // The body is parsed only to inspect it, and fetch still gets the
                                // original string. If "attendance" is missing or is not an object,
                                // getJSONObject throws; the catch below handles it, so nothing is
                                // sent or stored.
                                JSONObject jsonObject = new JSONObject(syncDataModel.getJsonData());
                                JSONObject attendanceJsonObject = jsonObject.getJSONObject("attendance");
                                // An empty object, as in {"attendance":{}}, is skipped silently:
                                // no request, no callback and no retry entry.
                                if (attendanceJsonObject.length() != 0) {
                                    TwigmeAPI.fetch(mContext, syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), false, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            mCallback.onDataSyncSuccess(method, result);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            mCallback.onDataSyncFailure(method, result);

                                            SyncDataDatabaseHelper syncDataDatabaseHelper = new SyncDataDatabaseHelper(mContext);
                                            syncDataDatabaseHelper.open();
                                            long timeStamp = System.currentTimeMillis() / 1000;
                                            syncDataDatabaseHelper.createEntrySyncUrl(syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), timeStamp, timeStamp, 0);
                                            syncDataDatabaseHelper.close();

                                            SyncDataAlarmReceiver syncDataAlarmReceiver = new SyncDataAlarmReceiver();
                                            syncDataAlarmReceiver.cancelAlarm(mContext);
                                            syncDataAlarmReceiver.setAlarm(mContext, mContext.getResources().getInteger(R.integer.SYNC_DATA_SERVICE_REPEAT_INTERVAL));
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
