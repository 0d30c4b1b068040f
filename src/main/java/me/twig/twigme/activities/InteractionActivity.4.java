package me.twig.twigme.activities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
    private ScrollView sv;
    /**
     * View keeps Object equality, so these keys are matched by identity. The lookup in
     * makeInputWidgetDataSourceFromTableCard compares with == for the same reason.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Keyed by table row id. tableHeaderMap and tableCardDetailsMap below are keyed by the trc id.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    int smoothScrollToPosition;

    public InputWidgetDataSource makeInputWidgetDataSourceFromTableCard(ArrayList<View> colWidgets, ArrayList<String> colClasses, ArrayList<InputWidgetDataModel.WidgetProperties[]> colProperties, ArrayList<String> inputValues, String tableRowId, String trc, boolean useViewMap) {
        int size = 0;
        // Pre-counts the length of the inputs array. Example: columns [TextView, CheckBox,
        // EditText] give 1 + 1 + 2 = 4 slots.
        for (int k = 0; k < colWidgets.size(); k++) {
            View widget = colWidgets.get(k);
            if (widget.getClass().equals(TextView.class) || widget instanceof CheckBox || widget instanceof UploadFileWidget) {
                size += 1;
            } else {
                size += 2; //If it's not a plain TextView, CheckBox or UploadFileWidget there are 2 entries: 1 for LABEL and second for widget itself.
            }
        }

        InputWidgetDataSource inputWidgetDataSource = null;
        InputWidgetDataSource finalWidgetDataSource = null;
        InputWidgetDataModel.WidgetProperties[] widgetProperties = null;
        int inputsIndex = 0;
        for (int i = 0; i < colWidgets.size(); i++) {
            View allWidget = colWidgets.get(i);
            Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesHashMap = null;
            // If the widget is not a key in the map, widgetProperties stays null for this column.
            if (useViewMap) {
                widgetProperties = null;

                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                    View view = entry.getKey();
                    if (view == allWidget) //allWidget and view are same objects
                    {
                        stringWidgetPropertiesHashMap = viewWidgetPropertiesMap.get(view);
                        // A HashMap gives its values in no fixed order, so the order of this
                        // properties array is not fixed either.
                        widgetProperties = stringWidgetPropertiesHashMap.values().toArray(new InputWidgetDataModel.WidgetProperties[stringWidgetPropertiesHashMap.size()]);
                    }
                }
            } else
                widgetProperties = colProperties.get(i);


            // Created on the first column only, so an empty column list returns null.
            if (inputWidgetDataSource == null) {
                inputWidgetDataSource = new InputWidgetDataSource();
                inputWidgetDataSource.setTitle(getResources().getString(R.string.please_fill_details));
                inputWidgetDataSource.setActionType("INPUT");
                inputWidgetDataSource.setSubmitType("INTERACTION_TO_INTERACTION");
                inputWidgetDataSource.setTableId(tableRowId);
                inputWidgetDataSource.setTableCardId(trc);
                // Only the colProperties path marks the source as coming from
                // DynamicTableInputWidget.
                if (!useViewMap) {
                    inputWidgetDataSource.setFromTableType(DynamicTableInputWidget.class.getName());
                }
                // The array length is fixed here, and the loop fills every slot in column order,
                // labels before their widgets.
                InputWidgetDataModel[] inputs = new InputWidgetDataModel[size];
                inputWidgetDataSource.setInputs(inputs);
            }
            String hiddeProperty = getPropertyOfWidget(widgetProperties, "hidden");
            boolean isHiddenWidget = false;
            if (hiddeProperty != null && hiddeProperty.equalsIgnoreCase("true")) {
                isHiddenWidget = true;
            }

            if (allWidget instanceof CheckBox || allWidget instanceof UploadFileWidget) {
                InputWidgetDataModel widgetDataModel = new InputWidgetDataModel();
                widgetDataModel = new InputWidgetDataModel();
                widgetDataModel.setWidget(colClasses.get(i));
                widgetDataModel.setProperties(widgetProperties);
                inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
            } else {
                InputWidgetDataModel widgetDataModel = new InputWidgetDataModel();
                // This exact-class test has to match the counting loop above. A plain TextView
                // gets one slot. Any subclass, such as an EditText, gets a label slot plus its own
                // slot. If the two loops disagree, the inputs array either keeps null slots or
                // overflows.
                if (!allWidget.getClass().equals(TextView.class)) {
                    widgetDataModel.setWidget("android.widget.TextView");
                    InputWidgetDataModel.WidgetProperties[] labelProps;
                    // A hidden column also gets a hidden label, so labelProps holds two entries.
                    if (isHiddenWidget) {
                        labelProps = new InputWidgetDataModel.WidgetProperties[2];
                    } else {
                        labelProps = new InputWidgetDataModel.WidgetProperties[1];
                    }
                    InputWidgetDataModel.WidgetProperties textLabelTextProp = (new InputWidgetDataModel()).new WidgetProperties();
                    textLabelTextProp.setName("text");
                    // inputValues is read by column index, so it must be at least as long as
                    // colWidgets.
                    textLabelTextProp.setValue(inputValues.get(i));
                    labelProps[0] = textLabelTextProp;
                    if (isHiddenWidget) {
                        InputWidgetDataModel.WidgetProperties textLabelHiddenProp = (new InputWidgetDataModel()).new WidgetProperties();
                        textLabelHiddenProp.setName("hidden");
                        textLabelHiddenProp.setValue("true");
                        labelProps[1] = textLabelHiddenProp;
                    }
                    widgetDataModel.setProperties(labelProps);
                    inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
                }

                //Take the current text from the widget
                if (allWidget.getClass().equals(CustomEditText.class)){
                    // Only an exact CustomEditText has its current text copied into the
                    // properties. Other widgets keep their properties as stored.
                    widgetProperties = setPropertyOfWidget(widgetProperties, "text", getValueFromWidget(allWidget, false));
                }
                widgetDataModel = new InputWidgetDataModel();
                widgetDataModel.setWidget(colClasses.get(i));
                widgetDataModel.setProperties(widgetProperties);
                inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
            }
        }
        finalWidgetDataSource = inputWidgetDataSource;
        return finalWidgetDataSource;
    }

    /**
     * Column numbers are 1-based. The result joins "Header: value" pairs with "<br>". Example:
     * cols {1,3} with headers [Name, Age, City] give "Name: x<br>City: y". A null value becomes
     * empty text, and an empty column array returns null.
     */
    public String getTableCardPlaceHolderValue(ArrayList<View> viewArrayList, int[] placeHolderCols,ArrayList<String> columnHeaders){
        String placeholderValue = null;
        for(int pl:placeHolderCols){
            String tempCol = getValueFromWidget(viewArrayList.get(pl-1),true);
            if(placeholderValue == null){
                placeholderValue = "";
                placeholderValue = placeholderValue.concat(columnHeaders.get(pl-1)).concat(": ").concat(tempCol != null ? tempCol : "");
            }else{
                placeholderValue = placeholderValue.concat("<br>").concat(columnHeaders.get(pl-1)).concat(": ").concat(tempCol != null ? tempCol : "");
            }
        }
        return placeholderValue;
    }

    /**
     * Column numbers are 1-based. A column of -1 aborts the whole call and returns null, even if
     * some tags were already built. Null values are skipped, and null is returned when no tag is
     * made.
     */
    public ArrayList<LabelsModel> getTableCardTagsHolderValue(ArrayList<View> viewArrayList, TableRowAsCardDetailsModel.TableCardTags[] tableCardTags,ArrayList<String> columnHeaders){
        ArrayList<LabelsModel> tagsNames = null;
        for(TableRowAsCardDetailsModel.TableCardTags tableCardTag:tableCardTags){
            if(tableCardTag.getColumn() == -1){
                Log.e("TwigMe","Not able to make tags on on table row card as column value is null");
                return null;
            }
            String tempCol = getValueFromWidget(viewArrayList.get(tableCardTag.getColumn()-1),true);
            View allWidget = viewArrayList.get(tableCardTag.getColumn()-1);
            if( tempCol != null){
                if(tagsNames == null){
                    tagsNames = new ArrayList<>();
                }
                LabelsModel labelsModel = new LabelsModel();
                if(allWidget instanceof CheckBox){
                    // Relies on getValueFromWidget with useForView true giving the localized yes.
                    // A checked box is tagged with its column header, and an unchecked one gets no
                    // tag.
                    if(tempCol.equals(getResources().getString(R.string.yes))){
                        labelsModel.setTitle(columnHeaders.get(tableCardTag.getColumn()-1));
                    }else{
                        continue;
                    }
                }else{
                    labelsModel.setTitle(tempCol);
                }
                // When colour rules exist but none matches the value, the tag is left out
                // entirely.
                if( tableCardTag.getColorDetails() != null && tableCardTag.getColorDetails().length>0 ){
                    String colorHex=getLabelColor(tableCardTag.getColorDetails(),tempCol);
                    if(colorHex == null)
                    {
                        continue;
                    }
                    labelsModel.setLabelColor(colorHex);
                }
                tagsNames.add(labelsModel);
            }
        }
        return tagsNames;
    }

    /**
     * Column numbers are 1-based. An empty array returns null, not an empty list.
     */
    public ArrayList<View> getTableCardUpfrontView(ArrayList<View> viewArrayList, int[] upfrontCols){
        ArrayList<View> tempArrayList = null;
        for(int uv:upfrontCols){
            if(tempArrayList == null){
                tempArrayList = new ArrayList<>();
            }
            tempArrayList.add(viewArrayList.get(uv-1));
        }
        return tempArrayList;
    }

    /**
     * With useForView true this returns text for display, such as the localized yes/no. With false
     * it returns the value sent on submit. CheckBox is itself a TextView, so its branch and the
     * other specific branches must stay ahead of the generic TextView branch. Unmatched widget
     * types return null.
     */
    public String getValueFromWidget(View allWidget, boolean useForView) {
        String inputIteValue = null;
        if (allWidget instanceof CheckBox) {
            if(useForView){
                inputIteValue = ((CheckBox) allWidget).isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            }else{
                inputIteValue = ((CheckBox) allWidget).isChecked() ? "true" : "false";
            }
        } else if (allWidget instanceof RadioGroup) {
            // -1 means no button is selected, so the value stays null.
            int selectedId = ((RadioGroup) allWidget).getCheckedRadioButtonId();
            if (selectedId != -1) {
                RadioButton radioButton = (RadioButton) ((RadioGroup) allWidget).findViewById(selectedId);
                inputIteValue = radioButton.getText().toString();
            }
        } else if (allWidget instanceof LocalAutoComplete) {
            if (((LocalAutoComplete) allWidget).getSearchSuggestionModel() != null &&
                    ((LocalAutoComplete) allWidget).getSearchSuggestionModel().getReturnObject() != null) {
                inputIteValue = (((LocalAutoComplete) allWidget).getSearchSuggestionModel().getDisplayText());
            }
        } else if (allWidget instanceof SuperSpinner) {
            if (((SuperSpinner) allWidget).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) allWidget).getSelectedItem()).getDisplay_text() != null) {
                inputIteValue = ((SuperSpinnerModel) ((SuperSpinner) allWidget).getSelectedItem()).getDisplay_text();
            }
        } else if (allWidget instanceof DateTimePicker) {
            inputIteValue = ((DateTimePicker) allWidget).getText().toString();
        } else if (allWidget instanceof DatePicker) {
            int day = ((DatePicker) allWidget).getDayOfMonth();
            String dayStr;
            // DatePicker months are zero-based, hence the +1. Example: day 5 with getMonth() 2
            // gives "05-03-" followed by the year.
            int month = ((DatePicker) allWidget).getMonth();
            String monthStr;
            int year = ((DatePicker) allWidget).getYear();
            if (day < 10) {
                dayStr = "0" + Integer.toString(day);
            } else {
                dayStr = Integer.toString(day);
            }
            if (month + 1 < 10) {
                monthStr = "0" + Integer.toString(month + 1);
            } else {
                monthStr = Integer.toString(month + 1);
            }
            inputIteValue = dayStr + "-" + monthStr + "-" + Integer.toString(year);
        } else if (allWidget instanceof TimePicker) {
            // Hours run 0 to 23 and seconds are always "00". Example: 9:05 gives "09:05:00".
            int hour = ((TimePicker) allWidget).getCurrentHour();
            String hourStr;
            int mins = ((TimePicker) allWidget).getCurrentMinute();
            String minStr;
            String secondStr = "00";
            if (hour < 10) {
                hourStr = "0" + Integer.toString(hour);
            } else {
                hourStr = Integer.toString(hour);
            }
            if (mins < 10) {
                minStr = "0" + Integer.toString(mins);
            } else {
                minStr = Integer.toString(mins);
            }
            inputIteValue = hourStr + ":" + minStr + ":" + secondStr;
        } else if (allWidget instanceof CustomProgressSlider) {
            inputIteValue = (((CustomProgressSlider) allWidget).getValue());

        } else if (allWidget instanceof CustomAutoCompleteTextView) {
            if ((((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel() != null)) {
                if(useForView){
                    inputIteValue = (((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getTitle());
                }else{
                    try {
                        // The submit value is a JSON object with "select" and "title".
                        // updateTableRowWidget reads the same keys back. If building it fails, the
                        // value stays null.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("select", ((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getSelect());
                        jsonObject.put("title", ((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getTitle());
                        inputIteValue = jsonObject.toString();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        } else if (allWidget instanceof RatingBar) {
            String rateValue = "";
            // Whole ratings drop the fraction, so 4.0 gives "4" and 3.5 gives "3.5".
            if ((((RatingBar) allWidget).getRating()) % 1 == 0) {
                rateValue = String.valueOf((int) (((RatingBar) allWidget).getRating()));
            } else {
                rateValue = Float.toString((((RatingBar) allWidget).getRating()));
            }
            inputIteValue = (rateValue);
        } else if (allWidget instanceof ScanWidget) {
            inputIteValue = ((ScanWidget) allWidget).getScannedValue();
        } else if (allWidget instanceof UploadFileWidget) {
            if(useForView){
                inputIteValue = (((UploadFileWidget) allWidget).getFileWidgetDataAsHtmlText());
            }else{
                inputIteValue = (((UploadFileWidget) allWidget).getFileWidgetData(false));
            }
        } else if (allWidget instanceof LocationCaptureWidget) {
            if(useForView){
                // For display only presence counts: null or blank data shows the localized no, and
                // anything else shows yes.
                if(((LocationCaptureWidget) allWidget).getLocationTrackWidgetData() == null || ( ((LocationCaptureWidget) allWidget).getLocationTrackWidgetData() != null && ((LocationCaptureWidget) allWidget).getLocationTrackWidgetData().trim().length() <= 0)){
                    inputIteValue = (getResources().getString(R.string.no));
                }else{
                    inputIteValue = (getResources().getString(R.string.yes));
                }
            }else{
                inputIteValue = (((LocationCaptureWidget) allWidget).getLocationTrackWidgetData());
            }
        } else if (allWidget instanceof TextView) {
            inputIteValue = (((TextView) allWidget).getText().toString());
        } else if (allWidget instanceof RTEditText) {
            inputIteValue = (((RTEditText) allWidget).getText().toString());
        } else if (allWidget instanceof EditText) {
            inputIteValue = (((EditText) allWidget).getText().toString());
        } else if (allWidget instanceof FormSearchWidget) {
            if(useForView){
                inputIteValue = ((FormSearchWidget) allWidget).getFormSearchWidgetValueForView();
            }else{
                JSONArray jsonArray = ((FormSearchWidget) allWidget).getFormSearchWidgetData();
                if (jsonArray != null) {
                    inputIteValue = (jsonArray.toString());
                }
            }
        }
        return inputIteValue;
    }

    private String getLabelColor(TableRowAsCardDetailsModel.TableTagsColorDetails[] tableTagsColorDetails, String value) {
        for (TableRowAsCardDetailsModel.TableTagsColorDetails tableTagsColorDetail : tableTagsColorDetails) {
            // Values match after trimming and ignoring case, and the first match wins. A matching
            // entry with no colour returns null, which makes the caller drop the tag.
            if (tableTagsColorDetail.getValue() != null && tableTagsColorDetail.getValue().trim().equalsIgnoreCase(value)) {
                return tableTagsColorDetail.getColor() != null ? tableTagsColorDetail.getColor().trim() : null;
            }
        }
        return null;
    }
    /**
     * Applies submitted values, given as a JSON object keyed by input key, back to the card's
     * column widgets. It then redraws the card and scrolls to it. It does nothing while no table
     * card has been registered.
     */
    private void updateWidgetsAndTableCard(String fbInpuValues,String trcId, String tableRowId){
        if(tableCardsViews.size()>0){
            TableRowAsCardWidget tableRowAsCardWidget = (TableRowAsCardWidget)tableCardsViews.get(tableRowId);
            ArrayList<String> columnHeaders = tableHeaderMap.get(trcId);
            TableRowAsCardDetailsModel tableRowDetails = tableCardDetailsMap.get(trcId);
            for(int i=0;i<tableRowAsCardWidget.getColWidgets().size();i++) {
                View widggetView = (View) tableRowAsCardWidget.getColWidgets().get(i);
                JSONObject jsonObject;
                try {
                    // The JSON is parsed again for every column. If parsing fails, that column
                    // keeps its old value and the loop goes on.
                    jsonObject = new JSONObject(fbInpuValues);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String widgetId = iterator.next();
                        String widgetChildValue = jsonObject.getString(widgetId);
                        // Widget ids are the hash codes of the input keys
                        if (widgetId.hashCode() == widggetView.getId()) {
                            updateTableRowWidget(widggetView, widgetChildValue);
                            updateViewWidgetProperties(widggetView, widgetChildValue, null);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateTableCardView(tableRowAsCardWidget,tableRowAsCardWidget.getColWidgets(),columnHeaders,tableRowDetails);
            // The top is kept in a field, not a local, because the posted Runnable reads it when
            // it runs. A later call before then overwrites it. Posting lets the scroll run after
            // the updated card has been laid out.
            smoothScrollToPosition = tableRowAsCardWidget.getTop();
            sv.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll to starting of table row card after input.
                    sv.smoothScrollTo(0, smoothScrollToPosition);
                }
            });
        }
    }

    /**
     * Sets a widget from a submitted value. It is the reverse of getValueFromWidget with
     * useForView false, so the formats must stay in step.
     */
    public void updateTableRowWidget(View allWidget, String widgetChildValue){
        if (allWidget instanceof CheckBox) {
            // Only the exact text "true" checks the box. Anything else, null included, unchecks
            // it.
            if("true".equals(widgetChildValue)){
                ((CheckBox) allWidget).setChecked(true);
            }else{
                (((CheckBox) allWidget)).setChecked(false);
            }
        } else if (allWidget instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) allWidget;
            int count = radioGroup.getChildCount();
            ArrayList<RadioButton> listOfRadioButtons = new ArrayList<RadioButton>();
            for (int j = 0; j < count; j++) {
                View o = radioGroup.getChildAt(j);
                if (o instanceof RadioButton) {
                    RadioButton rb = (RadioButton) o;
                    // Buttons whose text equals the value are checked. If none match, the current
                    // selection stays.
                    if (rb.getText().equals(widgetChildValue)) {
                        radioGroup.check(o.getId());
                    }
                }
            }
        } else if (allWidget instanceof LocalAutoComplete) {
            LocalAutoComplete localAutoComplete = (LocalAutoComplete) allWidget;
            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) localAutoComplete.getAdapter();
            if (adapter != null) {
                for (SearchSuggestionModel swm : adapter.getAllItems()) {
                    // If no suggestion's return object matches, the widget is left as it was.
                    if (swm.getReturnObject().equals(widgetChildValue)) {
                        localAutoComplete.setText(swm.getDisplayText());
                        localAutoComplete.setAfterTextChange(false);
                        localAutoComplete.setSearchSuggestionModel(swm);
                        break;
                    }
                }
            }
        } else if (allWidget instanceof ScanWidget) {
            ScanWidget scanWidget = (ScanWidget) allWidget;
            scanWidget.setDefaultValue(widgetChildValue);
            scanWidget.setScanValueText(widgetChildValue);
        } else if (allWidget instanceof UploadFileWidget) {
            UploadFileWidget uploadFileWidget = (UploadFileWidget) allWidget;
            uploadFileWidget.resetView();
            uploadFileWidget.setDefaultValue(widgetChildValue);
        } else if (allWidget instanceof LocationCaptureWidget) {
            // org.json returns the text "null" for a JSON null, so that text is treated the same
            // as a real null and clears the captured location.
            if(widgetChildValue == null || (widgetChildValue!=null && widgetChildValue.equals("null"))){
                ((LocationCaptureWidget) allWidget).setFormLocationCaptureModel(null);
            }
            LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) allWidget;
            locationCaptureWidget.setDefaultValue(widgetChildValue);
        } else if (allWidget instanceof DateTimePicker) {
            // Stored as yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy HH:mm:ss.
            Calendar c = Calendar.getInstance();
            TimeZone tz = c.getTimeZone();
            ((DateTimePicker) allWidget).setText(Utils.convertDateTimeLocal(widgetChildValue, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
        } else if (allWidget instanceof DatePickerCustom) {
            // Blank or null input clears the field instead of being converted.
            if (widgetChildValue != null && widgetChildValue.trim().length() > 0) {
                ((DatePickerCustom) allWidget).setText(Utils.convertDateTime(widgetChildValue, "yyyy-MM-dd", "dd-MM-yyyy"));
            } else {
                ((DatePickerCustom) allWidget).setText("");
            }
        } else if (allWidget instanceof TimePickerCustom) {
            ((TimePickerCustom) allWidget).setText(widgetChildValue);
        } else if (allWidget instanceof CustomProgressSlider) {

            ((CustomProgressSlider) allWidget).getProgressSeekBar().setProgress(Integer.parseInt(widgetChildValue));
        } else if (allWidget instanceof CustomAutoCompleteTextView) {
            try {
                // Expects the JSON written by getValueFromWidget with "title" and "select". Bad
                // JSON or a missing key clears both the text and the suggestion model.
                JSONObject jsonObject = new JSONObject(widgetChildValue);
                ((CustomAutoCompleteTextView) allWidget).setPerformInitialAutoSearch(false);
                ((CustomAutoCompleteTextView) allWidget).setText(jsonObject.getString("title"));
                SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(jsonObject.getString("title"), "", "null", jsonObject.getString("select"));
                ((CustomAutoCompleteTextView) allWidget).setSearchSuggestionModel(searchSuggestionModel);
            } catch (Exception e){
                ((CustomAutoCompleteTextView) allWidget).setText("");
                ((CustomAutoCompleteTextView) allWidget).setSearchSuggestionModel(null);
                e.printStackTrace();
            }
        } else if (allWidget instanceof RatingBar) {
            ((RatingBar) allWidget).setRating(Float.parseFloat(widgetChildValue));
        } else if (allWidget instanceof RTEditText) {
            ((RTEditText) allWidget).setRichTextEditing(true, widgetChildValue);
        } else if (allWidget instanceof TextView) {
            ((TextView) allWidget).setText(widgetChildValue);
        } else if (allWidget instanceof EditText) {
            ((EditText) allWidget).setText(widgetChildValue);
        }else if (allWidget instanceof FormSearchWidget) {
            FormSearchWidget formSearchWidget = (FormSearchWidget) allWidget;
            formSearchWidget.createDefaultChipsFromDefaultValues(widgetChildValue);
        }
    }
}
