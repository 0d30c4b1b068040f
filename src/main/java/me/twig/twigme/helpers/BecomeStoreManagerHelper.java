/*
 * Checks whether the signed-in user already has a submission on a fixed master form and, if not,
 * opens that form. start derives a tag from the stored user ID and POSTs an exact-match search,
 * built by getSearchPayload, to the form-submissions search URL. The callback then either shows an
 * already-registered toast or asks MainActivity to GET the form interaction URL. The scan progress
 * indicator is shown before the request and hidden in both callbacks.
 */
package me.twig.twigme.helpers;

import com.google.gson.Gson;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.TwigMeChecker;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BecomeStoreManagerHelper {


    private MainActivity mainActivity;
    private String userID;

    public BecomeStoreManagerHelper(MainActivity activity) {
        mainActivity = activity;
    }

    public void start() {
        // Both URL templates fill the same business and form placeholders, so the search and the
        // opened form refer to the same form.
        String searchURL = TwigmeAPI.MASTER_FORM_SUBMISSIONS_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", "72");
        String currentUserID = Utils.getUserID(mainActivity);
        if (currentUserID != null) {
            userID = TwigMeChecker.getTwigMeTagFromTwigMeUrl(currentUserID);
        }
        // Without a user tag no request is made; only the invalid-value toast is shown.
        if (searchURL == null || userID == null) {
            Utils.showToast(mainActivity, mainActivity.getString(R.string.msg_invalid_value));
        } else {
            try {
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, searchURL, "POST", getSearchPayload(userID), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        mainActivity.showScanProgress(false);
                        ApiResponseSource response = new Gson().fromJson(result.getResponseText(), ApiResponseSource.class);
                        // Only exactly one result counts as already registered. Zero results, two
                        // or more, or a response without data.searchResult all lead to opening the
                        // form.
                        if (response != null && response.data != null && response.data.searchResult != null && response.data.searchResult.size() == 1) {
                            Utils.showToast(mainActivity, mainActivity.getString(R.string.alreadyStoreSuccessManager));
                        } else {
                            String interactionUrl = TwigmeAPI.MASTER_FORM_INTERACTION_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", "72");
                            mainActivity.executeAPI(interactionUrl, "GET", null, null, false, false, false, false, null);
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        // Hidden before the toast so the indicator does not stay visible after a
                        // failed call; the toast is given a null message.
                        mainActivity.showScanProgress(false);
                        Utils.showToast(mainActivity, null);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.showToast(mainActivity, null);
            }
        }
    }

    /**
     * Builds the search body with these keys; for a systemId of "abc" it is
     * {"search_filter":[{"FieldLabel":"System
     * ID","Value":"abc"}],"exact_match":true,"show_cards":true}. Returns null if building throws,
     * and that null is passed on as the request body.
     */
    private String getSearchPayload(String systemId) {
        try {
            JSONObject jsObj = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("FieldLabel", "System ID");
            object.put("Value", systemId);
            array.put(object);
            jsObj.put("search_filter", array);
            jsObj.put("exact_match", true);
            jsObj.put("show_cards", true);
            return jsObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


}
