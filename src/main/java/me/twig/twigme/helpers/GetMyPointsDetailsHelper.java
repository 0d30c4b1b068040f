/*
 * Looks up the signed-in user's loyalty record and shows its point total in an alert. start builds
 * a search URL for one fixed form, takes the user's tag from the stored user ID and posts an
 * exact-match search on the "System ID" field. The reply is parsed into an ApiResponseSource. Only
 * when exactly one card comes back is its content parsed as a FormModel, and the "Total Points"
 * value under the first element group is passed to showMyPointsInPopup. A progress indicator is
 * shown for the request and hidden in both callbacks.
 */
package me.twig.twigme.helpers;

import com.google.gson.Gson;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
import me.twig.form.utils.MessageUtil;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.TwigMeChecker;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyPointsDetailsHelper {

    private MainActivity mainActivity;
    private String userID;

    public GetMyPointsDetailsHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void start() {
        // The business and form placeholders in the URL template are replaced; the form number is
        // fixed in code.
        String loyaltyPointsSystemFormSearchURL = TwigmeAPI.MASTER_FORM_SUBMISSIONS_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", "15");
        String userIdWithTag = Utils.getUserID(mainActivity);
        // Without a stored user ID, userID keeps whatever value it had before, which is null on
        // first use; in that case start only shows the invalid-value toast.
        if (userIdWithTag != null) {
            userID = TwigMeChecker.getTwigMeTagFromTwigMeUrl(userIdWithTag);
        }

        if (loyaltyPointsSystemFormSearchURL != null && userID != null) {
            try {
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, loyaltyPointsSystemFormSearchURL, "POST", getSearchPayload(userID), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult callResult) {
                        // Hide Progress
                        mainActivity.showScanProgress(false);

                        Gson gson = new Gson();
                        ApiResponseSource apiResponseSource = gson.fromJson(callResult.getResponseText(), ApiResponseSource.class);

                        // Zero matches and several matches are both treated as failure, so more
                        // than one record for the same ID gives the toast rather than picking one.
                        if (apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.searchResult != null && apiResponseSource.data.searchResult.size() == 1) {
                            CardModel card = apiResponseSource.data.searchResult.get(0);

                            if (card != null && card.getContent() != null && card.getContent().trim().length() > 0) {
                                FormModel formModel = gson.fromJson(card.getContent(), FormModel.class);

                                if (formModel != null && formModel.getElements() != null && formModel.getElements().length > 0) {
                                    // Only the children of the first top-level element are
                                    // searched.
                                    String pointsFromSearchedSubmission = getFieldValueFromSearchedSubmission(formModel.getElements()[0].getElements());
                                    showMyPointsInPopup(pointsFromSearchedSubmission);
                                }
                            } else {
                                Utils.showToast(mainActivity, null);
                            }
                        } else {
                            Utils.showToast(mainActivity, null);
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult callResult) {
                        // Hide Progress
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
    }

    /**
     * Returns the value of the first element whose label is exactly "Total Points"
     * (case-sensitive), or null when none matches; the popup shows null as 0 points.
     */
    private String getFieldValueFromSearchedSubmission(ElementModel[] elementModels) {
        for (ElementModel elementModel : elementModels) {
            if (elementModel.getFieldLabel().equals("Total Points")) {
                return elementModel.getValue();
            }
        }

        return null;
    }

    /**
     * Builds {"search_filter":[{"FieldLabel":"System
     * ID","Value":id}],"exact_match":true,"show_cards":true}, or returns null if building the JSON
     * throws.
     */
    private String getSearchPayload(String customerId) {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray fieldFilterArray = new JSONArray();
            JSONObject fieldFilterObject = new JSONObject();
            fieldFilterObject.put("FieldLabel", "System ID");
            fieldFilterObject.put("Value", customerId);

            fieldFilterArray.put(fieldFilterObject);
            jsonObject.put("search_filter", fieldFilterArray);
            jsonObject.put("exact_match", true);
            jsonObject.put("show_cards", true);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or blank input gives "You have 0 points". Otherwise the original string is shown, not
     * the parsed number, so "1.0" parses to 1 and reads "You have 1.0 point", while "5.0" reads
     * "You have 5.0 points".
     */
    private void showMyPointsInPopup(String pointStrVal) {
        String message;

        if (pointStrVal != null && pointStrVal.trim().length() > 0) {
            // The value may have a decimal part, such as "12.5". The number only picks the
            // wording: "5" gives "You have 5 points" and "1" gives "You have 1 point".
            double points = Double.parseDouble(pointStrVal.trim());
            message = "You have ".concat(pointStrVal).concat(points == 1 ? " point" : " points");
        } else {
            message = "You have 0 points";
        }

        MessageUtil.showAlertMessage("My Points", message, mainActivity);
    }
}
