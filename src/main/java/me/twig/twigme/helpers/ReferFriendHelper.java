/*
 * Looks up the current user's own submission on a server form search and shares its "Referral ID"
 * value through the system share sheet. start derives the user tag from the stored user ID, fills
 * the URL placeholders, and posts the body built by getSearchPayload. On success it parses the
 * response with Gson and hands exactly one result card to getReferFriend. getReferFriend parses
 * the card content into a FormModel and looks the field up with
 * getFieldValueFromSearchedSubmission. It then either opens the share chooser or sends the user to
 * the user details screen.
 */
package me.twig.twigme.helpers;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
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

public class ReferFriendHelper {

    private MainActivity mainActivity;
    /**
     * Starts empty and changes only when a stored user ID exists; a null or empty value makes
     * start show the invalid-value toast without calling the server.
     */
    String userID = "";

    public ReferFriendHelper(MainActivity mainActivity) {this.mainActivity = mainActivity;}

    public void start() {
        // Both placeholders in the search URL template are replaced; the form ID is a fixed value
        // here.
        String apiURL = TwigmeAPI.MASTER_FORM_SUBMISSIONS_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID)
                .replace("###FORM_ID###", "15");

        String userTag = Utils.getUserID(mainActivity);
        if (userTag != null) {
            // The stored user ID is passed through TwigMeChecker to extract the tag that the
            // search matches on.
            this.userID = TwigMeChecker.getTwigMeTagFromTwigMeUrl(userTag);
        }
        if (apiURL != null && this.userID != null && !this.userID.isEmpty()) {
            try {
                // The progress indicator is turned on before the asynchronous request, and both
                // callbacks below turn it off again.
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, apiURL,
                        "POST",
                        getSearchPayload(this.userID), false,
                        new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult callResult) {
                                mainActivity.showScanProgress(false);
                                ApiResponseSource apiResponseSource = null;
                                try {
                                    // A parse failure leaves apiResponseSource null, so the check
                                    // below falls through to the invalid-data toast.
                                    apiResponseSource = new Gson()
                                            .fromJson(callResult.getResponseText(), ApiResponseSource.class);
                                } catch (JsonParseException ex) {
                                    ex.printStackTrace();
                                }
                                // Zero results and more than one result are both treated as
                                // invalid data, so an ambiguous search never shares someone else's
                                // value.
                                if (apiResponseSource != null && apiResponseSource.data != null &&
                                        apiResponseSource.data.searchResult != null &&
                                        apiResponseSource.data.searchResult.size() == 1) {
                                    // Exactly one submission matched the user's tag
                                    getReferFriend(apiResponseSource.data.searchResult.get(0));
                                } else {
                                    Utils.showToast(mainActivity, mainActivity.getString(R.string.invalidData));
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult callResult) {
                                mainActivity.showScanProgress(false);
                                // The toast receives a null message, so the text shown is left to
                                // Utils.showToast.
                                Utils.showToast(mainActivity, null);
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.showToast(mainActivity, null);
            }
        } else {
            Utils.showToast(mainActivity, mainActivity.getString(R.string.msg_invalid_value));
        }
    }

    /**
     * @return Request payload for calling master tag service
     */
    private String getSearchPayload(String userTagId /*Unique TAG of input value*/) {
        // Builds a body such as {"search_filter":[{"FieldLabel":"System
        // ID","Value":"abc"}],"exact_match":true,"show_cards":true} for the tag "abc". Any JSON
        // error is printed, and null is returned.
        try {
            JSONObject rootObject = new JSONObject();
            // search objects
            JSONArray searchFilterArray = new JSONArray();
            JSONObject searchOne = new JSONObject();
            searchOne.put("FieldLabel", "System ID");// field label always.
            searchOne.put("Value", userTagId);
            searchFilterArray.put(searchOne);
            rootObject.put("search_filter", searchFilterArray);
            rootObject.put("exact_match", true);
            rootObject.put("show_cards", true);
            return rootObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when the card has blank content or the parsed form has no elements; only a
     * found but empty referral value reaches the fallback branch.
     */
    private void getReferFriend(CardModel mCard) {
        if (mCard != null && mCard.getContent() != null && mCard.getContent().trim().length() > 0) {
            FormModel mFormModel = new Gson().fromJson(mCard.getContent(), FormModel.class);
            if (mFormModel != null && mFormModel.getElements() != null
                    && mFormModel.getElements().length > 0) {
                // Only the nested elements of the first top-level element are searched, matched by
                // the label "Referral ID".
                String userReferFriendValue = getFieldValueFromSearchedSubmission(
                        mFormModel.getElements()[0].getElements(), "Referral ID");
                if (userReferFriendValue != null && userReferFriendValue.trim().length() > 0) {
                    shareTextUrl(userReferFriendValue);
                } else {
                    // Two toasts are queued before the user details screen opens, so the user sees
                    // why they were redirected.
                    Utils.showToast(mainActivity, mainActivity.getString(R.string.msg_invalid_referral_value));
                    Utils.showToast(mainActivity, mainActivity.getString(R.string.pleaseFilleUserDetails));
                    mainActivity.openUserDetailsScreen();
                }
            }
        }
    }

    /**
     * Linear scan that returns the value of the first element whose field label equals the given
     * string exactly; a null array or no match gives null.
     */
    private String getFieldValueFromSearchedSubmission(ElementModel[] elementsArray, String fieldDefaultValue) {
        if (elementsArray != null) {
            for (ElementModel mElement : elementsArray) {
                if (mElement.getFieldLabel().equals(fieldDefaultValue)) {
                    return mElement.getValue();
                }
            }
        }
        return null;
    }

    private void shareTextUrl(String refLink) {
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that accepts
        // text.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, refLink);
        // Launch sharing dialog for text
        mainActivity.startActivity(Intent.createChooser(share, "Share link"));
    }

}
