package me.twig.twigme.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects form input and submits it according to the data source's action type.
 * Results go back to the caller through setResult, and the activity then finishes.
 */
public class InteractionActivity extends BaseActivity {

    /**
     * Maps each input view to its widget properties. The RTE image scan uses it to find RTEditText
     * views and read their "id" property.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Shared request body. getAllInputValues fills it, and the multi-image loop overwrites its
     * media_* keys on every pass. Each request sends a toString() snapshot, so later changes do
     * not alter a request that has already been issued.
     */
    final JSONObject jsonObject = new JSONObject();
    Activity thisActivity;
    InputWidgetDataSource inputWidgetDataSource;
    String current_actionUrl;
    boolean isGetLocationOnSubmit;
    CustomModalDialog customModalDialog;
    ProgressDialog progressDialog;
    /**
     * Read by index 0..size-1 in the upload loop, so keys must be contiguous from 0. A missing key
     * yields null and the loop aborts in the outer catch.
     */
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    int numImages = 0;
    private String clickedCardId;
    private APIContext apiContext;
    private boolean offlineMode;
    private LocationCaptureWidget getLocationOnSubmitLocationCaptureWidget;

    String curr_context_Usertagid;

    /**
     * Rebuilt on every non-multi-image INPUT submit. Keys are assigned from the current size, so
     * they run 0, 1, 2... across all editors.
     */
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    private boolean multipleApirequest = false;
    private boolean compress;
    private boolean isImageUploadWithCation;
    int numImagesUpoadDownload;
    /**
     * Static, so it is shared by every instance of this activity. The multi-image upload adds its
     * progress row here.
     */
    private static TableLayout tl;

    /**
     * isDraft skips input validation and adds "&draft=1", but only when a context user tag is set.
     * refetchSameScreen matters only on the plain INPUT submit without RTE images.
     */
    public void submitAction(boolean isDraft, final boolean refetchSameScreen) {

        // Reset from the data source on each call so that repeated submits do not stack
        // users/draft parameters.
        current_actionUrl = inputWidgetDataSource.actionUrl;

        if (curr_context_Usertagid != null) {

            try {

                JSONObject contxtUserJsonObject = new JSONObject();
                contxtUserJsonObject.put("selected", curr_context_Usertagid);


                Uri parsedUri = Uri.parse(current_actionUrl);

                Set<String> arg = parsedUri.getQueryParameterNames();

                // Picks "?" or "&" depending on whether the URL already has a query. For example,
                // "/form" becomes "/form?users={"selected":"T1"}", while "/form?a=1" gets
                // "&users=..." instead. The JSON is appended as-is.
                if (arg.size() == 0) {

                    current_actionUrl = current_actionUrl.concat("?users=").concat(contxtUserJsonObject.toString());

                } else {

                    current_actionUrl = current_actionUrl.concat("&users=").concat(contxtUserJsonObject.toString());
                }


                // Always uses "&", which is valid because users= has just been appended.
                if(isDraft){
                    current_actionUrl = current_actionUrl.concat("&draft=1");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        // Only these three action types are handled; any other value does nothing. FETCH does
        // nothing here either.
        switch (inputWidgetDataSource.actionType) {

            case "FETCH": {
                break;
            }
            case "INPUT_FETCH": {
                if (!isDraft && !isInputValid()) {
                    String errorMessage = getInputValidationErrorMessage();
                    // Long messages are cut to their first 299 characters. For example, a
                    // 450-character message shows characters 0 through 298.
                    if (errorMessage.length() > 300)
                        Utils.showToast(this, errorMessage.substring(0, 299));
                    else
                        Utils.showToast(this, errorMessage);
                } else {

                    showScanProgress(true);
                    // Must run before the request because jsonObject.toString() is taken as the
                    // body.
                    getAllInputValues(false);
                    TwigmeAPI.fetch(this, current_actionUrl, "POST", jsonObject.toString(),
                            false, new TwigmeAPI.IAPICallback() {
                                @Override
                                public void success(TwigmeAPI.CallResult callResult) {
                                    Intent intent = new Intent();
                                    // Returns the data source's URL, not current_actionUrl, so the
                                    // caller never sees the added users/draft parameters.
                                    intent.putExtra("url", inputWidgetDataSource.actionUrl);
                                    intent.putExtra("method", "POST");
                                    intent.putExtra("jsondata", jsonObject.toString());
                                    intent.putExtra("result", callResult.getResponseText());
                                    // The flag is set only when the response is JSON with both
                                    // "url" and "method". A parse failure just leaves it out.
                                    if (inputWidgetDataSource.isSubmitFetch()) {
                                        try {
                                            JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                            if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                intent.putExtra("submitFetch", true);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void failure(TwigmeAPI.CallResult callResult) {
                                    showScanProgress(false);
                                    // A timeout, when the constant enables it, is reported as
                                    // "request received" rather than as an error.
                                    if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && callResult.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
                                        showReqestReceivedPopUp();
                                    } else {
                                        Utils.showToast(thisActivity, ""
                                                + callResult.getFailureMessage());
                                    }
                                }
                            });
                }
                break;
            }
            case "INPUT": {
                if (!isDraft && !isInputValid()) {
                        String errorMessage = getInputValidationErrorMessage();
                        if (errorMessage.length() > 300)
                            Utils.showToast(this, errorMessage.substring(0, 299));
                        else
                            Utils.showToast(this, errorMessage);
                        // Unlike INPUT_FETCH, this path also hides any progress indicator after a
                        // validation failure.
                        showScanProgress(false);

                } else {

                    if (isGetLocationOnSubmit) {

                        // If location has not been captured yet, this triggers capture and stops.
                        // Nothing is sent until submitAction runs again.
                        if (getLocationOnSubmitLocationCaptureWidget != null && !getLocationOnSubmitLocationCaptureWidget.isLocationGotOnFormSubmit()) {
                            getLocationOnSubmitLocationCaptureWidget.locationCaptureBtn.performClick();
                            return;
                        }
                    }
                    getAllInputValues(false);


                    // One request per image. Each one carries the full form body plus that image's
                    // media fields.
                    if (multipleApirequest == true) {


                        try {

                            final TextView tv = new TextView(this);
                            tv.setText("Uploading 1 of " + multipleImages.size() + " images");
                            TableRow row = new TableRow(this);
                            row.setLayoutParams(new TableRow.LayoutParams());
                            row.addView(tv);
                            tl.addView(row);


                            // Counts successful uploads only. The activity finishes when this
                            // reaches the image count.
                            numImagesUpoadDownload = 0;
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setTitle("Uploading Images");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(numImagesUpoadDownload);
                            progressDialog.setMax(multipleImages.size());
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The user cannot dismiss the dialog. It closes only on the last
                            // success or on any failure.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            for (int i = 0; i < multipleImages.size(); i++) {

                                numImages = i;

                                JSONObject imageJson = multipleImages.get(i);


                                // A caption is sent only when captions are enabled. Otherwise no
                                // media_caption key is set in this loop.
                                if (isImageUploadWithCation) {
                                    jsonObject.put("media_caption", imageJson.get("media_caption"));
                                }

                                jsonObject.put("media_type", imageJson.get("media_type"));
                                jsonObject.put("media_ext", imageJson.get("media_ext"));
                                jsonObject.put("media_size", imageJson.get("media_size"));
                                String s = imageJson.get("media").toString();
                                // For ASCII content such as Base64 text, this byte round trip
                                // leaves the string unchanged.
                                jsonObject.put("media", new String(s.getBytes(), "UTF-8"));


                                jsonObject.put("media_compressed", imageJson.get("media_compressed"));

                                // The body is serialized at this point, so this request keeps
                                // image i's fields even after the next pass overwrites them.
                                TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult callResult) {


                                        // A single failed upload means this count never reaches
                                        // the total, so the activity stays open after that
                                        // failure.
                                        numImagesUpoadDownload++;

                                        progressDialog.setProgress(numImagesUpoadDownload);


                                        // every image has been uploaded
                                        if (numImagesUpoadDownload == multipleImages.size()) {

                                            progressDialog.dismiss();
                                            Intent intent = new Intent();

                                            // Only the response to the request that completes the
                                            // count is returned.
                                            intent.putExtra("result", callResult.getResponseText());
                                            if (inputWidgetDataSource.isSubmitFetch()) {
                                                try {
                                                    JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                                    if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                        intent.putExtra("submitFetch", true);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            // Shows numImages + 1, and numImages is whatever the
                                            // loop last stored in it.
                                            String text = "Uploading " + (numImages + 1) + " of " + multipleImages.size() + " images.";
                                            tv.setText(text);
                                        }
                                    }


                                    @Override
                                    public void failure(TwigmeAPI.CallResult callResult) {

                                        Utils.showToast(thisActivity, "" + callResult.getFailureMessage());


                                        Log.i("Interaction", callResult.getFailureMessage() + "");

                                        // Requests that were already issued are not cancelled, and
                                        // their success callbacks still update the count.
                                        progressDialog.dismiss();
                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.e("INTERACTION", e.getMessage()+"");
                        }


                    } else {


                        multipleRTEImagesUpload = new HashMap<>();


                        boolean isRTEImageAvailable = false;


                        // HashMap iteration order is unspecified, so the image order across
                        // editors does not follow the layout.
                        Set set = viewWidgetPropertiesMap.entrySet();
                        Iterator iterator = set.iterator();

                        while (iterator.hasNext()) {

                            String absolutePath = null;
                            RTImage rteImage1;
                            Map.Entry mapEntry = (Map.Entry) iterator.next();

                            View view = (View) mapEntry.getKey();

                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = (Map<String, InputWidgetDataModel.WidgetProperties>) mapEntry.getValue();

                            if (view instanceof RTEditText) {

                                try {

                                    RTText plainText = ((RTEditText) view).getRichText(RTFormat.HTML);
                                    // Fetches the text again in the format just obtained (HTML),
                                    // and the cast requires an RTHtml back in order to list its
                                    // images.
                                    RTHtml rtHtml1 = (RTHtml) ((RTEditText) view).getRichText(plainText.getFormat());

                                    List<RTImage> imageList = rtHtml1.getImages();

                                    // Editors without images leave isRTEImageAvailable unchanged.
                                    if (imageList.size() > 0) {

                                        for (int i = 0; i < imageList.size(); i++) {

                                            try {

                                                rteImage1 = imageList.get(i);
                                                absolutePath = rteImage1.getFilePath(RTFormat.HTML);


                                                // A file that cannot be decoded gives null. compress
                                                // then throws, and the inner catch skips only that
                                                // image.
                                                Bitmap bm = BitmapFactory.decodeFile(absolutePath);


                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();


                                                // Every image is re-encoded as JPEG at quality 100,
                                                // whatever its source format.
                                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);


                                                byte[] imageBytes = baos.toByteArray();

                                                // Base64.DEFAULT wraps its output with line breaks.
                                                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                                String str = encodedImage;
                                                String encodedImage1 = new String(str.getBytes(), "UTF-8");


                                                JSONObject imageJson = new JSONObject();
                                                imageJson.put("media_type", "image/*");
                                                imageJson.put("media_ext", rteImage1.getFileExtension());
                                                imageJson.put("media_size", rteImage1.getSize());

                                                imageJson.put("media", encodedImage1);

                                                imageJson.put("media_local_path", rteImage1.getFilePath(RTFormat.HTML));
                                                // Left empty here because no remote path exists yet
                                                // at this stage.
                                                imageJson.put("media_remote_path", "");
                                                imageJson.put("media_name", rteImage1.getFileName());
                                                // Ties the image to its editor. If the "id" property
                                                // is missing, this throws and the image is skipped.
                                                imageJson.put("rte_id", widgetPropertiesMap.get("id").getValue().toString());


                                                multipleRTEImagesUpload.put(multipleRTEImagesUpload.size(), imageJson);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Set once an editor has images, even if every one of them
                                        // failed and none reached the map.
                                        isRTEImageAvailable = true;

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // With no RTE images the form is sent directly. Otherwise
                        // compressAndUploadRTEImages takes over.
                        if (!isRTEImageAvailable) {

                            // Runs again after the RTE scan, so jsonObject holds the current field
                            // values.
                            getAllInputValues(false);

                            showScanProgress(true);

                            if(inputWidgetDataSource.getSubmitType() != null) {
                                // Hands the collected values back to the caller without any
                                // network request.
                                if (inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("tableId", inputWidgetDataSource.getTableId());
                                    intent.putExtra("tableCardId", inputWidgetDataSource.getTableCardId());
                                    intent.putExtra("fromTableType", inputWidgetDataSource.getFromTableType());
                                    intent.putExtra("result", jsonObject.toString());

                                    Log.e("TwigMe", jsonObject != null ? jsonObject.toString() : "result is null");

                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                            }


                            // Offline submits are stored locally and sent later by the sync
                            // service. The activity finishes without waiting.
                            if (offlineMode && clickedCardId != null) {
                                OfflineDbHelper offlineDbHelper = null;
                                try {
                                    offlineDbHelper = new OfflineDbHelper(InteractionActivity.this);
                                    offlineDbHelper.open();
                                    offlineDbHelper.setOfflineCardInteractionData(clickedCardId, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString());
                                    offlineDbHelper.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block closes the helper even when storing
                                    // throws.
                                    if (offlineDbHelper != null)
                                        offlineDbHelper.close();

                                }

                                Utils.showToast(this, getResources().getString(R.string.formSubmittedInOfflineMode));
                                Utils.startCardInteractionDataSynService(getApplicationContext());


                                Intent i = new Intent();
                                i.putExtra("offlineMode", offlineMode);
                                i.putExtra("clickedCardId", clickedCardId);
                                i.putExtra("tableRowID", inputWidgetDataSource.getTableId());

                                if (apiContext != null)
                                    i.putExtra("apiContext", apiContext);
                                Log.e("TwigMe", jsonObject != null ? jsonObject.toString() : "result is null");

                                setResult(RESULT_OK, i);
                                finish();
                                return;
                            }


                            // Toasts from the helper are switched off; failure() reports errors
                            // instead.
                            final APILocalHelper apiLocalHelper = new APILocalHelper();
                            apiLocalHelper.setShowToastMessage(false);
                            TwigmeAPI.fetch(this, System.currentTimeMillis(), current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(),
                                    false, apiLocalHelper, new TwigmeAPI.IAPICallback() {

                                        @Override
                                        public void success(TwigmeAPI.CallResult callResult) {
                                            // The autosaved draft is discarded only once the
                                            // server has accepted the submit.
                                            AutoSaveInteractionLocal.stopAutoSave();
                                            AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());

                                            String response = callResult.getResponseText();
                                            boolean refreshOnSubmit = false;
                                            String cardId = null;
                                            try {
                                                // This local jsonObject shadows the request-body
                                                // field. A parse failure leaves refresh false and
                                                // cardId null.
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.has("refresh"))
                                                    refreshOnSubmit = jsonObject.getBoolean("refresh");

                                                if (jsonObject.has("cardid")) {
                                                    cardId = jsonObject.getString("cardid");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            boolean finalRefreshOnSubmit = refreshOnSubmit;
                                            if (refetchSameScreen) {
                                                // Reloads the same form; cardId may be null if the
                                                // response had none.
                                                refetchAndShowSameForm(cardId);
                                            } else {
                                                // In do-not-wait mode the activity has already
                                                // finished below, so the response is ignored.
                                                if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                    return;
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("result", callResult.getResponseText());
                                                    intent.putExtra("refresh", finalRefreshOnSubmit);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(callResult.getResponseText());
                                                        if(jsonObject.has("data")) {
                                                            if (jsonObject.getJSONObject("data").has("otp_verify")) {
                                                                intent.putExtra("otp_verify", jsonObject.getJSONObject("data").getString("otp_verify"));

                                                            }

                                                            // A modal popup keeps the activity open, and no
                                                            // result is set.
                                                            if (jsonObject.getJSONObject("data").has("modalPopup")) {
                                                                customModalDialog = new CustomModalDialog(InteractionActivity.this,jsonObject.getJSONObject("data").getString("modalPopup"));
                                                                customModalDialog.setCancelable(false);

                                                                WindowManager.LayoutParams lpWindow = customModalDialog.getWindow().getAttributes();
                                                                lpWindow.dimAmount = 0.75f;
                                                                customModalDialog.getWindow().setAttributes(lpWindow);
                                                                customModalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                                                customModalDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                                                customModalDialog.show();
                                                                showScanProgress(false);
                                                                return;
                                                            }
                                                        }

                                                        if (inputWidgetDataSource.isSubmitFetch()) {
                                                            try {
                                                                JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                                                if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                                    intent.putExtra("submitFetch", true);

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        setResult(RESULT_OK, intent);
                                                        finish();

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Utils.showToast(getApplicationContext(), null);
                                                    }
                                                }
                                            }
                                            showScanProgress(false);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult callResult) {
                                            showScanProgress(false);
                                            Log.i("Interaction", callResult.getFailureMessage() + "");
                                            if (refetchSameScreen) {
                                                Utils.showToast(thisActivity, ""
                                                        + callResult.getFailureMessage());
                                            } else {
                                                if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && callResult.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {

                                                    // A timeout is treated as a submit the server
                                                    // probably received, so the autosaved draft is
                                                    // dropped as well.
                                                    AutoSaveInteractionLocal.stopAutoSave();
                                                    AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());


                                                    if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                        //Nothing to do...
                                                    } else {
                                                        showReqestReceivedPopUp();
                                                    }
                                                } else {

                                                    if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                        //Nothing to do...
                                                    } else {
                                                        Utils.showToast(thisActivity, ""
                                                                + callResult.getFailureMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );

                            // Do-not-wait finishes right after issuing the request. It returns an
                            // empty result with refresh set to true, and the callbacks return
                            // early when the response arrives.
                            if (!refetchSameScreen) {


                                //Do Not Wait For Response
                                if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                    if (apiContext.getSubmitFormAndDoNotWaitMessage() != null) {
                                        Utils.showToast(this, apiContext.getSubmitFormAndDoNotWaitMessage());
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "");
                                    intent.putExtra("refresh", true);

                                    // apiContext is passed back only when the caller is meant to
                                    // step back two screens.
                                    if (apiContext.isOnFormSubmitGetTwoScreenBack())
                                        intent.putExtra("apiContext", apiContext);

                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        } else {
                            // Uploads the images collected in multipleRTEImagesUpload instead of
                            // sending the form here.
                            compressAndUploadRTEImages();
                        }
                    }
                }


                break;
            }

        }
    }

}
