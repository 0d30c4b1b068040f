package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetMetadata;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;

    Activity thisActivity;

    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    final Map<String, ArrayList<View>> tableViews = new HashMap<>();

    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();

    private TransparentProgressDialog transparentProgressDialog;
    private boolean resetPasswordScreen;

    /**
     * This method will update the view widget properties.
     *
     * @param viewWidget view of the widget that has changed
     * @param newValue new value passed to the widget
     * @param widgetProperties widget properties which needs to be changed. If it is sent as null then the properties stored for the view are used
     */
    public void updateViewWidgetProperties(final View viewWidget, final String newValue, Map<String, WidgetProperties> widgetProperties) {

        // A null argument falls back to the properties stored for this view, so the view must
        // already be registered in viewWidgetPropertiesMap.
        if(widgetProperties == null){
            widgetProperties = viewWidgetPropertiesMap.get(viewWidget);
        }

        // The missing "default" entry is added into whichever map is in use, so the caller's map
        // or the stored map gains it permanently. A table column's property array can therefore
        // grow by one entry after its first change.
        if(widgetProperties.get("default") == null){
            WidgetProperties widgetProperties1 = new InputWidgetDataModel().new WidgetProperties();
            widgetProperties1.setName("default");
            widgetProperties.put(widgetProperties1.getName(), widgetProperties1);
        }

        for (Entry<String, WidgetProperties> properties : widgetProperties.entrySet()) {
            WidgetProperties property = properties.getValue();
            if (properties.getKey().equalsIgnoreCase("default")) {
                if (viewWidget instanceof CustomAutoCompleteTextView) {
                    try {
                        // The new value is read as JSON. If it is not JSON, or if it has "select"
                        // but no "title", the catch below stores the raw value unchanged.
                        JSONObject selectedDataObject = new JSONObject(newValue);
                        if (selectedDataObject.has("select")) {
                            // Only select and title are kept. imgurl is the literal string "null"
                            // and subtitle is empty, so any other fields of the selected item are
                            // dropped.
                            JSONObject selectedItem = new JSONObject();
                            selectedItem.put("select", selectedDataObject.getString("select"));
                            selectedItem.put("title", selectedDataObject.getString("title"));
                            selectedItem.put("imgurl", "null");
                            selectedItem.put("subtitle", "");
                            property.setValue(selectedItem.toString());
                        } else {
                            property.setValue(newValue);
                        }

                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                            property.setValue(newValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (viewWidget instanceof LocalAutoComplete) { //For local autocomplete set the display text of the matching suggestion
                    LocalAutoComplete autoComplete = (LocalAutoComplete) viewWidget;
                    if (autoComplete.getSearchSuggestionModel() != null && autoComplete.getSearchSuggestionModel().getReturnObject() != null) {
                        AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoComplete.getAdapter();
                        if (adapter != null) {
                            // The return object is matched exactly against the new value. If no
                            // suggestion matches, or the widget has no suggestion model or
                            // adapter, the stored value is left as it was.
                            for (SearchSuggestionModel suggestion : adapter.getAllItems()) {
                                if (suggestion.getReturnObject().equals(newValue)) {
                                    property.setValue(suggestion.getDisplayText());
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    property.setValue(newValue);
                }
            } else if (properties.getKey().equalsIgnoreCase("text")) {
                // A "text" property follows the new value only for EditText widgets. For any other
                // widget it is left as it was.
                if(viewWidget instanceof EditText){
                    property.setValue(newValue);
                }
            }
        }
    }
    /**
     * Finds the card whose column widgets include viewWidget, compared by identity. It refreshes
     * that card's summary and stores the widget's new value. Only the first matching card is
     * handled.
     */
    public void tableCardUpfrontWidgetChanged(final View viewWidget) {

        topFor: for (Entry<String, View> tableCardUpfrontEntry : tableCardsViews.entrySet()) {
            String cardId = tableCardUpfrontEntry.getKey();
            TableRowAsCardWidget cardWidget = (TableRowAsCardWidget) tableCardUpfrontEntry.getValue();
            for (View widget : cardWidget.getColWidgets()) {
                if (viewWidget == widget) {
                    // The card is fetched again from tableCardsViews by its own card id, and its
                    // column list and property arrays are the ones updated.
                    TableRowAsCardWidget cardWidgetActual = (TableRowAsCardWidget) tableCardsViews.get(cardWidget.getCardId());
                    ArrayList<String> headerArr = tableHeaderMap.get(cardWidget.getTableId());
                    if (headerArr == null) {
                        headerArr = cardWidget.getHeaderArr();
                    }

                    //Get From the list cached
                    TableRowAsCardDetailsModel tableCardDetailsModel = tableCardDetailsMap.get(cardWidget.getTableId());
                    // With no cached details model for the table, this column's properties come
                    // from the card's property array. They are copied into a map, updated, and
                    // written back at the same column index.
                    if (tableCardDetailsModel == null) {
                        tableCardDetailsModel = cardWidget.getTableRowAsCardDetailsModel();
                        for (int counter = 0; counter < cardWidgetActual.getColWidgets().size(); counter++) {
                            View cardWidgetCol = cardWidgetActual.getColWidgets().get(counter);
                            if (cardWidgetCol == viewWidget) {
                                WidgetProperties[] cardWidgetProperty = cardWidgetActual.getTableWidgetPropertiesArr().get(counter);
                                Map<String, WidgetProperties> updatedWidgetProperties = new HashMap<>();
                                for (WidgetProperties property : cardWidgetProperty) {
                                    updatedWidgetProperties.put(property.getName(), property);
                                }
                                updateTableCardView(cardWidgetActual, cardWidgetActual.getColWidgets(), headerArr, tableCardDetailsModel);
                                updateViewWidgetProperties(viewWidget, getValueFromWidget(viewWidget, false), updatedWidgetProperties);
                                // The rebuilt array follows the HashMap's iteration order, not the
                                // original property order.
                                cardWidgetActual.getTableWidgetPropertiesArr().set(counter, updatedWidgetProperties.values().toArray(new WidgetProperties[updatedWidgetProperties.size()]));
                                break topFor;
                            }
                        }
                    }else{
                        updateTableCardView(cardWidgetActual, cardWidgetActual.getColWidgets(), headerArr, tableCardDetailsModel);
                        // Passing null makes the update use the properties stored in
                        // viewWidgetPropertiesMap for this widget.
                        updateViewWidgetProperties(viewWidget, getValueFromWidget(viewWidget, false), null);
                    }
                    break topFor;
                }
            }
        }


    }

    /**
     * Each card part (title, subtitle, description, tags, upfront widgets) is built only when its
     * column list is non-null and non-empty. Otherwise null is passed for that part.
     */
    public void updateTableCardView(TableRowAsCardWidget cardWidgetActual, ArrayList<View> colWidgets, ArrayList<String> headerArr, TableRowAsCardDetailsModel tableCardDetailsModel) {
        String titleList = null, subTitleList = null, descText = null;
        if (tableCardDetailsModel.getTitleCols() != null && tableCardDetailsModel.getTitleCols().length > 0) {
            titleList = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getTitleCols(), headerArr);
        }
        if (tableCardDetailsModel.getSubtitleCols() != null && tableCardDetailsModel.getSubtitleCols().length > 0) {
            subTitleList = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getSubtitleCols(), headerArr);
        }
        if (tableCardDetailsModel.getDesc() != null && tableCardDetailsModel.getDesc().length > 0) {
            descText = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getDesc(), headerArr);
        }
        cardWidgetActual.setValues(titleList, subTitleList, descText,
                tableCardDetailsModel.getTags() != null && tableCardDetailsModel.getTags().length > 0
                        ? getTableCardTagsHolderValue(colWidgets, tableCardDetailsModel.getTags(), headerArr) : null,
                tableCardDetailsModel.getUpFrontWidgetsCols() != null && tableCardDetailsModel.getUpFrontWidgetsCols().length > 0
                        ? getTableCardUpfrontView(colWidgets, tableCardDetailsModel.getUpFrontWidgetsCols()) : null);
    }

    /**
     * Method which will set onchange listener for all widgets
     */
    public void setOnValueChangeListener(ArrayList<View> views) {

        for(View view: views){
            Map<String, WidgetProperties> properties = viewWidgetPropertiesMap.get(view);
            // Radio groups and check boxes get a change listener only when they have no
            // "onClickURL" property. Rating bars get one regardless.
            if(properties == null || properties.get("onClickURL") == null){
                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                }else if( view instanceof CheckBox ) {
                    setOnCheckChangeListener(view, null, null);
                }
            }

            if(view instanceof RatingBar ) {
                setOnRatingChangeListener((RatingBar)view);
            }else if( view instanceof RatingBar ) {
                setOnRatingChangeListener((RatingBar)view);
            }

        }
    }

    /**
     * This method calculates the balance in the row and changes the value
     *
     * @param tableId string id of the table
     * @param rowIndex index of the row
     */
    private void calculateBalanceOfRow(String tableId, int rowIndex) {

        if (tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if (views == null) {
                return;
            }
            double balance = 0;
            CustomTextView balanceView = null;
            for (View widget : views) {
                if (widget instanceof CustomEditText) {
                    CustomEditText editText = (CustomEditText) widget;
                    if (editText.getRow() == rowIndex) {
                        try {
                            String strValue = editText.getText().toString();
                            if (strValue.length() > 0 && Utils.checkIsNumber(strValue)) {
                                try {
                                    // Integer parsing is tried first. Values with a fraction fail
                                    // it and are parsed again as a double below.
                                    int intValue = Integer.parseInt(strValue);
                                    if (intValue == -1) {
                                        continue;
                                    }
                                    if (balance == 0) {
                                        balance += intValue;
                                    } else {
                                        balance -= intValue;
                                    }
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                    try {
                                        // A trailing decimal point, as left while the user is
                                        // still typing "12.", gets a "0" appended before parsing.
                                        if (strValue.substring(strValue.length() - 1).equals(".")) {
                                            strValue += "0";

                                        }
                                        double doubleValue = Double.parseDouble(strValue);
                                        if (doubleValue == -1) {
                                            continue;
                                        }
                                        if (balance == 0) {
                                            balance += doubleValue;
                                        } else {
                                            balance -= doubleValue;
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (widget instanceof CustomTextView) {
                    CustomTextView currentBalance = (CustomTextView) widget;
                    if (currentBalance.isBalanceType() && currentBalance.getRow() == rowIndex) {
                        // If several balance-type text views share the row, the last one in list
                        // order receives the result.
                        balanceView = currentBalance;
                    }
                }
            }
            if (balanceView != null) {
                // A zero balance shows "0" in green. Any other result shows in red.
                if (balance == 0) {
                    balanceView.setText("0");
                    balanceView.setTextColor(thisActivity.getResources().getColor(R.color.md_green_700));
                } else {
                    // The result is rounded to 2 decimal places with half-even rounding, and
                    // trailing zeros are stripped, so 2.50 shows as "2.5".
                    BigDecimal balanceIntValue = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    balanceView.setText(balanceIntValue.stripTrailingZeros().toPlainString());
                    balanceView.setTextColor(thisActivity.getResources().getColor(R.color.md_red_500));
                }
            }
        }
    }

    /**
     * Sums every edit text and every non-total text view in the column, and writes the sum into
     * the column's total-type text view. For example, 10, 2.5 and 7 show as "19.5". Unlike the row
     * balance, -1 values are included, and no colour is set.
     */
    private void calculateTotalOfColumn(String tableId, int columnIndex) {

        if (tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if (views == null) {
                return;
            }
            double balance = 0;
            CustomTextView balanceView = null;
            for (View widget : views) {

                // Widgets outside the column keep an empty string, which the length check below
                // skips.
                String strValue = "";

                if (widget instanceof CustomEditText) {
                    CustomEditText editText = (CustomEditText) widget;
                    if (editText.getColumn() == columnIndex) {
                        strValue = editText.getText().toString();

                    }
                } else if (widget instanceof CustomTextView) {
                    CustomTextView currentBalance = (CustomTextView) widget;
                    if (currentBalance.isTotalType() && currentBalance.getColumn() == columnIndex) {
                        balanceView = currentBalance;
                    } else if (currentBalance.getColumn() == columnIndex) {
                        strValue = currentBalance.getText().toString();
                    }
                }

                try {
                    if (strValue.length() > 0 && Utils.checkIsNumber(strValue)) {
                        try {
                            int intValue = Integer.parseInt(strValue);
                            balance += intValue;
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            try {
                                if (strValue.substring(strValue.length() - 1).equals(".")) {
                                    strValue += "0";

                                }
                                double doubleValue = Double.parseDouble(strValue);
                                balance += doubleValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (balanceView != null) {
                if (balance == 0) {
                    balanceView.setText("0");
                } else {
                    BigDecimal balanceIntValue = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    balanceView.setText(balanceIntValue.stripTrailingZeros().toPlainString());
                }
            }
        }
    }

    /**
     * For a SuperSpinner with a non-null DEFAULT value, the default is applied as a dependency id.
     * The metadata entry in its LIST whose display text equals the default is then clicked.
     * initializePerformed stops the scan before any further input once such a click has happened.
     */
    private void checkAndPerformInitialDepedency(InputWidgetDataSource inputWidgetDataSource) {

        boolean initializePerformed = false;
        for (int counterWidget = 0; counterWidget < inputWidgetDataSource.inputs.length; counterWidget++) {
            if(initializePerformed){
                break;
            }
            InputWidgetDataModel widgetModel = inputWidgetDataSource.inputs[counterWidget];
            WidgetProperties[] properties = widgetModel.getProperties();

                                                    /*This is for super spinner*/
            if (widgetModel.getWidget().equals("android.widget.SuperSpinner")) {
                //Need to get the id
                View widget = null;
                for (WidgetProperties property : properties) {
                    String propertyName = property.getName();
                    if (propertyName != null && propertyName.toUpperCase().equalsIgnoreCase("ID")) {
                        String propertyValue = property.getValue();
                        // The widget is looked up by its id property, with the key matched
                        // case-sensitively as "id".
                        widget = getViewFromProperty("id", propertyValue, false);
                        break;
                    }
                }
                                                    /*
                                                        This is to get the default value
                                                     */
                if (widget != null) {
                    for (WidgetProperties property : properties) {
                        String propertyName = property.getName();
                        propertyName = propertyName.toUpperCase();
                        String propertyValue = property.getValue();
                        property.getValues();
                        property.getMetadata();
                        if (propertyName.equalsIgnoreCase("DEFAULT")) {
                            if (propertyValue == null) {
                                //blank do nothing
                            } else {//we need to perform the dependency here

                                if (getWidgetDependency() != null) {
                                    //Need to perform widget dependency if any
                                    String depId = propertyValue;
                                    performWidgetDependency(depId, widget, false);
                                }

                                /*Need to get the list metadata*/
                                for(WidgetProperties property2: properties){
                                    String propertyName2 = property2.getName().toUpperCase();
                                    if(propertyName2.equalsIgnoreCase("LIST")){
                                        WidgetMetadata[] localAutoCompleteMetadata = property2.getMetadata();
                                        // The counter counts every metadata entry, including those
                                        // without a dep_id, so it is used as the adapter position
                                        // of the matching entry.
                                        int counterOfValue = 0;
                                        for (WidgetMetadata localAutoCompleteData : localAutoCompleteMetadata) {
                                            String depId = localAutoCompleteData.getDep_id();
                                            if (depId != null && localAutoCompleteData.getDisplayText().equals(propertyValue)) {
                                                // The widget is cast to LocalAutoComplete, so a
                                                // SuperSpinner input must be backed by one.
                                                final LocalAutoComplete autoComplete = (LocalAutoComplete) widget;
                                                final AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoComplete.getAdapter();
                                                performLocalAutoCompleteClick(autoComplete, adapter, counterOfValue);
                                                initializePerformed = true;
                                                break;
                                            }
                                            counterOfValue++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Gets the view which is widget like - has property name of widget and property value of widget
     * With requireId set, only a widget that also has a non-blank id property is returned
     * @param propertyName property name for the widget
     * @param propertyValue property value for the widget
     * @param requireId this requires the widget to have an id or not
     * @return view of the widget, or null if none matches
     *
     */
    public View getViewFromProperty(String propertyName, String propertyValue, boolean requireId){
        // Property values are compared with equals on their string form. When several views match,
        // which one is returned depends on HashMap iteration order.
        for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View key = entry.getKey();
            Map<String, WidgetProperties> properties = entry.getValue();
            if (properties.get(propertyName) != null) {
                if(properties.get(propertyName).getValue().toString().equals(propertyValue)){
                    if(requireId){
                        WidgetProperties[] widgetPropertiesArr = properties.values().toArray(new WidgetProperties[properties.size()]);
                        String idName = getPropertyOfWidget(widgetPropertiesArr, "id");
                        if(idName != null && idName.trim().length() > 0){
                            return key;
                        }
                    }else{
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the views which is widget like - has property name of widget and property value of widget
     * @param propertyName property name for the widget
     * @param propertyValue property value for the widget
     * @return array list of the widgets
     *
     */
    private ArrayList<View> getViewsFromProperty(String propertyName, String propertyValue){
        ArrayList<View> views = null;
        for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View key = entry.getKey();
            Map<String, WidgetProperties> properties = entry.getValue();
            if (properties.get(propertyName) != null) {
                if(properties.get(propertyName).getValue().toString().equals(propertyValue)){
                    if(views == null){
                        views = new ArrayList<>();
                    }
                    views.add(key);
                }
            }
        }
        return views;
    }

    @Override
    public void onBackPressed() {
        // When back is disabled the press is ignored entirely. On the reset-password screen the
        // activity closes without asking for confirmation.
        if(!inputWidgetDataSource.isBackDisable()){
            Utils.hideKeyboard(this);
            if(resetPasswordScreen){
                finish();
            }else{
                new AlertDialog.Builder(thisActivity)
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.areYouSureGoBack))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                                // The transition override is applied right after finish, so the
                                // exit uses these animations.
                                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                            }

                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        })
                        .show();
            }
        }
    }

    /**
     * transparentProgressDialog must be created before this is called. Callers on different
     * threads are serialised on the activity's monitor.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show)
            transparentProgressDialog.show();
        else
            transparentProgressDialog.dismiss();
    }

    public synchronized void showScanProgress(boolean show){
        showScanProgressDialog(show);
    }

}
