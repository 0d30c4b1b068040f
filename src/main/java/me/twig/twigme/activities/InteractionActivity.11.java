package me.twig.twigme.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;
    /**
     * Map of views and their corresponding properties
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    final JSONObject jsonObject = new JSONObject();

    private boolean offlineMode;

    /**
     * Show confirmation popup
     */
    private void showReqestReceivedPopUp() {
        // The dialog cannot be dismissed by back or an outside touch. OK is the only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.requestReceived));
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes the activity once the user has acknowledged the request.
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the nested object for a dotted "position" path. Only the first two segments are read
     * at each level, and the text after the first dot goes to the recursive call. For
     * "address.city", the view's value is written into parent's "city" child, which is created if
     * absent, and returned under "city" in the object stored at parent's "address", or in a new
     * object. Returns null if a JSONException occurs.
     */
    public JSONObject getPositionJsonObject(String value, JSONObject parent, View view, Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap, boolean isFromDataTable) {
        try {
            if (value.contains(".")) {
                String[] splitValue = value.split("\\.");
                JSONObject childObject;
                if(parent.has(splitValue[1])) {
                    childObject = parent.getJSONObject(splitValue[1]);
                } else {
                    childObject = new JSONObject();
                }
                JSONObject retObj = getPositionJsonObject(value.substring(value.indexOf(".") + 1), childObject, view, stringWidgetPropertiesMap, isFromDataTable);
                JSONObject jsonObject;
                if(parent.has(splitValue[0])) {
                    jsonObject = parent.getJSONObject(splitValue[0]);
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(splitValue[1], retObj);
                return jsonObject;
            } else {
                // Only reached for a segment without a dot, where the value is finally written.
                if(parent == null) {
                    parent = new JSONObject();
                }
                setValue(view, stringWidgetPropertiesMap, parent, isFromDataTable);
                return parent;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get all the input values in json format.
     */
    private JSONObject getAllInputValues(boolean isFromDataTable) {
        // jsonObject is a field, so keys from earlier calls stay and only the same keys are
        // overwritten.
        try {
            // Current local time is formatted, then converted to UTC with the same pattern for
            // input and output.
            jsonObject.put("submitDateFromApp", Utils.convertDateTimeUTC(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                    new Date()), "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss"));

            // "saveOffline" is only ever set to true here. It is not written when offline mode is
            // off.
            if (offlineMode) {
                jsonObject.put("saveOffline", true);
            }

            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                View keyView = entry.getKey();
                Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap = entry.getValue();
                // For INTERACTION_TO_INTERACTION submits, autocomplete views write at the top
                // level and their "position" is ignored.
                if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && keyView instanceof CustomAutoCompleteTextView) {
                    setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                } else {
                    getInputValuesForView(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getInputValuesForView(View keyView, Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap, JSONObject jsonObject, boolean isFromDataTable) {
        try {
            InputWidgetDataModel.WidgetProperties widgetPropertiesModel = stringWidgetPropertiesMap.get("position");
            if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && keyView instanceof CustomAutoCompleteTextView) {
                setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
            } else {
                if (widgetPropertiesModel != null && widgetPropertiesModel.getValue() != null) {
                    String value = widgetPropertiesModel.getValue();
                    if (value.contains(".")) {
                        String firstPart = value.substring(0, value.indexOf("."));
                        JSONObject parentJsonObject;
                        if (jsonObject.has(firstPart)) {
                            parentJsonObject = jsonObject.getJSONObject(firstPart);
                        } else {
                            parentJsonObject = new JSONObject();
                        }

                        JSONObject parentObject = getPositionJsonObject(value, parentJsonObject, keyView, stringWidgetPropertiesMap, isFromDataTable);

                        // Copies the keys already stored under firstPart into the rebuilt object,
                        // so values written earlier by other views with the same prefix are kept.
                        Iterator<String> keys = parentJsonObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                parentObject.put(key, parentJsonObject.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        jsonObject.put(firstPart, parentObject);
                    } else {
                        // Without a dot the value goes into an object stored under the position
                        // key itself. An existing object is reused, so several views with the same
                        // position share it.
                        JSONObject parentJsonObject = null;
                        if (jsonObject.has(value)) {
                            parentJsonObject = jsonObject.getJSONObject(value);
                        }

                        if (parentJsonObject == null) {
                            parentJsonObject = new JSONObject();
                        }

                        setValue(keyView, stringWidgetPropertiesMap, parentJsonObject, isFromDataTable);
                        jsonObject.put(value, parentJsonObject);
                    }
                } else {
                    // Views with no "position" property write straight into the top-level object.
                    setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and whatever was filled in up to that point is returned.
            Log.i("JSONEXCEPTION", e.toString());
        }
        return jsonObject;
    }

    /**
     * Builds a fresh object from only the views whose "id" matches one of inputIds. Ids are the
     * outer loop, so a repeated id processes its views again. Nested paths always pass false for
     * isFromDataTable.
     */
    public JSONObject getSelectedInputValues(String[] inputIds, boolean isFromDataTable) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            for (String inputId : inputIds) {
                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                    View keyView = entry.getKey();
                    Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap = entry.getValue();
                    // Views without an "id" property are never selected.
                    if (stringWidgetPropertiesMap.get("id") != null && stringWidgetPropertiesMap.get("id").getValue().equals(inputId)) {
                        InputWidgetDataModel.WidgetProperties widgetPropertiesModel = stringWidgetPropertiesMap.get("position");

                        if (widgetPropertiesModel != null && widgetPropertiesModel.getValue() != null) {
                            String value = widgetPropertiesModel.getValue();
                            if (value.contains(".")) {
                                String firstPart = value.substring(0, value.indexOf("."));
                                JSONObject parentJsonObject;
                                if (jsonObject.has(firstPart)) {
                                    parentJsonObject = jsonObject.getJSONObject(firstPart);
                                } else {
                                    parentJsonObject = new JSONObject();
                                }

                                JSONObject parentObject = getPositionJsonObject(value, parentJsonObject, keyView, stringWidgetPropertiesMap, false);

                                Iterator<String> keys = parentJsonObject.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    try {
                                        parentObject.put(key, parentJsonObject.get(key));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                jsonObject.put(firstPart, parentObject);
                            } else {
                                JSONObject parentJsonObject = null;
                                if (jsonObject.has(value)) {
                                    parentJsonObject = jsonObject.getJSONObject(value);
                                }

                                if (parentJsonObject == null) {
                                    parentJsonObject = new JSONObject();
                                }

                                // Outside a data table, a ContactsCompletionView adds the
                                // getSelect value of each selected token to the shared array. The
                                // position key still receives an object, which may be empty.
                                if (isFromDataTable) {
                                    setValue(keyView, stringWidgetPropertiesMap, parentJsonObject, false);
                                } else {
                                    if (keyView instanceof ContactsCompletionView) {
                                        String tokenizedItems = ((ContactsCompletionView) keyView).getText().toString().trim();
                                        List<SearchSuggestionModel> list = ((ContactsCompletionView) keyView).getObjects();
                                        try {
                                            for (SearchSuggestionModel searchSuggestionModel : list) {
                                                jsonArray.put(searchSuggestionModel.getSelect());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                jsonObject.put(value, parentJsonObject);
                            }
                        } else {
                            // With no position, only data-table calls write the view's value into
                            // the top level.
                            if (isFromDataTable) {
                                setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                            } else {
                                if (keyView instanceof ContactsCompletionView) {
                                    String tokenizedItems = ((ContactsCompletionView) keyView).getText().toString().trim();
                                    List<SearchSuggestionModel> list = ((ContactsCompletionView) keyView).getObjects();
                                    try {
                                        for (SearchSuggestionModel searchSuggestionModel : list) {
                                            jsonArray.put(searchSuggestionModel.getSelect());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("JSONEXCEPTION", e.toString());
        }
        // Any "arrayOfValues" written by a view is dropped. The key is present only when at least
        // one token was collected.
        if (jsonObject.has("arrayOfValues")) {
            jsonObject.remove("arrayOfValues");
        }
        if (jsonArray.length() > 0) {
            try {
                jsonObject.put("arrayOfValues", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
