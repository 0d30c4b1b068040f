/*
 * Opens the current user's details-form submission for editing, optionally creating a sign-up
 * submission first. When the model's self sign-up check is on, start searches the sign-up form for
 * an entry matching the user's tag. With exactly one match it moves on to the details search.
 * Otherwise it fetches the sign-up form's inputs, fills each one (phone, user id, or default),
 * posts them, and continues to the details search only when that post succeeds. The details search
 * needs exactly one match, and then hands MainActivity a redirect to that submission's edit URL
 * with a context asking for the user details form. Each step is chained from the previous call's
 * success callback, and the userID field is set before every search.
 */
package me.twig.twigme.helpers;

import com.google.gson.Gson;

import me.twig.form.models.FormModel;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.GetUserDetailsFromUserModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.TwigMeChecker;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserDetailsHelper {
    /**
     * Tag taken from the stored user id; set in start and again in searchInUseDetails, and read by
     * setValue when filling the sign-up post.
     */
    private String userID;
    private MainActivity mainActivity;
    /**
     * Supplies the form ids, the field labels to search on, the labels to auto-fill and the self
     * sign-up flag.
     */
    private GetUserDetailsFromUserModel getUserDetailsFromUserModel;

    public GetUserDetailsHelper(MainActivity mainActivity, GetUserDetailsFromUserModel getUserDetailsFromUserModel) {
        this.mainActivity = mainActivity;
        this.getUserDetailsFromUserModel = getUserDetailsFromUserModel;
    }

    public void start() {
        // With the check off, the sign-up form is skipped entirely and the flow goes straight to
        // the details search.
        if (getUserDetailsFromUserModel.isSelfSignUpCheck()) {
            String url = getSearchURL("signup_form");
            String userID = Utils.getUserID(mainActivity);
            // When no user id is stored, the field keeps its earlier value, which is null on a
            // fresh helper, so the check below then shows the invalid-value toast.
            if (userID != null)
                this.userID = TwigMeChecker.getTwigMeTagFromTwigMeUrl(userID);
            if (url != null && this.userID != null) {
                try {
                    mainActivity.showScanProgress(true);
                    TwigmeAPI.fetch(mainActivity, url, "POST", getSearchPayload(this.userID, "signup_form"), false, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult callResult) {
                            mainActivity.showScanProgress(false);
                            ApiResponseSource apiResponse = new Gson().fromJson(callResult.getResponseText(), ApiResponseSource.class);
                            // Exactly one sign-up submission for this tag leads straight to the
                            // details search; none or several lead to creating a new sign-up
                            // entry.
                            if (apiResponse != null && apiResponse.data != null && apiResponse.data.searchResult != null && apiResponse.data.searchResult.size() == 1) {
                                searchInUseDetails();
                            } else {
                                getSignUpFormInteraction();
                            }

                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult callResult) {
                            mainActivity.showScanProgress(false);
                            Utils.showToast(mainActivity, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mainActivity, null);
                }
            } else {
                Utils.showToast(mainActivity, mainActivity.getString(R.string.msg_invalid_value));
            }
        } else {
            searchInUseDetails();
        }
    }

    /**
     * Only "signup_form" and "user_details_form" fill the form placeholder; any other type returns
     * the URL with "###FORM_ID###" still in it.
     */
    private String getSearchURL(String formType) {
        String url = TwigmeAPI.MASTER_FORM_SUBMISSIONS_SEARCH_URL;
        url = url.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
        if (formType.equals("signup_form")) {
            url = url.replace("###FORM_ID###", getUserDetailsFromUserModel.getSearchSelfSignUpForm());
        } else if (formType.equals("user_details_form")) {
            url = url.replace("###FORM_ID###", getUserDetailsFromUserModel.getSearchUserDetailsForm());
        }
        return url;
    }

    /**
     * Same body shape as the sign-up and details searches use, with the search field label chosen
     * by form type; for any other type the filter has no "FieldLabel" key, and a build error
     * returns null.
     */
    private String getSearchPayload(String userID, String formType) {
        String payload = null;
        try {
            JSONObject payload_object = new JSONObject();
            JSONArray search_filter = new JSONArray();
            JSONObject searchFilter = new JSONObject();
            if (formType.equals("signup_form")) {
                searchFilter.put("FieldLabel", getUserDetailsFromUserModel.getSearchSelfSignUpFormOnField());
            } else if (formType.equals("user_details_form")) {
                searchFilter.put("FieldLabel", getUserDetailsFromUserModel.getSearchUserDetailsFormOnField());
            }
            searchFilter.put("Value", userID);
            search_filter.put(searchFilter);
            payload_object.put("search_filter", search_filter);
            payload_object.put("exact_match", true);
            payload_object.put("show_cards", true);
            payload = payload_object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return payload;
    }

    /**
     * Fetches the sign-up form's interaction description and expects exactly one on-demand action,
     * whose inputs are then filled and posted.
     */
    private void getSignUpFormInteraction() {
        String url = TwigmeAPI.MASTER_FORM_INTERACTION_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", getUserDetailsFromUserModel.getSearchSelfSignUpForm());
        mainActivity.showScanProgress(true);
        TwigmeAPI.fetch(mainActivity, url, "GET", null, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                mainActivity.showScanProgress(false);
                ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(callResult.getResponseText(), ApiResponseCardListSource.class);
                if (apiResponseCardListSource != null && apiResponseCardListSource.data != null
                        && apiResponseCardListSource.data.onDemandActions != null && apiResponseCardListSource.data.onDemandActions.size() == 1) {
                    InputWidgetDataSource dataSource = apiResponseCardListSource.data.onDemandActions.get(0);
                    makeEntryInSignUpTable(dataSource);
                } else {
                    Utils.showToast(mainActivity, mainActivity.getString(R.string.invalidResponse));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                mainActivity.showScanProgress(false);
                // Concatenating with "" turns a null failure message into the text "null" rather
                // than passing null.
                Utils.showToast(mainActivity, callResult.getFailureMessage() + "");
            }
        });
    }

    /**
     * Builds one JSON key per input via setValue and posts it to the action's own URL and method,
     * with toasts turned off on the local helper.
     */
    private void makeEntryInSignUpTable(InputWidgetDataSource inputDataSource) {
        try {
            Log.e("TwigMe", "Sending data to server");
            JSONObject postData = new JSONObject();
            Utils.getDateTimeAsString(false, "yyyy-MM-dd HH:mm:ss");
            // Each input writes into the same postData object, so two inputs with the same id
            // leave only the later value.
            for (InputWidgetDataModel inputWidgetDataModel : inputDataSource.inputs) {
                setValue(inputWidgetDataModel, postData);
            }
            Log.e("TwigMe", "Data made = " + postData.toString());
            APILocalHelper apiLocalHelper = new APILocalHelper();
            apiLocalHelper.setShowToastMessage(false);
            TwigmeAPI.fetch(mainActivity, -1L, inputDataSource.getActionUrl(), inputDataSource.getMethod(), postData.toString(), true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult callResult) {
                    searchInUseDetails();
                }

                // A failed sign-up post is only logged; the details search is not started, so the
                // flow ends here.
                @Override
                public void failure(TwigmeAPI.CallResult callResult) {
                    Log.e("TwigMe", callResult.getFailureMessage() + "");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the input's "id" property as the JSON key and skips inputs without one. The "label"
     * property picks the value: the configured user-name label gets the stored phone, the
     * configured system-id label gets userID, and anything else gets its "default" property.
     */
    private void setValue(InputWidgetDataModel inputWidgetDataModel, JSONObject inputWidgetJson) {
        try {
            String propertyName = getPropertyOfWidget(inputWidgetDataModel.getProperties(), "id");
            if (propertyName != null) {
                boolean isDone = false;
                String label = getPropertyOfWidget(inputWidgetDataModel.getProperties(), "label");
                if (label != null) {
                    if (getUserDetailsFromUserModel.getSelfSignUpAddUserName() != null && label.equals(getUserDetailsFromUserModel.getSelfSignUpAddUserName())) {
                        inputWidgetJson.put(propertyName, Utils.getUserPhone(mainActivity));
                        isDone = true;
                    } else if (getUserDetailsFromUserModel.getSelfSignUpAddUserSystemID() != null && label.equals(getUserDetailsFromUserModel.getSelfSignUpAddUserSystemID())) {
                        inputWidgetJson.put(propertyName, userID);
                        isDone = true;
                    }
                }
                if (!isDone) {
                    String defaultValue = getPropertyOfWidget(inputWidgetDataModel.getProperties(), "default");
                    // For EditText inputs a numeric default is sent as a number: as the int from
                    // checkIsInteger unless that returns -1, then as the double from checkIsDouble
                    // unless that returns -1, and otherwise as the original string.
                    if (inputWidgetDataModel.getWidget().equals("android.widget.EditText")) {
                        if (defaultValue == null) {
                            // An EditText without a default is sent as an empty string so its key
                            // is still present.
                            inputWidgetJson.put(propertyName, "");
                        } else {
                            if (Utils.checkIsNumber(defaultValue)) {
                                int intValue = Utils.checkIsInteger(defaultValue);
                                if (intValue != -1) {
                                    inputWidgetJson.put(propertyName, intValue);
                                } else {
                                    double doubleValue = Utils.checkIsDouble(defaultValue);
                                    if (doubleValue != -1) {
                                        inputWidgetJson.put(propertyName, doubleValue);
                                    } else {
                                        inputWidgetJson.put(propertyName, defaultValue);
                                    }
                                }
                            } else {
                                inputWidgetJson.put(propertyName, defaultValue);
                            }
                        }
                    } else {
                        // Non-EditText inputs send the default unchanged; with org.json, putting a
                        // null value removes the key, so an input with no default is left out.
                        inputWidgetJson.put(propertyName, defaultValue);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches property names case-insensitively and returns the value of the first match; e.g. a
     * property named "Label" answers the key "label". Returns null when no property matches.
     */
    public String getPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetProperties, String key) {
        for (InputWidgetDataModel.WidgetProperties widgetProperty : widgetProperties) {
            String property = widgetProperty.getName().toUpperCase();
            if (property != null && property.equalsIgnoreCase(key)) {
                return widgetProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Searches the user details form for the user's tag; exactly one match opens it for editing,
     * while zero or several matches and failures only hide the progress indicator, with no
     * message.
     */
    private void searchInUseDetails() {
        String url = getSearchURL("user_details_form");
        String userID = Utils.getUserID(mainActivity);
        if (userID != null)
            this.userID = TwigMeChecker.getTwigMeTagFromTwigMeUrl(userID);
        if (url != null && this.userID != null) {
            try {
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, url, "POST", getSearchPayload(this.userID, "user_details_form"), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult callResult) {
                        mainActivity.showScanProgress(false);
                        ApiResponseSource apiResponse = new Gson().fromJson(callResult.getResponseText(), ApiResponseSource.class);
                        if (apiResponse != null && apiResponse.data != null && apiResponse.data.searchResult != null && apiResponse.data.searchResult.size() == 1) {
                            getSubmissionIdFromSearchResult(apiResponse.data.searchResult.get(0));
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult callResult) {
                        mainActivity.showScanProgress(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(mainActivity, null);
            }
        } else {
            Utils.showToast(mainActivity, mainActivity.getString(R.string.msg_invalid_value));
        }
    }


    /**
     * Does nothing when the card content is blank or the parsed form has no submission id.
     */
    private void getSubmissionIdFromSearchResult(CardModel cardModel) {
        if (cardModel != null && cardModel.getContent() != null && cardModel.getContent().trim().length() > 0) {
            FormModel formModel = new Gson().fromJson(cardModel.getContent(), FormModel.class);
            if (formModel != null && formModel.getFormSubmissionID() != null) {
                try {
                    // The submission id, not a form id, fills the "###FORM_ID###" slot of the edit
                    // URL.
                    String url = TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", formModel.getFormSubmissionID());
                    JSONObject postJsonStr = new JSONObject();
                    postJsonStr.put("url", url);
                    postJsonStr.put("method", "GET");
                    // Passed as a JSON redirect of the form {"url":..., "method":"GET",
                    // "do_not_store_in_history":true} to MainActivity.fetchRedirectData.
                    postJsonStr.put("do_not_store_in_history", true);
                    APIContext context = new APIContext();
                    // The context carries the flag telling the redirect handling to show the user
                    // details form.
                    context.setShowUserDetailsForm(true);
                    mainActivity.fetchRedirectData(false, false, postJsonStr.toString(), context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mainActivity, null);
                }
            }
        }
    }
}
