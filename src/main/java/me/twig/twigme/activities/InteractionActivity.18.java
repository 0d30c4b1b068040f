package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TimePicker;
import com.tokenautocomplete.TokenCompleteTextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.WidgetDependencyModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.receivers.LocationReceiver;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills form widgets from default or auto-saved values, hides and resets widgets by label, and
 * starts the location permission request.
 */
public class InteractionActivity extends BaseActivity {


    final JSONObject jsonObject = new JSONObject();
    LocationManager mlocManager;
    LocationListener mlocListener;
    InputWidgetDataSource inputWidgetDataSource;
    Activity thisActivity;


    /**
     * Maps a widget's view id to the JSON object last applied as that auto-complete widget's
     * default, one entry per id.
     */
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;

    /**
     * Returns null when the interaction attributes, the widget dependency or its map is absent, so
     * callers must handle null.
     */
    private Map<String, WidgetDependencyModel.ElementShowHide> getWidgetDependency() {
        if (this.inputWidgetDataSource.getInteractionAttributes() != null &&
                this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency() != null &&
                this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap() != null) {
            return this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap();
        }

        return null;
    }

    /**
     * Returns the top-level value stored under widgetName: a string as is, or an array as its JSON
     * text, e.g. [{"a":1}] becomes the string "[{\"a\":1}]". Any other type, a missing key or
     * unparsable input gives null; parse errors are logged, not thrown.
     */
    private String getExistInAutoSavedDataForWidget(String autoSavedData, String widgetName) {
        String defaultValue = null;
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                if (widgetKey.equals(widgetName)) {
                    // Only strings are taken here; a number or boolean under the key falls through
                    // to the array check and ends as null.
                    defaultValue = jsonAutoSaveDataObject.get(widgetKey) instanceof String ? (String) jsonAutoSaveDataObject.get(widgetKey) : null;

                    if (defaultValue != null) {
                        return defaultValue;
                    } else {
                        try {
                            JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                            if (jsonArrAutoSavedDataObject != null) {
                                defaultValue = jsonArrAutoSavedDataObject.toString();
                                return defaultValue;
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * True when widgetName is a top-level key, or a key inside the RequestBody of the entry at
     * index position in any top-level array.
     */
    private boolean checkKeyExistInAutoSavedData(String autoSavedData, String widgetName, int position) {
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                if (widgetKey.equals(widgetName)) {
                    return true;
                } else {
                    // Look for the key inside nested (embedded form) entries
                    try {
                        JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                        if (jsonArrAutoSavedDataObject != null) {
                            for (int i = 0; i < jsonArrAutoSavedDataObject.length(); i++) {
                                // Only the entry for this embedded form row is inspected, so the
                                // same widget name in other rows does not count.
                                if (i == position) {
                                    // An entry without RequestBody is skipped; a non-object entry
                                    // throws, is logged, and the rest of that array is abandoned
                                    // while the outer keys continue.
                                    JSONObject jsonObject = jsonArrAutoSavedDataObject.getJSONObject(i).has("RequestBody") ? ((JSONObject) jsonArrAutoSavedDataObject.getJSONObject(i).getJSONObject("RequestBody")) : null;
                                    if (jsonObject != null) {
                                        Iterator<String> iterNestedAutoSaveObject = jsonObject.keys();

                                        while (iterNestedAutoSaveObject.hasNext()) {
                                            String nestedWidgetKey = iterNestedAutoSaveObject.next();
                                            if (nestedWidgetKey.equals(widgetName)) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A top-level string under widgetName wins. Otherwise nested array entries are searched, first
     * by FormSubmissionID and, failing that match, by row index.
     */
    private String getDefaultValueFromAutoSavedData(String autoSavedData, String widgetName, int position, String formSubmissionIdInAutoSavedData) {
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                // A non-string value under the widget's own name is not returned, and that entry
                // is not searched as an array; the loop moves on to later keys.
                if (widgetKey.equals(widgetName)) {
                    String defaultValue = jsonAutoSaveDataObject.get(widgetKey) instanceof String ? (String) jsonAutoSaveDataObject.get(widgetKey) : null;
                    if (defaultValue != null) {
                        return defaultValue;
                    }
                } else {
                    // Look for the value inside nested (embedded form) entries
                    try {
                        JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                        if (jsonArrAutoSavedDataObject != null) {
                            for (int i = 0; i < jsonArrAutoSavedDataObject.length(); i++) {

                                // An entry whose FormSubmissionID equals the given id is searched
                                // whatever its index. equals compares the stored object, so an id
                                // saved as a JSON number never equals the string.
                                if (jsonArrAutoSavedDataObject.getJSONObject(i).has("FormSubmissionID") && jsonArrAutoSavedDataObject.getJSONObject(i).get("FormSubmissionID").equals(formSubmissionIdInAutoSavedData)) {
                                    String defaultValue = searchWidgetValueInNestedForm(widgetName, jsonArrAutoSavedDataObject.getJSONObject(i));
                                    if (defaultValue != null) {
                                        return defaultValue;
                                    }
                                } else if (i == position) {
                                    String defaultValue = searchWidgetValueInNestedForm(widgetName, jsonArrAutoSavedDataObject.getJSONObject(i));
                                    if (defaultValue != null) {
                                        return defaultValue;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the RequestBody value under widgetName as text: strings as is; Integer, Double or
     * Float through String.valueOf, e.g. 4.5 gives "4.5". Long, boolean, arrays and missing keys
     * give null.
     */
    private String searchWidgetValueInNestedForm(String widgetName, JSONObject jsonAutoSavedDataObject) {
        try {
            JSONObject jsonObject = jsonAutoSavedDataObject.has("RequestBody") ? ((JSONObject) jsonAutoSavedDataObject.getJSONObject("RequestBody")) : null;
            if (jsonObject != null) {
                @SuppressWarnings("unchecked") Iterator<String> iterNestedAutoSaveObject = jsonObject.keys();

                while (iterNestedAutoSaveObject.hasNext()) {
                    String nestedWidgetKey = iterNestedAutoSaveObject.next();
                    if (nestedWidgetKey.equals(widgetName)) {
                        if (jsonObject.get(nestedWidgetKey) instanceof String) {
                            return (String) jsonObject.get(nestedWidgetKey);
                        } else if (jsonObject.get(nestedWidgetKey) instanceof Integer || jsonObject.get(nestedWidgetKey) instanceof Double || jsonObject.get(nestedWidgetKey) instanceof Float) {
                            return String.valueOf(jsonObject.get(nestedWidgetKey));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes currentDefaultValue into the widget according to its type; a null or blank value
     * usually clears it. Custom widgets that extend EditText must be tested before the EditText
     * branch, which would otherwise take them.
     */
    public void setWidgetToDefaulValues(View widget, String currentDefaultValue, InputWidgetDataModel.WidgetProperties[] properties) {
        if (widget instanceof RTEditText) {
            // rich text editors are left unchanged
        } else if (widget instanceof ContactsCompletionView) {
            try {
                if (currentDefaultValue != null) {

                    ((ContactsCompletionView) widget).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                    // Expects a JSON array of objects with title, subtitle, imgurl and select. A
                    // missing key throws, is logged, and tokens added before it stay.
                    JSONArray jsonArr = new JSONArray(currentDefaultValue);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject value = jsonArr.getJSONObject(i);
                        SearchSuggestionModel model = new SearchSuggestionModel((String) value.getString("title"), (String) value.getString("subtitle"), (String) value.getString("imgurl"), (String) value.getString("select"));
                        ((ContactsCompletionView) widget).addObject(model);
                    }

                } else {
                    ((ContactsCompletionView) widget).setText("");
                }
            } catch (Exception jsonRx) {
                Log.e("TwigMe", "JSON syntax error");
                jsonRx.printStackTrace();
            }

        } else if (widget instanceof CustomAutoCompleteTextView) {
            try {
                if (currentDefaultValue != null) {

                    ((CustomAutoCompleteTextView) widget).setPerformInitialAutoSearch(false);
                    // Expects one JSON object with the same four keys; the adapter then holds only
                    // this one suggestion.
                    JSONObject defaultvalue = new JSONObject(currentDefaultValue);

                    SearchSuggestionModel model = new SearchSuggestionModel(defaultvalue.getString("title"), defaultvalue.getString("subtitle"), defaultvalue.getString("imgurl"), defaultvalue.getString("select"));

                    ArrayList<SearchSuggestionModel> adapterDefaultValues = new ArrayList<>();

                    adapterDefaultValues.add(model);
                    AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line,
                            android.R.id.text1, adapterDefaultValues);

                    ((CustomAutoCompleteTextView) widget).setAdapter(adapter);

                    if (autoCompleteTextViewMapping.containsKey(widget.getId())) {
                        autoCompleteTextViewMapping.remove(widget.getId());
                    }

                    // The stored object is looked up later by the widget's id, so the id must stay
                    // the same across resets.
                    autoCompleteTextViewMapping.put(widget.getId(), defaultvalue);
                    ((CustomAutoCompleteTextView) widget).setSearchSuggestionModel(model);
                    ((CustomAutoCompleteTextView) widget).setText(model.getTitle());
                    ((CustomAutoCompleteTextView) widget).setTag(model.getSelect());

                    // Read-only widgets have their suggestion drop-down closed after the text is
                    // set.
                    if (hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                        ((CustomAutoCompleteTextView) widget).dismissDropDown();
                    }

                } else {
                    ((CustomAutoCompleteTextView) widget).setSearchSuggestionModel(null);
                    ((CustomAutoCompleteTextView) widget).setText("");
                }
            } catch (Exception jsonRx) {
                Log.e("TwigMe", "JSON syntax error while setting default value in auto search widget");
                jsonRx.printStackTrace();
            }

        } else if (widget instanceof DateTimePicker) {

            // Editable pickers get the close icon even when the value is empty; read-only ones
            // keep their current icon.
            if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                ((DateTimePicker) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
            }

            Calendar.getInstance().getTimeZone();
            // Stored as yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy HH:mm:ss after conversion to
            // local time.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((DateTimePicker) widget).setText(Utils.convertDateTimeLocal(currentDefaultValue, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
            } else {
                ((DateTimePicker) widget).setText("");
            }
        } else if (widget instanceof DatePickerCustom) {

            // Date only, with no local-time conversion: yyyy-MM-dd is shown as dd-MM-yyyy. An
            // empty value restores the calendar icon.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((DatePickerCustom) widget).setText(Utils.convertDateTime(currentDefaultValue, "yyyy-MM-dd", "dd-MM-yyyy"));
                if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                    ((DatePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((DatePickerCustom) widget).setText("");
                ((DatePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
            }
        } else if (widget instanceof TimePickerCustom) {

            // The time text is shown exactly as stored, with no format conversion.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((TimePickerCustom) widget).setText(currentDefaultValue);
                if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                    ((TimePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((TimePickerCustom) widget).setText("");
                ((TimePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
            }

        } else if (widget instanceof LocalAutoComplete) {
            // A null value leaves the widget untouched. Otherwise the value is matched
            // case-insensitively against the display texts of the "list" property, and a value
            // with no match also leaves it untouched.
            if (currentDefaultValue != null) {
                for (InputWidgetDataModel.WidgetProperties prop : properties) {

                    String propName = prop.getName().toUpperCase();
                    if (propName != null && propName.equalsIgnoreCase("list")) {
                        InputWidgetDataModel.WidgetMetadata[] matadataList = prop.getMetadata();

                        List<SearchSuggestionModel> searchList = new ArrayList<SearchSuggestionModel>();
                        for (InputWidgetDataModel.WidgetMetadata meta : matadataList) {
                            searchList.add(new SearchSuggestionModel(meta.getDisplayText(), meta.getReturnObject()));
                        }

                        for (int i = 0; i < searchList.size(); i++) {
                            if (searchList.get(i).getDisplayText().equalsIgnoreCase(currentDefaultValue)) {
                                ((LocalAutoComplete) widget).setSearchSuggestionModel(searchList.get(i));
                                ((LocalAutoComplete) widget).setText(searchList.get(i).getDisplayText());
                                break;
                            }
                        }
                        // Only the first "list" property is used.
                        break;
                    }
                }


            }
        } else if (widget instanceof EditText) {
            if (currentDefaultValue != null) {
                ((EditText) widget).setText(currentDefaultValue);
            } else {
                ((EditText) widget).setText("");
            }
        } else if (widget instanceof RatingBar) {

            // The value must parse as a float; blank resets the rating to 0. Step size is 0.5 in
            // both cases.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((RatingBar) widget).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) widget).setRating(Float.parseFloat(currentDefaultValue));
            } else {
                ((RatingBar) widget).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) widget).setRating((float) 0.0);
            }
        } else if (widget instanceof CheckBox) {
            // Boolean.parseBoolean returns true only for "true" in any case and never throws, so
            // any other text unchecks the box.
            if (currentDefaultValue == null || currentDefaultValue.trim().length() <= 0) {
                ((CheckBox) widget).setChecked(false);
            } else {
                try {
                    ((CheckBox) widget).setChecked(Boolean.parseBoolean(currentDefaultValue));
                } catch (Exception e) {

                    e.printStackTrace();
                    ((CheckBox) widget).setChecked(false);
                }
            }
        } else if (widget instanceof DatePicker) {
            // DatePicker.updateDate takes a zero-based month, so the month helper's result is
            // passed on as that.
            int day = Utils.getDayFromDateString(currentDefaultValue);
            int month = Utils.getMonthFromDateString(currentDefaultValue);
            int year = Utils.getYearFromDateString(currentDefaultValue);

            ((DatePicker) widget).updateDate(year, month, day);
        } else if (widget instanceof TimePicker) {
            int hour = 0;
            int minute = 0;

            hour = Utils.getHourFromTimeString(currentDefaultValue);
            minute = Utils.getMinutesFromTimeString(currentDefaultValue);

            ((TimePicker) widget).setCurrentHour(hour);
            ((TimePicker) widget).setCurrentMinute(minute);
        } else if (widget instanceof RadioGroup) {
            RadioGroup parentRadioGroup = (RadioGroup) widget;
            int radioButtonCount = parentRadioGroup.getChildCount();
            List<View> radioGroupList = new ArrayList<View>();
            for (int i = 0; i < radioButtonCount; i++) {
                View childView = parentRadioGroup.getChildAt(i);
                if (childView instanceof RadioButton) {
                    // A button is checked only when its text equals the value exactly. A blank
                    // value unchecks every button one by one.
                    if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                        if (((RadioButton) childView).getText().equals(currentDefaultValue)) {
                            parentRadioGroup.check(childView.getId());
                        }
                    } else {
                        ((RadioButton) childView).setChecked(false);
                    }
                }

            }
        } else if (widget instanceof ScanWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((ScanWidget) widget).setDefaultValue(currentDefaultValue);
                ((ScanWidget) widget).setScanValueText(currentDefaultValue);
            } else {
                ((ScanWidget) widget).setDefaultValue(null);
                ((ScanWidget) widget).setScanValueText(null);
            }
        } else if (widget instanceof UploadFileWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((UploadFileWidget) widget).setDefaultValue(currentDefaultValue);
            } else {
                ((UploadFileWidget) widget).resetView();
            }
        } else if (widget instanceof LocationCaptureWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((LocationCaptureWidget) widget).setDefaultValue(currentDefaultValue);
            } else {
                ((LocationCaptureWidget) widget).setDefaultValue(currentDefaultValue);
                ((LocationCaptureWidget) widget).setFormLocationCaptureModel(null);
            }
        } else if (widget instanceof FormSearchWidget) {
            ((FormSearchWidget) widget).createDefaultChipsFromDefaultValues(currentDefaultValue);
        } else if (widget instanceof CustomProgressSlider) {
            // The value must be an integer string; blank sets progress to -1.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                int defaultValue = Integer.parseInt(currentDefaultValue);
                ((CustomProgressSlider) widget).setProgressSeekBarProgress(defaultValue);
            } else {
                ((CustomProgressSlider) widget).setProgressSeekBarProgress(-1);
            }
        }
    }

    private JSONObject getValuesOfOtherSelectedWidgets(String[] otherSelectedWidgets) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String otherWidget : otherSelectedWidgets) {

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return jsonObject;
    }

    private UploadFileWidget currClickedUploadFileWidget;

    /**
     * Applies to every view whose label property equals widgetLabelValue. Hiding a widget resets
     * it to its "default" property, then runs its dependencies with the value it held before the
     * reset, so widgets that depend on it are updated too.
     */
    private void changeWidgetVisibility(String widgetLabelValue, boolean show) {

        ArrayList<View> childElements = getViewsFromProperty("label", widgetLabelValue);

        if (childElements != null) {

            for (View childWidget : childElements) {

                if (show) {
                    childWidget.setVisibility(View.VISIBLE);
                } else {
                    childWidget.setVisibility(View.GONE);
                    InputWidgetDataModel.WidgetProperties[] properties = getViewWidgetProperties(childWidget);
                    // Read before the reset, because after setWidgetToDefaulValues the widget
                    // holds only the default.
                    String currValue = getValueFromWidget(childWidget, false);
                    String defaultValue = getPropertyOfWidget(properties, "default");

                    setWidgetToDefaulValues(childWidget, defaultValue, properties);
                    performWidgetDependency(currValue, childWidget, true);

                }
            }
        }
    }

    private void checkAndResetCurrentFilePickerWidget() {
        if (currClickedUploadFileWidget != null) {
            currClickedUploadFileWidget = null;
        }

    }

    /**
     * Sets each checkbox found by selectAllId to isChecked. Ids with no view or with a
     * non-checkbox view are skipped, and null ids do nothing.
     */
    private void handleSelectAll(String[] selectAllIds, boolean isChecked) {
        if (selectAllIds != null) {
            for (String selectAllId : selectAllIds) {
                View childElements = getViewFromProperty("selectAllId", selectAllId, false);
                if (childElements instanceof CheckBox) {
                    ((CheckBox) childElements).setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Creates the location manager and listener, then asks PermissionManagerActivity for fine
     * location. The answer comes back with request code 209, which the result handler must match.
     */
    public void canTrackLocation() {
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new LocationReceiver(this);


        Intent fineLocationIntent = new Intent(thisActivity, PermissionManagerActivity.class);
        String[] permissionNames = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        fineLocationIntent.putExtra("permissionNames", permissionNames);
        fineLocationIntent.putExtra("message", getApplicationContext().getResources().getString(R.string.locationAccessForSaveLocation));
        startActivityForResult(fineLocationIntent, 209);

    }
}
