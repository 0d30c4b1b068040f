package me.twig.twigme.activities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TimePicker;
import androidx.core.content.ContextCompat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

// Checks whether the input widgets on a form hold valid values, and builds the messages
// that describe each input error.
public class InteractionActivity extends BaseActivity {
    /**
     * Maps each input view to its properties by key: "required", "pattern", "min_val", "max_val",
     * "label" and "error". A DynamicTableInputWidget entry stands for all of its rows, whose own
     * property maps come from the widget.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Used only to exempt a checkbox labelled "Confirm Order" from the must-be-checked rule while
     * an action button is set.
     */
    ActionButtonFormWidget currentPressedActionButton;
    private ScrollView sv;

    /**
     * Returns false on the first failed rule and sets no error text, apart from clearing an
     * EditText's old error. Messages are built separately by
     * getInputValidationErrorMessageForEachView.
     */
    public boolean isWidgetValid(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {

        // reset errors
        boolean isEditText = view instanceof EditText;
        // Clear any error left from an earlier pass so a now-valid field stops showing it.
        if (isEditText) {
            ((EditText) view).setError(null);
        }

        // A field counts as required unless "required" is exactly "false", so a missing property
        // means required here. The emptiness checks further down run only when "required" is
        // exactly "true".
        boolean required = !(widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"));
        // An optional autocomplete with no pattern may stay empty. Text typed without picking a
        // suggestion is rejected.
        if (view instanceof LocalAutoComplete && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            LocalAutoComplete editText = (LocalAutoComplete) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                return false;
            }
        }

        if (view instanceof CustomAutoCompleteTextView && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            CustomAutoCompleteTextView editText = (CustomAutoCompleteTextView) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                return false;
            }
        }

        // Runs whether or not the upload is required.
        if (view instanceof UploadFileWidget && !((UploadFileWidget) view).checkHasValidData()) {
            return false;
        }

        if (widgetProperties.get("pattern") != null) {
            String pattern = widgetProperties.get("pattern").getValue();

            // A rich-text editor with a pattern is accepted at once, skipping the required and
            // range checks below.
            if (view instanceof RTEditText) {
                return true;
            } else if (isEditText && (required ||
                    ((EditText) view).getText().toString().length() > 0 && !required)
                    && !Pattern.matches(pattern, ((EditText) view).getText().toString())) {
                return false;
            }
        }

        // Emptiness checks run only when "required" is exactly "true". A CheckBox must be checked,
        // except one labelled "Confirm Order" while an action button is set.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true")) {
            // A required autocomplete fails without a chosen suggestion, even when its text is
            // empty.
            if (view instanceof LocalAutoComplete && ((LocalAutoComplete) view).getSearchSuggestionModel() == null) {
                // invalid value
                return false;
            } else if (view instanceof CustomAutoCompleteTextView) {
                CustomAutoCompleteTextView editText = (CustomAutoCompleteTextView) view;
                if (editText.getSearchSuggestionModel() == null) {
                    // invalid value
                    return false;
                }
            } else if (isEditText) {
                if (((EditText) view).getText().toString().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof RatingBar) {
                // The cast truncates, so a 0.5 rating counts as no rating.
                if ((int) ((RatingBar) view).getRating() == 0) {
                    return false;
                }
            } else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null) {
                    return false;
                }
            } else if (view instanceof LocationCaptureWidget) {
                LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) view;
                // A widget set to fetch the location on submit counts as filled before any
                // location is captured.
                if (!locationCaptureWidget.isGetLocationOnSubmit() && locationCaptureWidget.getLocationTrackWidgetData() == null) {
                    return false;
                }
            } else if (view instanceof FormSearchWidget) {
                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                // Clears the inner text view's error, which the message builder sets.
                formSearchWidget.getFormSearchTextView().setError(null);
                if (formSearchWidget.getFormSearchWidgetData() == null) {
                    return false;
                }
            } else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof TimePicker) {
                // Hour 0 is treated as unset, so a time in the midnight hour fails.
                if (((TimePicker) view).getCurrentHour() == 0) {
                    return false;
                }
            } else if (view instanceof CheckBox && (currentPressedActionButton == null || !((CheckBox) view).getText().toString().equals("Confirm Order")) && !((CheckBox) view).isChecked()) {
                // invalid value
                return false;
            }
        }

        // Bounds are inclusive. With min 1 and max 10, 10 passes and 10.5 fails. Text that is not
        // a number skips the range check.
        if (widgetProperties.get("min_val") != null || widgetProperties.get("max_val") != null) {
            if (isEditText) {
                String value = ((EditText) view).getText().toString().trim();
                if (Utils.checkIsNumber(value)) {
                    double enteredVal = Double.parseDouble(value);
                    try {
                        // The 0.0 defaults are never compared, because each branch checks which
                        // bounds exist.
                        double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0;
                        double maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;

                        if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") != null && (enteredVal < minVal || enteredVal > maxVal)) {
                            return false;
                        } else if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") == null && enteredVal < minVal) {
                            return false;
                        } else if (widgetProperties.get("min_val") == null && widgetProperties.get("max_val") != null && enteredVal > maxVal) {
                            return false;
                        }

                    } catch (Exception ex) {
                        // A bound that cannot be parsed does not fail the widget. A toast is shown
                        // and the method goes on to return true.
                        ex.printStackTrace();
                        Utils.showToast(this, null);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Joins the messages of every registered view, each with a leading newline. An empty result
     * means no errors. HashMap order is unspecified, so message order and the first card scrolled
     * to need not follow form order.
     */
    public String getInputValidationErrorMessage() {
        String errorMessage = "";
        boolean isScrolledToError = false;
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View entryView = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

            if (entryView instanceof DynamicTableInputWidget) {
                DynamicTableInputWidget dynamicTableInputWidget = (DynamicTableInputWidget) entryView;
                int cardIndex = 0;
                for (DynamicTableInputWidget.TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation : dynamicTableInputWidget.getTableRowsWidgetsAndOperationArrLst()) {
                    // Rows marked DELETE are neither validated nor counted, so cardIndex counts
                    // only the remaining rows.
                    if (tableRowsWidgetsAndOperation.getOperationType().equals("DELETE")) {
                        continue;
                    }
                    boolean isErrorCaught = false;
                    // Row views and row property maps are read by the same index, so both lists
                    // must stay in step.
                    for (int i = 0; i < tableRowsWidgetsAndOperation.getRowViews().size(); i++) {
                        View currentRowView = (View) tableRowsWidgetsAndOperation.getRowViews().get(i);
                        Map<String, InputWidgetDataModel.WidgetProperties> rowItemProperties = (Map<String, InputWidgetDataModel.WidgetProperties>) tableRowsWidgetsAndOperation.getRowWidgetProperties().get(i);
                        String errorMessageResponse = getInputValidationErrorMessageForEachView(currentRowView, rowItemProperties);
                        if (errorMessageResponse != null && errorMessageResponse.length() > 0) {
                            isErrorCaught = true;
                            errorMessage += "\n" + errorMessageResponse;
                        }
                    }
                    // Every card is recoloured on each pass, so a fixed row turns back to white.
                    if (isErrorCaught) {
                        ((DynamicTableInputWidget) dynamicTableInputWidget).setCardColor(cardIndex, ContextCompat.getColor(
                                this, R.color.md_red_400));
                        // Scroll only to the first card with an error.
                        if (!isScrolledToError) {
                            // Taken now, while getTop() on entryView is read only when the posted
                            // task runs.
                            int countTop = ((DynamicTableInputWidget) dynamicTableInputWidget).getCardPositionFromTopOfParent(cardIndex);
                            if (sv != null) {
                                // Posting defers the scroll to the UI thread's queue, after
                                // pending layout. It is skipped when sv is null.
                                sv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sv.smoothScrollTo(0, entryView.getTop() + countTop);
                                    }
                                });
                            }
                            isScrolledToError = true;
                        }
                    } else {
                        ((DynamicTableInputWidget) dynamicTableInputWidget).setCardColor(cardIndex, ContextCompat.getColor(
                                this, R.color.md_white_1000));
                    }
                    cardIndex++;
                }
            } else {
                String errorMessageResponse = getInputValidationErrorMessageForEachView(entryView, widgetProperties);
                if (errorMessageResponse != null && errorMessageResponse.length() > 0) {
                    errorMessage += "\n" + errorMessageResponse;
                }
            }
        }
        return errorMessage;
    }

    /**
     * Returns "" when the view passes. Each message is wrapped in newlines and added only if its
     * text is not already in this result. As a side effect, it sets or clears inline errors on the
     * view.
     */
    public String getInputValidationErrorMessageForEachView(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {
        String errorMessage = "";
        if (view instanceof LocalAutoComplete && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            LocalAutoComplete editText = (LocalAutoComplete) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                Object labelObj = null;
                if (widgetProperties.get("label") != null) {
                    labelObj = widgetProperties.get("label").getValue();
                }
                String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                editText.setError(errorMsg);
                if (!"".contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }
        if (view instanceof CustomAutoCompleteTextView) {
            CustomAutoCompleteTextView customAutoComplete = (CustomAutoCompleteTextView) view;
            // Clear first so an error from an earlier pass goes away once the value is fixed.
            customAutoComplete.setError(null);
            if((
                    widgetProperties.get("required") == null
                            || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
            ) && widgetProperties.get("pattern") == null && customAutoComplete.getSearchSuggestionModel() == null && customAutoComplete.getText().toString().trim().length() > 0) {
                Object labelObj = "";
                if (widgetProperties.get("label") != null) {
                    labelObj = widgetProperties.get("label").getValue();
                }
                String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                customAutoComplete.setError(errorMsg);
                if (!errorMessage.contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }

        if (view instanceof UploadFileWidget) {
            UploadFileWidget fileUpload = (UploadFileWidget) view;
            if (!fileUpload.checkHasValidData()) {
                // Names the upload by its button text. The message is produced whether or not
                // "error" is set.
                String errorMsg = getResources().getString(R.string.invalid_file_upload_value, fileUpload.getUploadButtonText());
                if (!errorMessage.contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }

        // Every check below needs an "error" property. Without it, only the autocomplete and
        // upload messages above can be produced.
        if (widgetProperties.get("error") != null) {
            if (view instanceof LocalAutoComplete) {
                LocalAutoComplete editText = (LocalAutoComplete) view;
                // Unlike the check above, length is not trimmed here, so whitespace-only text
                // counts as typed text.
                if (editText.getSearchSuggestionModel() == null && editText.getText().toString().length() > 0) {
                    Object labelObj = null;
                    if (widgetProperties.get("label") != null) {
                        labelObj = widgetProperties.get("label").getValue();
                    }
                    String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                    editText.setError(errorMsg);
                    if (!errorMessage.contains(errorMsg)) {
                        errorMessage += "\n" + errorMsg + "\n";
                    }
                } else if (editText.getSearchSuggestionModel() == null) {
                    editText.setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            }
            if (view instanceof CustomAutoCompleteTextView) {
                CustomAutoCompleteTextView customAutoComplete = (CustomAutoCompleteTextView) view;
                // Clears whatever the block above set, so the error shown comes from this block
                // only.
                customAutoComplete.setError(null);
                if (customAutoComplete.getSearchSuggestionModel() == null && customAutoComplete.getText().toString().length() > 0) {
                    Object labelObj = "";
                    if (widgetProperties.get("label") != null) {
                        labelObj = widgetProperties.get("label").getValue();
                    }
                    String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                    customAutoComplete.setError(errorMsg);
                    if (!errorMessage.contains(errorMsg)) {
                        errorMessage += "\n" + errorMsg + "\n";
                    }
                } else if (customAutoComplete.getSearchSuggestionModel() == null) {
                    customAutoComplete.setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof EditText) {
                ((EditText) view).setError(null);
                // Same default as isWidgetValid: required unless "required" is exactly "false".
                boolean isRequired = !(widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"));
                if (widgetProperties.get("pattern") != null && (isRequired ||
                        ((EditText) view).getText().toString().length() > 0 && !isRequired)
                        && !Pattern.matches(widgetProperties.get("pattern").getValue(), ((EditText) view).getText().toString())) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                }

                // Emptiness is reported only when "required" is exactly "true".
                if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true") && view instanceof EditText
                        && ((EditText) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                }

                if (widgetProperties.get("min_val") != null || widgetProperties.get("max_val") != null) {
                    if (view instanceof EditText) {
                        String value = ((EditText) view).getText().toString().trim();
                        // Non-numeric text skips the range check. A malformed bound shows a toast
                        // and adds no message.
                        if (Utils.checkIsNumber(value)) {
                            double enteredVal = Double.parseDouble(value);
                            try {
                                double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0;
                                double maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                                boolean valid = true;
                                if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") != null && (enteredVal < minVal || enteredVal > maxVal)) {
                                    valid = false;
                                } else if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") == null && enteredVal < minVal) {
                                    valid = false;
                                } else if (widgetProperties.get("min_val") == null && widgetProperties.get("max_val") != null && enteredVal > maxVal) {
                                    valid = false;
                                }
                                if (!valid) {
                                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                                    }
                                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utils.showToast(this, null);
                            }
                        }
                    }
                }
            } else if (view instanceof RatingBar) {
                if ((int) ((RatingBar) view).getRating() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof LocationCaptureWidget) {
                LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) view;
                if (!locationCaptureWidget.isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof FormSearchWidget) {
                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                if (formSearchWidget.getFormSearchWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                        // The inline error is set only when the message is newly added to this
                        // result.
                        formSearchWidget.getFormSearchTextView().setError(widgetProperties.get("error").getValue().toString());
                    }
                }
            } else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof TimePicker) {
                if (((TimePicker) view).getCurrentHour() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof CheckBox && (currentPressedActionButton == null || !((CheckBox) view).getText().toString().equals("Confirm Order")) && !((CheckBox) view).isChecked()) {
                // Exempts the "Confirm Order" checkbox only while an action button is set. Any
                // other unchecked checkbox with an "error" property is reported.
                if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
        }
        return errorMessage;
    }
}
