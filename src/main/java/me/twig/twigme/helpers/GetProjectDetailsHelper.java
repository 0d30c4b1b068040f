/*
 * Looks up one form submission whose "wid" field exactly equals the given project id and shows it
 * as two cards in the cards list fragment. The upper card keeps only the "Order Status", "Lowest
 * Graucy Cost" (relabelled "Lowest Bid") and "OTP" fields. The lower card keeps only the "Order
 * Details" field. The response text is parsed once per card because filtering rewrites the parsed
 * FormModel and CardModel in place. The progress indicator is switched on before the request and
 * off again in both callbacks.
 */
package me.twig.twigme.helpers;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProjectDetailsHelper {
    /**
     * Value matched against the "wid" field of the submissions; when it is null, start shows the
     * invalid-value toast and sends no request.
     */
    private String projectId;
    private MainActivity mainActivity;
    private CardsListFragment cardsListFragment;

    public GetProjectDetailsHelper(MainActivity mainActivity, CardsListFragment cardsListFragment, String projectId) {
        this.mainActivity = mainActivity;
        this.projectId = projectId;
        this.cardsListFragment =cardsListFragment;
    }

    public void start() {
        // The business placeholder comes from the shared constant, while the form placeholder is
        // filled with the fixed "5" below.
        String url = TwigmeAPI.MASTER_FORM_SUBMISSIONS_SEARCH_URL;
        url = url.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
        url = url.replace("###FORM_ID###", "5");
        if (url != null && projectId != null) {
            try {
                // Shown before the fetch; success and failure each hide it again, but the catch
                // branch below does not.
                mainActivity.showScanProgress(true);
                TwigmeAPI.fetch(mainActivity, url, "POST", getSearchPayload(projectId), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult callResult) {
                        mainActivity.showScanProgress(false);
                        ApiResponseSource apiResponse = new Gson().fromJson(callResult.getResponseText(), ApiResponseSource.class);
                        // Only exactly one match is used; zero results or two or more results fall
                        // through to the error toast, and the lower card is then checked
                        // separately.
                        if (apiResponse != null && apiResponse.data != null && apiResponse.data.searchResult != null && apiResponse.data.searchResult.size() == 1) {
                            CardModel cardModel = apiResponse.data.searchResult.get(0);
                            // A card with blank content is still shown, just without any field
                            // filtering.
                            if (cardModel != null && cardModel.getContent() != null && cardModel.getContent().trim().length() > 0) {
                                FormModel formModel = new Gson().fromJson(cardModel.getContent(), FormModel.class);
                                if (formModel != null && formModel.getElements() != null && formModel.getElements().length > 0) {
                                    // Only the children of the first top-level element are
                                    // filtered; any further top-level elements stay as they were.
                                    ElementModel[] elementModels = getFieldValueFromSearchedSubmission(formModel.getElements()[0].getElements());
                                    formModel.getElements()[0].setElements(elementModels);
                                    // The card's content string is rewritten from the filtered
                                    // model, so the fragment receives only the kept fields.
                                    cardModel.setContent(new Gson().toJson(formModel));
                                }
                            }
                            cardsListFragment.showOrderDetailsCardUpper(cardModel);
                        } else {
                            Utils.showToast(mainActivity, null);
                        }
                        // Parsed a second time so the lower card starts from the full field list;
                        // reusing the first parse would find "Order Details" already removed by
                        // the upper filter.
                        ApiResponseSource apiResponseLower = new Gson().fromJson(callResult.getResponseText(), ApiResponseSource.class);
                        if (apiResponseLower != null && apiResponseLower.data != null && apiResponseLower.data.searchResult != null && apiResponseLower.data.searchResult.size() == 1) {
                            CardModel cardModel = apiResponseLower.data.searchResult.get(0);
                            if (cardModel != null && cardModel.getContent() != null && cardModel.getContent().trim().length() > 0) {
                                FormModel formModel = new Gson().fromJson(cardModel.getContent(), FormModel.class);
                                if (formModel != null && formModel.getElements() != null && formModel.getElements().length > 0) {
                                    ElementModel[] elementModels = getFieldValueFromSearchedSubmissionForOnlyLabel(formModel.getElements()[0].getElements(),"Order Details");
                                    formModel.getElements()[0].setElements(elementModels);
                                    cardModel.setContent(new Gson().toJson(formModel));
                                }
                            }
                            cardsListFragment.showOrderDetailsCardLower(cardModel);
                        } else {
                            Utils.showToast(mainActivity, null);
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
    }


    /**
     * Keeps, in their input order, only the elements whose label is one of three names; every
     * other label is dropped, so e.g. [OTP, Notes, Order Status] becomes [OTP, Order Status].
     */
    private ElementModel[] getFieldValueFromSearchedSubmission(ElementModel[] elementModels) {
        List<ElementModel> elementModelList = new ArrayList<ElementModel>();
        for (ElementModel elementModel : elementModels) {
            switch (elementModel.getFieldLabel()) {
                case "Order Status":
                    elementModelList.add(elementModel);
                    break;
                case "Lowest Graucy Cost":
                    // Renames the element object itself, so the new label is what gets serialised
                    // into the card content.
                    elementModel.setFieldLabel("Lowest Bid");
                    elementModelList.add(elementModel);
                    break;
                case "OTP":
                    elementModelList.add(elementModel);
                    break;
            }
        }
        return elementModelList.toArray(new ElementModel[elementModelList.size()]);
    }

    /**
     * Returns at most one element, because the loop stops at the first exact, case-sensitive label
     * match; e.g. [A, Order Details, Order Details] yields just the first "Order Details", and no
     * match yields an empty array.
     */
    private ElementModel[] getFieldValueFromSearchedSubmissionForOnlyLabel(ElementModel[] elementModels, String label) {
        List<ElementModel> elementModelList = new ArrayList<ElementModel>();
        for (ElementModel elementModel : elementModels) {
            if(elementModel.getFieldLabel().equals(label)){
                elementModelList.add(elementModel);
                break;
            }
        }
        return elementModelList.toArray(new ElementModel[elementModelList.size()]);
    }

    /**
     * Builds a body of the shape
     * {"search_filter":[{"FieldLabel":"wid","Value":projectId}],"exact_match":true,"show_cards":true};
     * if building it throws, the error is printed and null is returned.
     */
    private String getSearchPayload(String projectId) {
        String payload = null;
        try {
            JSONObject payload_object = new JSONObject();
            JSONArray search_filter = new JSONArray();
            JSONObject searchFilter = new JSONObject();
            searchFilter.put("FieldLabel", "wid");
            searchFilter.put("Value", projectId);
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
}
