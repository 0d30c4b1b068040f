package me.twig.twigme.activities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.CryptUtils;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;
    /**
     * Each input view maps to its widget properties, keyed by property name such as "id", "list"
     * or "NUMBERTYPE".
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    final JSONObject jsonObject = new JSONObject();
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping;

    /**
     * Writes one widget's value into the given jsonObject argument, which hides the field of the
     * same name. isLocaldata selects the form kept on the device (display text, JSON as strings)
     * over the form sent on submit (return values, typed numbers). Branches are tested in order,
     * so a view matching several types takes the first branch. Any exception is logged by the
     * outer catch and can leave the id unwritten.
     */
    public void setValue(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap, JSONObject jsonObject, boolean isLocaldata) {
        try {
            String id = widgetPropertiesMap.get("id").getValue();

            if (view instanceof RTEditText) {
                String text = ((RTEditText) view).getText(RTFormat.HTML).toString();
                RTText rtText = ((RTEditText) view).getRichText(RTFormat.HTML);
                RTHtml localRThtml = (RTHtml) ((RTEditText) view).getRichText(rtText.getFormat());

                if (localRThtml.getImages().size() > 0) {
                    // Keys are read as 0..size-1, so this map must be keyed by consecutive indices
                    // from 0. Only entries whose rte_id matches this editor swap a local image
                    // path for its uploaded remote path in the HTML.
                    for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
                        JSONObject imageObj = multipleRTEImagesUpload.get(i);
                        if (id != null && id.equals(imageObj.get("rte_id"))) {
                            text = text.replace(imageObj.getString("media_local_path"), imageObj.getString("media_remote_path"));
                        }
                    }

                }

                jsonObject.put(id, text);

            } else if (view instanceof ActionButtonFormWidget) {
                jsonObject.put(id, ((ActionButtonFormWidget) view).isWidgetValue());
            } else if (view instanceof DynamicTableInputWidget) {
                JSONArray dataForSave = ((DynamicTableInputWidget) view).getDynamicTableInputWidgetDataForSave(isLocaldata);
                if (dataForSave != null) {
                    jsonObject.put(id, dataForSave);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof ScanWidget) {

                String scannedValue = ((ScanWidget) view).getScannedValue();
                if (scannedValue != null) {
                    jsonObject.put(id, scannedValue);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof UploadFileWidget) {

                // The argument is the negation of isLocaldata, so this widget receives true when
                // the value is being submitted.
                String widgetData = ((UploadFileWidget) view).getFileWidgetData(!isLocaldata);
                if (widgetData != null) {
                    jsonObject.put(id, widgetData);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof LocationCaptureWidget) {

                String widgetData = ((LocationCaptureWidget) view).getLocationTrackWidgetData();
                if (widgetData != null) {
                    jsonObject.put(id, widgetData);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof FormSearchWidget) {
                JSONArray widgetData = ((FormSearchWidget) view).getFormSearchWidgetData();
                if (widgetData != null) {
                    // Locally the array is stored as its JSON text; on submit it is stored as a
                    // nested array.
                    if (isLocaldata) {
                        jsonObject.put(id, widgetData.toString());
                    } else {
                        jsonObject.put(id, widgetData);
                    }

                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof ContactsCompletionView) {
                /** Create JSONObject and add display object and return object */

                int key = id.hashCode();
                String displayValue = ((ContactsCompletionView) view).getText().toString().trim();
                List<SearchSuggestionModel> autocompleteObject = ((ContactsCompletionView) view).getObjects();
                JSONObject multiAutoCompleteObject = new JSONObject();

                try {
                    JSONObject mappedAutoCompleteObject = multiAutoCompleteTextViewMapping.get(key);

                    for (SearchSuggestionModel searchSuggestionModel : autocompleteObject) {
                        String returnVal = searchSuggestionModel.getSelect();

                        multiAutoCompleteObject.put(returnVal, returnVal);
                    }

                    jsonObject.put(id, multiAutoCompleteObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (view instanceof MultiChoiceListLayout) {

                // Each checked box is matched to list metadata by its tag equal to the return
                // object. Unchecked boxes and non-CheckBox children add nothing, so an empty array
                // means no selection.
                InputWidgetDataModel.WidgetMetadata widgetMetadata[] = widgetPropertiesMap.get("list").getMetadata();
                MultiChoiceListLayout localMultiChoiceListLayout = (MultiChoiceListLayout) view;
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < localMultiChoiceListLayout.getChildCount(); i++) {
                    if (localMultiChoiceListLayout.getChildAt(i) instanceof CheckBox) {
                        CheckBox cb = (CheckBox) localMultiChoiceListLayout.getChildAt(i);
                        if (cb.isChecked()) {
                            for (InputWidgetDataModel.WidgetMetadata metadata : widgetMetadata) {
                                if (cb.getTag() != null && metadata.getReturnObject().equals(cb.getTag())) {

                                    // The same int, then double, then string order as the other
                                    // numeric fields. The first matching metadata wins.
                                    if (Utils.checkIsNumber(metadata.getReturnObject())) {
                                        int intValue = Utils.checkIsInteger(metadata.getReturnObject());
                                        if (intValue != -1) {
                                            jsonArray.put(intValue);
                                        } else {
                                            double doubleVal = Utils.checkIsDouble(metadata.getReturnObject());
                                            if (doubleVal != -1) {
                                                jsonArray.put(doubleVal);
                                            } else {
                                                jsonArray.put(metadata.getReturnObject());
                                            }
                                        }
                                    } else {
                                        jsonArray.put(metadata.getReturnObject());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                jsonObject.put(id, jsonArray);

            } else if (view instanceof DateTimePicker) {

                // Empty pickers store "" rather than JSON null. The displayed dd-MM-yyyy HH:mm:ss
                // text is converted to UTC in yyyy-MM-dd HH:mm:ss.
                if (((DateTimePicker) view).getText().toString().length() > 0) {
                    jsonObject.put(id, Utils.convertDateTimeUTC(((DateTimePicker) view).getText().toString(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                } else {
                    jsonObject.put(id, "");
                }

            } else if (view instanceof DatePickerCustom) {

                if (((DatePickerCustom) view).getText().toString().length() > 0) {
                    // Same as above but date only, with no UTC conversion.
                    jsonObject.put(id, Utils.convertDateTime(((DatePickerCustom) view).getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                } else {
                    jsonObject.put(id, "");
                }

            } else if (view instanceof LocalAutoComplete) {
                if (((LocalAutoComplete) view).getSearchSuggestionModel() != null && ((LocalAutoComplete) view).getSearchSuggestionModel().getReturnObject() != null) {
                    try {
                        // Local saves keep the display text so it can be shown again; submits send
                        // the return object.
                        if (isLocaldata) {
                            jsonObject.put(id, ((LocalAutoComplete) view).getSearchSuggestionModel().getDisplayText());
                        } else {
                            jsonObject.put(id, ((LocalAutoComplete) view).getSearchSuggestionModel().getReturnObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof CustomAutoCompleteTextView) {
                int key = id.hashCode();
                String displayValue = "";

                // With no submit type, a chosen suggestion and a submit rather than a local save,
                // the selected value is stored directly and the mapping below is never consulted.
                if (inputWidgetDataSource.getSubmitType() == null
                        && ((CustomAutoCompleteTextView) view).getSearchSuggestionModel() != null && !isLocaldata) {
                    jsonObject.put(id, ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                    return;
                }

                // The tag holds the selected suggestion's select value. It is compared with each
                // candidate's select, not with the visible text.
                if (((CustomAutoCompleteTextView) view).getTag() != null) {
                    displayValue = ((CustomAutoCompleteTextView) view).getTag().toString().trim();
                }


                try {

                    // Mappings are keyed by the hash of the widget id, so two ids with the same
                    // hash share one entry.
                    JSONObject mappedObject = autoCompleteTextViewMapping.get(key);

                    if (mappedObject != null) {
                        if (mappedObject.has("data")) {

                            JSONObject dataObj = mappedObject.getJSONObject("data");
                            JSONArray dataArr = dataObj.getJSONArray("elements");

                            // An empty element list means there is nothing to match against, so
                            // the trimmed typed text is stored as is.
                            if (dataArr.length() == 0) {
                                String returnVal = ((CustomAutoCompleteTextView) view).getText().toString().trim();
                                jsonObject.put(id, returnVal);
                                return;
                            }

                            boolean isObjectFound = false;

                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject arrValue = dataArr.getJSONObject(i);
                                String display = arrValue.getString("select").trim();
                                String displayTitle = arrValue.getString("title").trim();
                                String subTitle = null;
                                if (arrValue.getString("subtitle") != null) {
                                    subTitle = arrValue.getString("subtitle").trim();
                                }
                                String subImgUrl = null;
                                if (arrValue.getString("imgurl") != null) {
                                    subImgUrl = arrValue.getString("imgurl").trim();
                                }

                                if (displayValue.equals(display)) {
                                    // Precedence reads as (submit type is
                                    // INTERACTION_TO_INTERACTION) || isLocaldata, so local saves
                                    // always keep the full suggestion as a JSON string.
                                    if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") || isLocaldata) {
                                        JSONObject localJSONObject = new JSONObject();
                                        localJSONObject.put("select", display);
                                        localJSONObject.put("title", displayTitle);

                                        if (subTitle != null) {
                                            localJSONObject.put("subtitle", subTitle);
                                        }

                                        if (subImgUrl != null) {
                                            localJSONObject.put("imgurl", subImgUrl);
                                        }

                                        jsonObject.put(id, localJSONObject.toString());
                                    } else {
                                        jsonObject.put(id, display);
                                    }
                                    isObjectFound = true;
                                    break;
                                }
                            }

                            // A tag that matches no element is stored as JSON null rather than as
                            // the typed text.
                            if (!isObjectFound) {
                                jsonObject.remove(id);
                                jsonObject.put(id, JSONObject.NULL);
                            }

                        } else if (mappedObject.has("select")) {
                            String display = mappedObject.getString("select").trim();
                            // A single mapped object counts only if its select equals the tag;
                            // otherwise the value is JSON null.
                            if (displayValue.equals(display)) {
                                if (isLocaldata) {
                                    jsonObject.put(id, mappedObject.toString());
                                } else {
                                    jsonObject.put(id, display);
                                }
                            } else {
                                jsonObject.remove(id);
                                jsonObject.put(id, JSONObject.NULL);
                            }
                        }
                    } else {
                        // Without a mapping, a chosen suggestion is used if there is one;
                        // otherwise the trimmed free text is stored.
                        if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel() != null) {
                            if (isLocaldata) {
                                JSONObject localJSONObject = new JSONObject();
                                localJSONObject.put("select", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                                localJSONObject.put("title", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getTitle());
                                if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSubtitle() != null)
                                    localJSONObject.put("subtitle", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSubtitle());
                                if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getImgurl() != null)
                                    localJSONObject.put("imgurl", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getImgurl());

                                jsonObject.put(id, localJSONObject.toString());
                            } else {
                                jsonObject.put(id, ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                            }
                        } else {
                            String returnVal = ((CustomAutoCompleteTextView) view).getText().toString().trim();
                            jsonObject.put(id, returnVal);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (view instanceof DateTimePicker) {

                jsonObject.put(id, Utils.convertDateTimeUTC(((DateTimePicker) view).getText().toString(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));

            } else if (view instanceof EditText) {

                // 129 is InputType TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD
                // (128). Such fields are stored only as their SHA-512 hash and are not trimmed
                // first, so leading or trailing spaces change the hash.
                if (((EditText) view).getInputType() == 129) {
                    String sha512String = CryptUtils.encryptSHA512(((EditText) view).getText().toString());
                    jsonObject.put(id, sha512String);
                } else {
                    String value = ((EditText) view).getText().toString().trim();

                    if (isLocaldata) {
                        jsonObject.put(id, value);
                    } else {
                        // Numeric typing applies only on submit and only when the widget has a
                        // NUMBERTYPE property; local saves keep the text as typed after trimming.
                        InputWidgetDataModel.WidgetProperties prop = widgetPropertiesMap.get("NUMBERTYPE");
                        if (prop != null) {

                            if (Utils.checkIsNumber(value)) {
                                // A result of -1 from checkIsInteger is taken to mean "not an
                                // integer", so the order is int, then double, then the raw trimmed
                                // string.
                                int intValue = Utils.checkIsInteger(value);
                                if (intValue != -1) {
                                    jsonObject.put(id, intValue);
                                } else {
                                    double doubleVal = Utils.checkIsDouble(value);
                                    if (doubleVal != -1) {
                                        jsonObject.put(id, doubleVal);
                                    } else {
                                        jsonObject.put(id, value);
                                    }
                                }
                            } else {
                                jsonObject.put(id, value);
                            }
                        } else {
                            jsonObject.put(id, value);
                        }
                    }
                }
            } else if (view instanceof CheckBox) {
                // Checkbox and rating values are stored as strings, for example "true" and "3.5",
                // not as JSON booleans or numbers.
                jsonObject.put(id, Boolean.toString(((CheckBox) view).isChecked()));

            } else if (view instanceof RatingBar) {
                jsonObject.put(id, Float.toString(((RatingBar) view).getRating()));

            } else if (view instanceof DatePicker) {
                DatePicker picker = (DatePicker) view;
                // getMonth is zero-based, so 1 is added. Day 7 with month index 2 gives "07-03-"
                // followed by the year, in dd-MM-yyyy order.
                String inputDate = (picker.getDayOfMonth() < 10 ? "0" + Integer.toString(picker.getDayOfMonth()) : Integer.toString(picker.getDayOfMonth()))
                        + "-"
                        + ((picker.getMonth() + 1) < 10 ? "0" + Integer.toString(picker.getMonth() + 1) : Integer.toString(picker.getMonth() + 1))
                        + "-"
                        + (Integer.toString(picker.getYear()));
                jsonObject.put(id, inputDate);

            } else if (view instanceof RadioGroup) {
                int radioButtonID = ((RadioGroup) view).getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) ((RadioGroup) view).findViewById(radioButtonID);
                CharSequence selectedAnswer = radioButton.getText();
                jsonObject.put(id, selectedAnswer);
            } else if (view instanceof SuperSpinner) {

                if (((SuperSpinner) view).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) view).getSelectedItem()).getReturn_obj() != null) {
                    String returnVal = ((SuperSpinnerModel) ((SuperSpinner) view).getSelectedItem()).getReturn_obj();
                    // The return object is typed as a number, then as a boolean, then left as a
                    // string. Boolean text is matched ignoring case after trimming, so " True "
                    // stores true.
                    if (Utils.checkIsNumber(returnVal)) {
                        int intValue = Utils.checkIsInteger(returnVal);
                        if (intValue != -1) {
                            jsonObject.put(id, intValue);
                        } else {
                            double doubleVal = Utils.checkIsDouble(returnVal);
                            if (doubleVal != -1) {
                                jsonObject.put(id, doubleVal);
                            } else {
                                jsonObject.put(id, returnVal);
                            }
                        }
                    } else {
                        if (Utils.checkIsBoolean(returnVal)) {

                            if (returnVal != null && returnVal.trim().equalsIgnoreCase("true")) {
                                jsonObject.put(id, true);
                            } else {
                                jsonObject.put(id, false);
                            }
                        } else {
                            jsonObject.put(id, returnVal);
                        }
                    }
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof Spinner) {
                jsonObject.put(id, ((Spinner) view).getSelectedItem().toString());
            } else if (view instanceof TimePicker) {
                TimePicker picker = (TimePicker) view;
                // Hour and minute are zero-padded and seconds are always "00"; 9:05 gives
                // "09:05:00".
                String time = (picker.getCurrentHour() < 10 ? "0" + Integer.toString(picker.getCurrentHour()) : Integer.toString(picker.getCurrentHour()))
                        + ":"
                        + (picker.getCurrentMinute() < 10 ? "0" + Integer.toString(picker.getCurrentMinute()) : Integer.toString(picker.getCurrentMinute()))
                        + ":"
                        + "00";
                jsonObject.put(id, time);
            } else if (view instanceof AssetPickerView) {
                jsonObject.put(id, ((AssetPickerView) view).getCurrentSelectedImageName());
            } else if (view instanceof CustomProgressSlider) {
                jsonObject.put(id, ((CustomProgressSlider) view).getValue());
            } else if (view instanceof TextView && view.getClass() == TextView.class) {
                if (id != null) {
                    jsonObject.put(id, ((TextView) view).getText().toString());
                }

            }
        } catch (Exception ex) {
            Log.i("JSONEXCEPTION", ex.toString());
        }
    }

    /**
     * Returns false at the first invalid widget. HashMap order is unspecified, so which widget
     * fails first is not fixed.
     */
    @SuppressWarnings("unchecked")
    public boolean isInputValid() {

        boolean isInputValid = true;

        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View view = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();

            if (view instanceof DynamicTableInputWidget) {

                List<DynamicTableInputWidget.TableRowsWidgetsAndOperation> rowsViews = ((DynamicTableInputWidget) view).getTableRowsWidgetsAndOperationArrLst();

                for (DynamicTableInputWidget.TableRowsWidgetsAndOperation entry1 : rowsViews) {
                    // deleted rows are not validated
                    if (entry1.getOperationType().equals("DELETE")) {
                        continue;
                    }
                    // Row views and row properties are parallel lists, with the view at index i
                    // described by the properties at index i.
                    for (int i = 0; i < entry1.getRowViews().size(); i++) {
                        isInputValid = isWidgetValid((View) entry1.getRowViews().get(i),
                                (Map<String, InputWidgetDataModel.WidgetProperties>) entry1.getRowWidgetProperties().get(i));
                        if (!isInputValid)
                            return isInputValid;
                    }
                }
            } else {
                isInputValid = isWidgetValid(view, widgetPropertiesMap);
            }

            if (!isInputValid)
                return isInputValid;

        }

        return isInputValid;
    }

}
