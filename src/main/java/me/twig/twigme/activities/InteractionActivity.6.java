package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import androidx.core.content.ContextCompat;
import java.util.HashMap;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

/**
 * Builds form widgets at runtime from type names. Widgets that start another activity are
 * remembered in fields until the result returns.
 */
public class InteractionActivity extends BaseActivity {
    private boolean offlineMode;
    /**
     * Holds the scan widget whose scan is in progress, so the result can be written back to it.
     */
    private ScanWidget currentClickedScanWidget;
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    /**
     * When this map is non-empty, clearing an upfront widget calls tableCardUpfrontWidgetChanged.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();
    private LocationCaptureWidget getLocationOnSubmitLocationCaptureWidget;
    private boolean resetPasswordScreen;
    boolean isGetLocationOnSubmit;
    Activity thisActivity;



    // Builds the view for a form widget from its type name and properties; returns null on failure.
    public View getDynamicView(String viewType, final InputWidgetDataModel.WidgetProperties[] widgetProperties){
        View customView = null;

        try{
            // The mapped "android.widget.Button" already contains a dot, so it skips the prefixing
            // below and is built by reflection.
            if (viewType.equals("FileInput"))
                viewType = "android.widget.Button";

            if (viewType.equals("IdentityInput"))
                viewType = "android.widget.Button";

            if (viewType.equals("ISBNIdentityInput"))
                viewType = "android.widget.Button";

            // Only the fully qualified name reaches this branch. A bare "RatingBar" is prefixed
            // later and is built by reflection with the default style instead.
            if(viewType.equals("android.widget.RatingBar"))
            {
                // The indicator style gives the small star look. setIsIndicator(false) then lets
                // the user set a rating again.
                RatingBar ratingBar =  new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
                ratingBar.setIsIndicator(false);
                return ratingBar;

            }
            if (viewType.equals("AssetPickerInput")) {
                AssetPickerView assetPickerView = new AssetPickerView(getApplicationContext(), this.thisActivity);
                assetPickerView.initView();
                return assetPickerView;
            }
            if (viewType.equals("ProgressSlideBar")) {
                CustomProgressSlider customProgressSlider = new CustomProgressSlider(this);
                // A read-only slider is disabled before its values are set.
                if (hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true)) {
                    customProgressSlider.setEnable(false);
                }
                // These are the values kept when a property is missing or fails to parse.
                int minVal = 1, maxVal = 100, increment = 1, defaultVal = -1;
                // All four values are parsed in one try block, so the first bad number stops the
                // rest. For example, MIN_VAL "5" with MAX_VAL "abc" gives min 5, max 100, step 1
                // and default -1.
                try {
                    String value = getPropertyOfWidget(widgetProperties,"MIN_VAL");
                    minVal = value != null ? Integer.parseInt(value) : 1;
                    value = getPropertyOfWidget(widgetProperties,"MAX_VAL");
                    maxVal = value != null ? Integer.parseInt(value) : 100;
                    value = getPropertyOfWidget(widgetProperties,"STEP");
                    increment = value != null ? Integer.parseInt(value) : 1;
                    value = getPropertyOfWidget(widgetProperties, "DEFAULT");
                    defaultVal =  value != null ? Integer.parseInt(value) : -1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // All settings are applied before createProgressSliderWidget(), which is called
                // last.
                customProgressSlider.setMin(minVal);
                customProgressSlider.setMax(maxVal);
                customProgressSlider.setStep(increment);
                customProgressSlider.setDefaultValue(defaultVal);
                customProgressSlider.createProgressSliderWidget();
                return customProgressSlider;
            }
            //ACTION_BUTTON
            else if (viewType.equals("ACTION_BUTTON")) {
                // Density is truncated to an int. At 2.75 this gives 2, so the minimum height is
                // 80 px, not 110.
                int dp = (int) Utils.getPixelDensity(this);
                final ActionButtonFormWidget card = new ActionButtonFormWidget(this, this);
                card.setPadding(4 * (int) Utils.getPixelDensity(this), 2 * (int) Utils.getPixelDensity(this), 4 * (int) Utils.getPixelDensity(this), 2 * (int) Utils.getPixelDensity(this));
                card.setClickable(true);
                card.setFocusable(true);
                card.setCardBackgroundColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                card.setForeground(Utils.getSelectedItemDrawable(this));
                card.setMinimumHeight(40 * dp);
                card.setMaxCardElevation(dp * 3);
                card.setCardElevation(dp * 3);
                card.setRadius(4 * dp);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card passes its own model, so one listener instance serves any
                        // action button.
                        handleActionButtonClick((ActionButtonFormWidget) v, ((ActionButtonFormWidget) v).getActionButtonFormWidgetModel());
                    }
                });
                 card.startCreatingWidget();
                 return card;
            }

            else if (viewType.equals("android.widget.FormSearchView")) {
                FormSearchWidget formSearchWidget = new FormSearchWidget(this);
                formSearchWidget.setParentActivity(this);
                formSearchWidget.setLabel(getPropertyOfWidget(widgetProperties, "label"));
                formSearchWidget.setMetaData(getPropertyOfWidget(widgetProperties, "MetaData"));
                // The widget is enabled unless READ_ONLY is true.
                formSearchWidget.setEnable(hasPropertyOfWidget(widgetProperties, "READ_ONLY", true) == false);
                formSearchWidget.createFormSearchWidget();
                return formSearchWidget;
            }
            else if (viewType.equals("android.widget.AutoCompleteTextView")) {
                final CustomAutoCompleteTextView customAutoCompleteTextView = new CustomAutoCompleteTextView(this);
                customAutoCompleteTextView.setSingleLine(true);

                // The close icon is used unless TYPING is set to false. Only then does the
                // drop-down arrow appear.
                if ((hasPropertyOfWidget(widgetProperties, "TYPING", false) == false) || (hasPropertyOfWidget(widgetProperties, "TYPING", true)))
                    customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                else
                    customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_arrow_drop_down, 0);

                customAutoCompleteTextView.setDrawableClickListener(new CustomAutoCompleteTextView.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // When typing is not allowed, the right icon opens the list.
                                // Otherwise it clears the text.
                                if (customAutoCompleteTextView.isTypingAllowed() == false) {
                                    customAutoCompleteTextView.performClick();
                                } else {
                                    if (customAutoCompleteTextView.getText().toString().length() > 0)
                                        customAutoCompleteTextView.setText("");
                                }
                                // tableCardsViews is checked at click time, so table cards added
                                // after this view was built are still notified.
                                if (tableCardsViews.size() > 0)
                                    tableCardUpfrontWidgetChanged(customAutoCompleteTextView);
                                break;

                            default:
                                break;
                        }
                    }
                });
                return customAutoCompleteTextView;
            }
            else if (viewType.equals("android.widget.WidgetSearch")) {
                final CustomEditText editTextSearch = new CustomEditText(this);
                editTextSearch.setSingleLine(true);

                editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                editTextSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (editTextSearch.getText().toString().length() > 0)
                                    editTextSearch.setText("");
                                break;
                            default:
                                break;
                        }
                    }
                });
                editTextSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This runs on every keystroke. It also runs when the close icon clears
                        // the field, because setText fires onTextChanged.
                        searchAndShowWidget(editTextSearch, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                return editTextSearch;
            }
            else if (viewType.equals("MultiChoiceListView"))
                viewType = "me.twig.twigme.helpers.MultiChoiceListView";

            else if (viewType.equals("UploadFileWidget"))
                viewType = "me.twig.twigme.helpers.UploadFileWidget";

            else if (viewType.equals("GPS"))
                viewType = "me.twig.twigme.helpers.LocationCaptureWidget";

            else if (viewType.equals("SCAN"))
                viewType =  "me.twig.twigme.helpers.ScanInteractionWidget";

            else if (viewType.equals("ResetPasswordInput")) {
                // This branch also flags the whole activity as the reset password screen. Nothing
                // here clears the flag.
                this.resetPasswordScreen = true;
                viewType = "android.widget.Button";
            }
            else if (!viewType.contains("."))
                viewType = "android.widget." + viewType;

            // Bare names have already been prefixed with "android.widget." by this point. So
            // "RichTextEditor", "SuperSpinner", "EditText" and the like are matched below in their
            // prefixed form.
            if (viewType.equals("android.widget.RichTextEditor"))
                viewType = "me.twig.rte.rteditor.RTEditText";

            // This is returned directly and does not use the reflective constructor path.
            if (viewType.equals("android.widget.SuperSpinner"))
                return new LocalAutoComplete(this);

            if (viewType.equals("android.widget.ContactPickerEditText"))
                viewType = "me.twig.twigme.helpers.CustomEditText";

            if (viewType.equals("android.widget.ContactsCompletionView"))
                viewType =  "me.twig.twigme.helpers.ContactsCompletionView";

            // This type is mapped to a name above but built here directly, so it never goes
            // through reflection.
            if (viewType.equals("me.twig.twigme.helpers.MultiChoiceListView")) {
                MultiChoiceListLayout layout = new MultiChoiceListLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                return layout;
            }

            if (viewType.equals("me.twig.twigme.helpers.ScanInteractionWidget")) {
                boolean enable = hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true) == false;
                ScanWidget scanWidget = new ScanWidget(this);
                scanWidget.setEnable(enable);
                scanWidget.setDefaultValue(getPropertyOfWidget(widgetProperties, "DEFAULT"));
                scanWidget.startCreatingWidget();
                // Read-only scan widgets get no click listener at all.
                if (enable) {
                    scanWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the last tapped scan widget is remembered. The scan result
                            // arrives in onActivityResult under request code 913.
                            currentClickedScanWidget = (ScanWidget) view;
                            Intent scanIntent = new Intent(InteractionActivity.this, ScanQRIdentityActivity.class);
                            scanIntent.putExtra("scanAllTypesOfCodes", true);
                            startActivityForResult(scanIntent, 913);
                        }
                    });
                }
                return scanWidget;
            }

            if (viewType.equals("me.twig.twigme.helpers.UploadFileWidget")) {
                boolean enable = !hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true);
                final UploadFileWidget uploadFileWidget = new UploadFileWidget(this);
                // The widget gets the activity's fragment manager and current offline flag before
                // it is built.
                uploadFileWidget.setFragmentManager(getSupportFragmentManager());
                uploadFileWidget.setOfflineMode(offlineMode);
                uploadFileWidget.setEnable(enable);
                uploadFileWidget.createFileWidget();

                uploadFileWidget.uploadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // In multi-upload mode a full widget refuses new files before any
                        // permission or picker step.
                        if (uploadFileWidget.isMultiUploadEnabled() && uploadFileWidget.isMaxLimitReached()) {
                            Utils.showToast(InteractionActivity.this, "Not allowed. Max limit reached!");
                            return;
                        }
                        // The widget is stored before the permission check. The file picker result
                        // and the permission screen result (request 206) can then both find it.
                        // Only the last clicked upload widget is held.
                        currClickedUploadFileWidget = uploadFileWidget;
                        int storagePermissionCheck = ContextCompat.checkSelfPermission(InteractionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int cameraPermissionCheck = ContextCompat.checkSelfPermission(InteractionActivity.this, Manifest.permission.CAMERA);
                        // Both camera and storage must be granted. If either is missing, the user
                        // is sent to the permission screen, not the picker.
                        if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED && cameraPermissionCheck == PackageManager.PERMISSION_GRANTED)
                            openFilePickerIntent("*/*");
                        else {
                            Intent intent = new Intent(InteractionActivity.this, PermissionManagerActivity.class);
                            intent.putExtra("permissionNames", new String[] {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            intent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                            intent.putExtra("type", "file/*");
                            startActivityForResult(intent, 206);
                        }
                    }
                });
                return uploadFileWidget;
            }

            if (viewType.equals("me.twig.twigme.helpers.LocationCaptureWidget")) {
                boolean enable = hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true) == false;
                // isGetLocationOnSubmit is an activity field and is never reset here. Once one GPS
                // widget sets it, every GPS widget built later is also flagged and hidden.
                if (hasPropertyOfWidget(widgetProperties, "GetLocationOnSubmit", true)) {
                    this.isGetLocationOnSubmit = true;
                }
                final LocationCaptureWidget locationCaptureWidget = new LocationCaptureWidget(this);
                locationCaptureWidget.setGetLocationOnSubmit(isGetLocationOnSubmit);
                locationCaptureWidget.setEnable(enable);
                locationCaptureWidget.createLocationCaptureWidget();

                locationCaptureWidget.locationCaptureBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The widget is remembered before the location check so a later callback
                        // can write into it.
                        currLocationCaptureWidget = locationCaptureWidget;
                        canTrackLocation();
                    }
                });

                // The widget stays hidden and only this one reference is kept. A later widget with
                // the same flag replaces it.
                if (isGetLocationOnSubmit) {
                    getLocationOnSubmitLocationCaptureWidget = locationCaptureWidget;
                    locationCaptureWidget.setVisibility(View.GONE);
                }
                return locationCaptureWidget;
            }

            // implementing android.widget.TimePicker start
            if (viewType.equals("android.widget.TimePicker")) {
                final TimePickerCustom timePickerCustom = new TimePickerCustom(this);
                // Not focusable, no key listener and no long click mean the text can only come
                // from the picker dialog or be cleared by the icon.
                timePickerCustom.setFocusable(false);
                timePickerCustom.setClickable(true);
                timePickerCustom.setSingleLine(true);
                timePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                timePickerCustom.setKeyListener(null);
                timePickerCustom.setLongClickable(false);

                timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                timePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // A disabled field ignores the icon. A filled field is cleared,
                                // and an empty one opens the picker.
                                if (timePickerCustom.isEnabled()) {
                                    timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                                    if (timePickerCustom.getText().toString().length() > 0) {
                                        timePickerCustom.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(timePickerCustom);
                                    } else {
                                        showTimePickerDialog(thisActivity, timePickerCustom);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                timePickerCustom.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showTimePickerDialog(thisActivity, timePickerCustom);
                    }
                });

                // Focus also opens the dialog, in case the field gains focus without a tap.
                timePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showTimePickerDialog(thisActivity, timePickerCustom);
                        }
                    }
                });

                return timePickerCustom;
            }
            // implementing android.widget.TimePicker end

            // implementing android.widget.DatePicker start
            if (viewType.equals("android.widget.DatePicker")) {
                final DatePickerCustom datePickerCustom = new DatePickerCustom(thisActivity);
                datePickerCustom.setFocusable(false);
                datePickerCustom.setClickable(true);
                datePickerCustom.setSingleLine(true);
                datePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                datePickerCustom.setKeyListener(null);
                datePickerCustom.setLongClickable(false);

                datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
                datePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (datePickerCustom.isEnabled()) {
                                    // The event icon is set again after the tap, so the field
                                    // keeps its date icon.
                                    datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
                                    if (datePickerCustom.getText().toString().length() > 0) {
                                        datePickerCustom.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(datePickerCustom);
                                    } else {
                                        showDatePickerDialog(thisActivity, datePickerCustom);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                datePickerCustom.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showDatePickerDialog(thisActivity, datePickerCustom);
                    }
                });

                datePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showDatePickerDialog(thisActivity, datePickerCustom);
                        }
                    }
                });

                return datePickerCustom;
            }
            // implementing android.widget.DatePicker end

            // implementing android.widget.DateTimePicker start
            if (viewType.equals("android.widget.DateTimePicker")) {
                final DateTimePicker dateTimePicker = new DateTimePicker(thisActivity);
                dateTimePicker.setFocusable(false);
                dateTimePicker.setClickable(true);
                dateTimePicker.setSingleLine(true);
                dateTimePicker.setInputType(InputType.TYPE_CLASS_DATETIME);
                dateTimePicker.setKeyListener(null);
                dateTimePicker.setLongClickable(false);

                dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                dateTimePicker.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (dateTimePicker.isEnabled()) {
                                    // This field shows the same clock icon as the time picker.
                                    dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                                    if (dateTimePicker.getText().toString().length() > 0) {
                                        dateTimePicker.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(dateTimePicker);
                                    } else {
                                        showDateTimePickerDialog(thisActivity, dateTimePicker);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                dateTimePicker.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showDateTimePickerDialog(thisActivity, dateTimePicker);
                    }
                });

                dateTimePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                        }
                    }
                });

                return dateTimePicker;
            }
            // implementing android.widget.DateTimePicker end

            // implementing android.widget.ColorPicker start
            if (viewType.equals("android.widget.ColorPicker"))
            {
                // No drawable listener is set, so the icon cannot clear the colour. The value only
                // comes from the dialog.
                final CustomEditText editText = new CustomEditText(thisActivity);
                editText.setFocusable(false);
                editText.setClickable(true);
                editText.setSingleLine(true);
                editText.setKeyListener(null);

                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_change_color, 0);

                editText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showColorPickerDialog(thisActivity, editText);
                    }
                });

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showColorPickerDialog(thisActivity, editText);
                        }
                    }
                });

                return editText;
            }
            // implementing android.widget.ColorPicker end

            if (viewType.equals("android.widget.EditText"))
                viewType = "me.twig.twigme.helpers.CustomEditText";

            // Reflection is the fallback for every type not handled above. The name must resolve
            // to a View subclass with a public constructor taking only a Context. An unknown
            // class, a missing constructor or a non-View class throws, and the catch below returns
            // null.
            Class<?> classDefinition = Class.forName(viewType);
            customView = (View) classDefinition.getConstructor(Context.class).newInstance(this);
        }
        catch (Exception e){
            Log.e("INTERACTION", e.toString());
            return customView;
        }
        return customView;

    }
}
