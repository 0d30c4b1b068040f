/*
 * Maps an action's type string to one way of acting. It can start another screen for a result
 * (form, scan, payment, storage permission), load a page through MainActivity.executeAPI or a new
 * main screen, or fetch a table through TwigmeAPI and open it. It can also just show a dialog or a
 * toast. All fields are final and set once, so one listener runs the same action on every tap.
 * Screens started for a result answer the calling activity under the request codes chosen here, so
 * that activity's result handling must use the same codes.
 */
package me.twig.twigme.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.PaymentActivity;
import me.twig.twigme.activities.PermissionManagerActivity;
import me.twig.twigme.activities.ScanActivity;
import me.twig.twigme.activities.TableReportActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

/**
 * Runs an action of a card, a page or a form when it is tapped: by its type it opens the form
 * screen, loads the page it names, scans, shows a table, pays, shows its help, opens the customise
 * screen or the Android intent it names. A type with no destination shows the unknown action
 * type message.
 */
public class ActionsListener implements View.OnClickListener {

    private final Context context;
    private final Activity activity;
    private final InputWidgetDataSource action;
    private final boolean samePage;
    private final boolean retainState;
    private final CardModel cardModel;

    /**
     * Used where the action is not tied to a card: it passes samePage false, cardPosition -1,
     * retainState false and no card.
     */
    public ActionsListener(Context context, Activity activity, InputWidgetDataSource action, View view) {
        this(context, activity, action, false, -1, false, null);
    }

    /**
     * samePage and retainState say how a page the action loads replaces the page shown;
     * cardPosition is the card's place in its list (-1 for none) and cardModel the card the
     * action belongs to, or null.
     */
    public ActionsListener(Context context, Activity activity, InputWidgetDataSource action, boolean samePage, int cardPosition,
                           boolean retainState, CardModel cardModel) {
        this.context = context;
        this.activity = activity;
        this.action = action;
        this.samePage = samePage;
        this.retainState = retainState;
        this.cardModel = cardModel;
    }

    @Override
    public void onClick(View view) {
        performAction(view);
    }

    public void performAction(View view) {
        // A null type becomes "" because a switch on a null String throws; "" matches no case and
        // so ends at the unknown action type message.
        String type = action.getActionType() == null ? "" : action.getActionType();
        switch (type) {
            // These five types share one form screen; openForm tells them apart only by the
            // request code it picks.
            case Constants.ACTION_TYPE_INPUT:
            case Constants.ACTION_TYPE_INPUT_FETCH:
            case Constants.ACTION_TYPE_EDIT_FORM:
            case Constants.ACTION_TYPE_ADD_FORM:
            case Constants.ACTION_TYPE_SUBMIT_FORM:
                openForm(type);
                break;
            case Constants.ACTION_TYPE_FETCH:
                fetch();
                break;
            case Constants.ACTION_TYPE_SCAN:
                // The scan screen gets the action's request (url, method, jsondata) and its title,
                // and answers under REQUEST_SCAN_QR.
                Intent scan = new Intent(activity, ScanActivity.class);
                scan.putExtra("url", action.getActionUrl());
                scan.putExtra("method", action.getMethod());
                scan.putExtra("jsondata", action.getData());
                scan.putExtra("SCAN_TITLE", action.getScanTitle());
                activity.startActivityForResult(scan, Constants.REQUEST_SCAN_QR);
                break;
            case Constants.ACTION_TYPE_SHOW_TABLE:
                showTable();
                break;
            case Constants.ACTION_TYPE_RAZOR_PAY:
                Intent pay = new Intent(activity, PaymentActivity.class);
                // The target values are the request to send after paying, while the action's own
                // data goes as payment_data, the payment set-up itself.
                pay.putExtra("url", action.getTargetActionUrl());
                pay.putExtra("method", action.getTargetMethod());
                pay.putExtra("jsondata", action.getTargetJsondata());
                pay.putExtra("payment_data", action.getData());
                pay.putExtra("returnOnlyPaymentId", action.isReturnOnlyPaymentId());
                pay.putExtra("paymentIdFieldName", action.getPaymentIdFieldName());
                pay.putExtra("submitFormAfterPayment", action.isSubmitFormAfterPayment());
                activity.startActivityForResult(pay, Constants.REQUEST_RESULT_RAZOR_PAY_SUCCESS);
                break;
            case Constants.ACTION_TYPE_HELP_INFORMATION:
                new CustomInformationDialog(activity, action.getTitle(), action.getHelpInformation()).show();
                break;
            case Constants.ACTION_TYPE_CUSTOMIZE_CARDS:
                // Only the main screen can load the customise page; on any other activity this
                // type does nothing at all.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).executeAPI(action.getActionUrl(), action.getMethod(), action.getData(), action.getTitle(), false, false, false, false, null);
                }
                break;
            case Constants.ACTION_TYPE_NATIVE:
                if ("android.intent.action.DOWNLOAD".equals(action.getActionNative())) {
                    // A form's file: the form downloads and opens it once storage is granted (request 206).
                    String url = new Gson().fromJson(action.getData(), JsonObject.class).get("url").getAsString();
                    activity.startActivityForResult(new Intent(activity, PermissionManagerActivity.class).putExtra("downloadFile", true)
                            .putExtra("url", url).putExtra("fileName", Utils.getFileNameFromUrl(url))
                            .putExtra("permissionNames", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .putExtra("message", "Storage access is required on device."), Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                    break;
                }
                // Any other native action becomes an intent with that action name, and the data,
                // when present, is parsed as its URI.
                Intent intent = new Intent(action.getActionNative());
                if (action.getData() != null) {
                    intent.setData(Uri.parse(action.getData()));
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.showToast(context, context.getString(R.string.invalidActionType));
                }
                break;
            default:
                Utils.showToast(context, context.getString(R.string.unknownActionTypeName));
        }
    }

    /**
     * The form screen, with the action (its inputs and where they go) and the card it was
     * opened from.
     */
    private void openForm(String type) {
        Intent intent = new Intent(activity, InteractionActivity.class);
        try {
            // The whole action goes as gzipped Gson JSON; if that step throws, the error is only
            // logged and the screen still opens without INPUT_WIDGETS.
            intent.putExtra("INPUT_WIDGETS", Utils.gzip(new Gson().toJson(action)));
        } catch (Exception e) {
            Log.e("TwigMe", e.toString());
        }
        intent.putExtra("saveOffline", action.isOfflineMode());
        if (action.getApiContext() != null) {
            intent.putExtra("apiContext", action.getApiContext());
        }
        if (activity instanceof MainActivity) {
            intent.putExtra("CONTEXT_DATA_Usertagid", ((MainActivity) activity).getCurrentSelectedContextData());
        }
        intent.putExtra("OPEN_ACTION_URL", action.getOpenActionUrl());
        intent.putExtra("OPEN_ACTION_METHOD", action.getOpenActionMethod());
        intent.putExtra("OPEN_ACTION_JSONDATA", action.getOpenActionJsondata());
        // The card's own id comes first; for a page or menu action, which has no card, the clicked
        // card id stored on the action is sent.
        intent.putExtra("cardID", cardModel != null ? cardModel.getCardId() : action.getClickedCardId());
        // ACTION_TYPE_INPUT gives REQUEST_RESULT_INTERACTION_INPUT, ACTION_TYPE_INPUT_FETCH gives
        // REQUEST_RESULT_INTERACTION_INPUT_FETCH, and the edit, add and submit form types all give
        // REQUEST_RESULT_INTERACTION.
        int requestCode = type.equals(Constants.ACTION_TYPE_INPUT) ? Constants.REQUEST_RESULT_INTERACTION_INPUT
                : type.equals(Constants.ACTION_TYPE_INPUT_FETCH) ? Constants.REQUEST_RESULT_INTERACTION_INPUT_FETCH : Constants.REQUEST_RESULT_INTERACTION;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Loads the page the action names into the main screen, over the page shown unless the
     * action asks for the same page; from another screen the main screen opens with it.
     */
    private void fetch() {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Either the listener or the action can ask to replace the page shown instead of
            // loading over it.
            boolean onSamePage = samePage || action.isFetchOnSamePage();
            mainActivity.executeAPI(action.getActionUrl(), action.getMethod(), action.getData(), null, onSamePage, retainState, false,
                    action.getDoNotStoreInHistory(), action.getApiContext());
        } else {
            // A new main screen gets only url, method and jsondata; samePage, retainState, the
            // history flag and apiContext are not passed on.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("url", action.getActionUrl());
            intent.putExtra("method", action.getMethod());
            intent.putExtra("jsondata", action.getData());
            activity.startActivity(intent);
        }
    }

    /**
     * Fetches the table the action names and shows it on the table screen.
     */
    private void showTable() {
        TwigmeAPI.fetch(context, action.getActionUrl(), action.getMethod(), action.getData(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                try {
                    // The response must hold data.table; the table goes on gzipped as text, and a
                    // parse or gzip failure lands in the catch below.
                    JSONObject data = new JSONObject(result.getResponseText()).getJSONObject("data");
                    Intent intent = new Intent(activity, TableReportActivity.class);
                    intent.putExtra("TABLE", Utils.gzip(data.getJSONObject("table").toString()));
                    if (activity instanceof MainActivity) {
                        intent.putExtra("userContext", ((MainActivity) activity).getCurrentSelectedContextData());
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("TwigMe", e.toString());
                    // One toast covers every bad response, whichever part of it failed.
                    Utils.showToast(context, context.getString(R.string.invalidResponse));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // A failed call shows the message that TwigmeAPI puts in its result.
                Utils.showToast(context, result.getFailureMessage());
            }
        });
    }
}
