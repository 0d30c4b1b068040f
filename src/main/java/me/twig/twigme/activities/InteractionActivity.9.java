package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.listeners.RadioGroupOnCheckedChangeListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    Activity thisActivity;
    InputWidgetDataSource inputWidgetDataSource;

    private Uri outputFileUri;
    /**
     * A single request body, filled in place by getAllInputValues and serialized when the request
     * is sent.
     */
    final JSONObject jsonObject = new JSONObject();

    /**
     * Table card views keyed by string; while empty, change listeners skip the upfront update.
     */
    private Map<String, View> tableCardsViews = new HashMap<String, View>();

    private void setOnRadioChangeListener(View view, final String id,
                                          InputWidgetDataModel.WidgetProperties[] widgetPropertiesArray) {

        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(widgetPropertiesArray), id, view, new RadioGroupOnCheckedChangeListener.AfterOnRadioCheckChanged() {
            @Override
            public void afterOnCheckChanged(String parentId, String actionButtonToAction, View changedView, int radioIndex) {

                if (actionButtonToAction != null) {
                    handleOnClickURL(actionButtonToAction, parentId, changedView);
                }
                // An empty map means no table card views are tracked, so the upfront update is
                // skipped.
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(changedView);
                if (getWidgetDependency() != null) {
                    // The dependency is evaluated on the group this listener was registered on.
                    int radioButtonID = ((RadioGroup) view).getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) ((RadioGroup) view)
                            .findViewById(radioButtonID);
                    // The dependency value is the checked button's label text, not its index.
                    performWidgetDependency(radioButton.getText().toString(), view, false);
                }
            }
        });

        ((RadioGroup) view).setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void setOnCheckChangeListener(View view, final String id,
                                          InputWidgetDataModel.WidgetProperties[] widgetPropertiesArray) {


        CheckBoxOnCheckedChangeListener onCheckedChangeListener = new CheckBoxOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(widgetPropertiesArray), id, view, new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {


            @Override
            public void afterOnCheckChanged(String parentId, String actionButtonToOpen, View view, boolean selectedCheckBoxIndex) {

                if (actionButtonToOpen != null) {
                    handleOnClickURL(actionButtonToOpen, parentId, view);
                }
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);
                if (getWidgetDependency() != null) {
                    // The boolean becomes "true" or "false", which is what dependency values for a
                    // checkbox are compared against.
                    performWidgetDependency(String.valueOf(selectedCheckBoxIndex), view, false);
                }
            }

            @Override
            public void afterOnCheckChanged(String parentId, String[] actionButtonToOpen, View view, boolean selectedCheckBoxIndex) {

            }
        });

        ((CheckBox) view).setOnCheckedChangeListener(onCheckedChangeListener);

    }

    private void setOnRatingChangeListener(RatingBar ratingBar) {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(ratingBar);
                if (getWidgetDependency() != null) {
                    // The rating is passed as float text, so 4 stars becomes "4.0" and 3.5 stays
                    // "3.5"; dependency values must use that form.
                    performWidgetDependency(String.valueOf(rating), ratingBar, false);
                }
            }
        });
    }

    private void submitPasswordReset() {

        Utils.hideKeyboard(this);

        // The reset runs only from OK; dismissing the dialog sends nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitActionPasswordReset();
                }
            });

            alertDialog.show();
        } else {
            submitActionPasswordReset();
        }
    }

    private void submitActionPasswordReset() {

        switch (inputWidgetDataSource.actionType) {

            // Only the "INPUT" action type is handled; any other type does nothing.
            case "INPUT":
                // Reset Password

                if (isInputValid()) {

                    //here we update JSONObject if widget is type
                    //EditView
                    getAllInputValues(false);

                    showScanProgress(true);
                    // The body is serialized here, so getAllInputValues must run before this call.
                    TwigmeAPI.fetch_for_dummy_user(InteractionActivity.this, inputWidgetDataSource.actionUrl, inputWidgetDataSource.method,
                            jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {

                                @Override
                                public void success(TwigmeAPI.CallResult result) {

                                    Intent intent = new Intent();
                                    intent.putExtra("result", result.getResponseText());

                                    String responseText = result.getResponseText();

                                    boolean bRefresh = false;
                                    try {
                                        // This local parses the response and hides the jsonObject
                                        // field, which still holds the request body.
                                        JSONObject jsonObject = new JSONObject(responseText);

                                        if (jsonObject.has("refresh"))
                                            bRefresh = jsonObject.getBoolean("refresh");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Any successful response leads to SplashActivity, even when
                                    // the response is not JSON, and this screen is finished so
                                    // Back does not return to it.
                                    Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void failure(TwigmeAPI.CallResult result) {
                                    // Hiding progress on failure lets the user edit and submit
                                    // again.
                                    showScanProgress(false);
                                    // Concatenating with "" turns a null failure message into the
                                    // text "null" instead of passing null on.
                                    Utils.showToast(thisActivity, result.getFailureMessage() + "");
                                    Log.i("Interaction", result.getFailureMessage() + "");
                                }
                            });
                } else {
                    String validationErrorMessage = getInputValidationErrorMessage();
                    // Messages longer than 300 characters are cut to the first 299, so a
                    // 350-character message shows characters 0 to 298; a message of exactly 300 is
                    // shown whole.
                    if (validationErrorMessage.length() > 300) {
                        Utils.showToast(this, validationErrorMessage.substring(0, 299));
                    } else {
                        Utils.showToast(this, validationErrorMessage);
                    }
                    showScanProgress(false);

                }

                break;
        }
    }

    private void openImageIntent(String imageType, String fieldId) {
        // Determine Uri of camera image to save.


        final File root = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + Constants.APP_NAME + File.separator);
        // mkdirs also returns false when the directory already exists, so a false result is only
        // logged and the path is used either way.
        boolean ret = root.mkdirs();
        if (ret == false) {
            Log.i("INTERACTION", "Unable to create directory. Either it exists or no SD card or no permissions.");
        }
        final String fname = Utils.getUniqueImageFilename("jpg");
        final File sdImageMainDirectory = new File(root, fname);
        // Kept on the activity because the camera writes to this file after this method returns.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera app, so each shows as its own entry in the chooser and
        // all of them write to the same outputFileUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(imageType);
        // EXTRA_ALLOW_MULTIPLE exists only from API 18, so older devices get single selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        chooserIntent.putExtra("id", fieldId);
        // The result comes back through onActivityResult with request code 911, and the handler
        // has to check that same value.
        startActivityForResult(chooserIntent, 911);
    }

    /**
     * Finishes the current activity.
     *
     * @param v view on which click is performed
     */
    public void finishActivity(View v) {
        finish();
    }

    private void saveAsDraft() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.areYouSureSaveDraft));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Draft saving uses the same submitAction path as submit and differs only in the
                // first argument.
                submitAction(true, false);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    public void submit() {

        Utils.hideKeyboard(this);

        // The submission runs only from OK; dismissing the dialog sends nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitAction(false, false);

                }
            });

            alertDialog.show();
        } else {
            submitAction(false, false);
        }
    }
}
