/*
 * A form field that lets the user pick one or more values from another form's submissions by
 * searching a server, showing each pick as a chip ahead of the text box in a wrapping flex layout.
 * createFormSearchWidget parses the JSON metadata into a FormWidgetsModel and builds the box.
 * Typing or tapping schedules a delayed runnable that POSTs a payload (query text, labels, static
 * filters and dynamic filters read from other widgets on the screen) and fills a dropdown with the
 * returned suggestions. Choosing one turns it into a chip and records it in allChips, which is
 * what getFormSearchWidgetData and getFormSearchWidgetValueForView report. For a fixed set of
 * labels, a pick starts searches in dependent widgets and removing a chip clears them down the
 * chain.
 */
package me.twig.twigme.customWidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.models.FormSearchSuggestionModel;
import me.twig.twigme.models.FormWidgetsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flex layout holds zero or more chips followed by the search box as its last child, so chips
 * are inserted at index childCount - 1 and removals that keep the box stop one short of the end.
 */
public class FormSearchWidget extends LinearLayout {
    private Context context = null;
    private String label;

    private boolean isEnable = true;
    private boolean insideDynamicTableInputWidget = false;
    /**
     * typingTimeout is the single search request runnable; every trigger first removes or simply
     * re-posts it on this handler, so at most one pending search is queued per trigger path.
     */
    private Handler timeoutHandler;
    private Runnable typingTimeout;
    CustomAutoCompleteTextView formSearchTextView;
    private FlexboxLayout linearLayoutMain;
    private InteractionActivity parentActivity;
    private FormWidgetsModel formWidgetsModel;
    private String metaData;

    // used for dynamic filters
    ArrayList<View> rowViews = new ArrayList<>();
    /**
     * Parallel to rowViews: entry i holds the property map for the view at the same index, used
     * when the widget sits inside a table row; the lookup reads rowViews.get(i) for each i, so
     * rowViews must be at least as long.
     */
    ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties = new ArrayList<>();

    /**
     * Multiplier from dp to px; for example at a density of 3.0, a 40 dp height becomes 120 px.
     */
    double pixelDensity;
    ProgressBar progressBar;

    /**
     * Set on a touch release and cleared in both request callbacks, so repeated taps while a
     * request is in flight do not queue more searches.
     */
    private boolean isPerformingOnCLickAutoSearch = false;

    /**
     * Values picked so far, in pick order; stays null until the first chip is added, which
     * getFormSearchWidgetData and getFormSearchWidgetValueForView treat as no data.
     */
    private ArrayList<FormSearchSuggestionModel> allChips;


    /**
     * Code-created widgets get full-size layout params, centred content and a 2 dp padding on
     * every side; pixelDensity is set here, unlike in the inflating constructors.
     */
    public FormSearchWidget(Context context) {
        super(context);
        this.context = context;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        pixelDensity = context.getResources().getDisplayMetrics().density;
        this.setPadding(((int) (pixelDensity * 2)),((int) (pixelDensity * 2)),((int) (pixelDensity * 2)),((int) (pixelDensity * 2)));
    }

    public FormSearchWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public FormSearchWidget(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        this.context = context;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public InteractionActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(InteractionActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public ArrayList<View> getRowViews() {
        return rowViews;
    }

    public void setRowViews(ArrayList<View> rowViews) {
        this.rowViews = rowViews;
    }

    public ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> getRowWidgetProperties() {
        return rowWidgetProperties;
    }

    public void setRowWidgetProperties(ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties) {
        this.rowWidgetProperties = rowWidgetProperties;
    }

    public FormWidgetsModel getFormWidgetsModel() {
        return formWidgetsModel;
    }

    public boolean isInsideDynamicTableInputWidget() {
        return insideDynamicTableInputWidget;
    }

    public void setInsideDynamicTableInputWidget(boolean insideDynamicTableInputWidget) {
        this.insideDynamicTableInputWidget = insideDynamicTableInputWidget;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isEnable() { return isEnable; }

    public void setEnable(boolean enable) { isEnable = enable; }


    /**
     * Call this after setMetaData, setEnable and setParentActivity. It reads all three; the
     * inflating constructors leave pixelDensity 0 until this line sets it.
     */
    public void createFormSearchWidget() {
        pixelDensity = context.getResources().getDisplayMetrics().density;

        linearLayoutMain = new FlexboxLayout(context);
        // The generated id is needed before getAutoSearchBox runs, because the dropdown is
        // anchored to this layout by id so it opens under the whole chip area rather than under
        // the text box alone.
        linearLayoutMain.setId(View.generateViewId());

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) (0.7 * pixelDensity), ContextCompat.getColor(context, R.color.md_grey_800));
        gd.setCornerRadius((int) (4 * pixelDensity));
        linearLayoutMain.setBackground(gd);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams.setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        linearLayoutMain.setLayoutParams(mainLayoutParams);
        linearLayoutMain.setFlexWrap(FlexWrap.WRAP);
        linearLayoutMain.setAlignItems(AlignItems.STRETCH);
        // Bad or absent metadata leaves formWidgetsModel null; then no search box is built and
        // only a toast is shown, so later calls that use formSearchTextView need a valid model.
        createFormWidgetModelFrom(getMetaData());
        if (formWidgetsModel != null) {
            linearLayoutMain.addView(getAutoSearchBox());
        } else
            Utils.showToast(context, context.getString(R.string.invalidFormSearchElementMetaData));

        addView(linearLayoutMain);
    }

    /**
     * A parse failure is swallowed and yields a null model; a null metaData leaves any earlier
     * model in place.
     */
    private void createFormWidgetModelFrom(String metaData){
        if(metaData != null){
            try {
                formWidgetsModel = new Gson().fromJson(metaData, FormWidgetsModel.class);
            } catch (Exception e) {
                e.printStackTrace();
                formWidgetsModel = null;
            }
            // Every parsed model gets maxResults 1, so each selection replaces the previous chip.
            if (formWidgetsModel != null)
                formWidgetsModel.setMaxResults(1);
        }

    }

    /**
     * Rebuilds the chips from a JSON array of picked values, such as a saved submission. It needs
     * createFormSearchWidget to have run with valid metadata, since it uses formWidgetsModel and
     * formSearchTextView.
     */
    public void createDefaultChipsFromDefaultValues(String existingDefaultValuesString){
        // Drops every chip while keeping the search box: with 3 children, removeViews(0, 2)
        // removes the two chips.
        if(linearLayoutMain != null && linearLayoutMain.getChildCount() > 1){
            linearLayoutMain.removeViews(0, linearLayoutMain.getChildCount()-1);
        }
        if(allChips != null){
            allChips.clear();
        }
        // The literal text "null" is treated like a missing value, so no chips are made.
        if(existingDefaultValuesString != null && !existingDefaultValuesString.equals("null")) {
             FormSearchSuggestionModel[] formSearchSuggestionModels = new Gson().fromJson(existingDefaultValuesString, FormSearchSuggestionModel[].class);
            if (formSearchSuggestionModels != null) {
                for (FormSearchSuggestionModel formSearchSuggestionModel : formSearchSuggestionModels) {
                    // Duplicates by select value are skipped with a toast; with maxResults 1 the
                    // list holds only the newest entry, and here the layout is cut back to the box
                    // so only the last valid item stays visible.
                    if(addChipToMasterEntry(formSearchSuggestionModel)){
                        // if max result is 1, remove all existing chips, keeping the search box (last child).
                        if(formWidgetsModel.maxResults == 1){
                            if(linearLayoutMain != null && linearLayoutMain.getChildCount() > 1){
                                linearLayoutMain.removeViews(0, linearLayoutMain.getChildCount()-1);
                            }
                        }

                        // Inserting at childCount - 1 places the chip just before the search box;
                        // any error message on the box is cleared because a value now exists.
                        linearLayoutMain.addView(createChip(formSearchSuggestionModel), linearLayoutMain.getChildCount() - 1);
                        formSearchTextView.setError(null);
                    }
                }
            }
        }
    }

    /**
     * Adds a pick to allChips and reports whether it was added. Two entries count as the same when
     * both select values are non-null and equal; for example, a second pick with select "12" is
     * refused while "12" is present. Entries with a null select are never treated as duplicates.
     */
    private boolean addChipToMasterEntry(FormSearchSuggestionModel formSearchSuggestionModel){
        boolean duplicateItem = false;
        if(allChips == null){
            allChips = new ArrayList<>();
        }

        for(FormSearchSuggestionModel model : allChips){
            if(model.getSelect() != null && formSearchSuggestionModel.getSelect() != null && model.getSelect().equals(formSearchSuggestionModel.getSelect())){
                duplicateItem = true;
                break;
            }
        }

        // With maxResults 1 the list is emptied before adding, so it holds exactly the new entry
        // afterwards.
        if(!duplicateItem){
            // make all chips empty if max result == 1
            if(formWidgetsModel.maxResults == 1){
                allChips.clear();
            }
            allChips.add(formSearchSuggestionModel);
            return true;
        }else{
            // else show a toast message saying already added.
            Utils.showToast(context, context.getString(R.string.youHaveAlreadyAddedItemInFormSearchElement));
            return false;
        }

    }

    /**
     * The chip carries the same model instance that was added, so remove finds it in the list;
     * after removal, any table cards are told and dependent widgets are cleared.
     */
    private void removeChipFromMasterEntry(FormSearchSuggestionModel formSearchSuggestionModel){
        allChips.remove(formSearchSuggestionModel);
        checkForTableCardView();
        clearDependentFormSearch();
    }
    /**
     * Casts the widget's context to InteractionActivity, so the widget must live inside that
     * activity; the table card callback fires only when the activity has card views.
     */
    private void checkForTableCardView() {
        if (((InteractionActivity) context).getTableCardsViews().size() > 0)
            ((InteractionActivity) context).tableCardUpfrontWidgetChanged(this);
    }

    public CustomAutoCompleteTextView getFormSearchTextView() {
        return formSearchTextView;
    }

    public void setFormSearchTextView(CustomAutoCompleteTextView formSearchTextView) {
        this.formSearchTextView = formSearchTextView;
    }

    /**
     * Builds the row that holds the text box and a progress spinner and wires the three search
     * triggers (typing, tapping, and startFormSearch through typingTimeout). The row has a fixed
     * 40 dp height, grows to fill free line space in the flex layout and keeps at least 80 dp of
     * width, so it wraps onto a new line once the chips leave less room than that.
     */
    private View getAutoSearchBox() {
        LinearLayout parentLinearLayout = new LinearLayout(context);
        FlexboxLayout.LayoutParams parentLinearLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, (int) (40 * pixelDensity));
        parentLinearLayoutParams.setFlexGrow(1);
        parentLinearLayout.setLayoutParams(parentLinearLayoutParams);
        parentLinearLayout.setMinimumWidth((int) (80 * pixelDensity));
        parentLinearLayout.setGravity(Gravity.CENTER);
        parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        formSearchTextView = new CustomAutoCompleteTextView(context);
        formSearchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_arrow_drop_down, 0);
        formSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        formSearchTextView.setBackground(null);
        formSearchTextView.setPadding(10, 2, 2, 2);
        formSearchTextView.setSingleLine(true);
        formSearchTextView.setDropDownAnchor(linearLayoutMain.getId());
        formSearchTextView.setDropDownVerticalOffset((int) (1 * pixelDensity));
        formSearchTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // A disabled widget hides the text box entirely, so only the chips remain visible and
        // nothing new can be searched.
        if(!isEnable()){
            formSearchTextView.setVisibility(GONE);
        }

        try {
            final APILocalHelper apiLocalHelper = new APILocalHelper();
            // The endpoint is the submissions of the form whose id comes from the metadata; the
            // URL and method are kept on the view and read back each time the runnable fires.
            formSearchTextView.setUrl(Constants.FORM_SEARCH_ELEMENT_URL.concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/forms/").concat(String.valueOf(formWidgetsModel.getFormID())).concat("/submissions"));
            formSearchTextView.setMethod("POST");

            timeoutHandler = new Handler();
            // Runs on the main thread after the debounce delay: shows the spinner, sends the
            // current payload, and on reply either fills the dropdown or, in auto mode, takes the
            // first result. The payload is built at run time, so it uses the text and other
            // widgets' values as they are when the delay ends.
            typingTimeout = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(VISIBLE);
                    TwigmeAPI.fetch(context, -1L, formSearchTextView.getUrl(), formSearchTextView.getMethod(), createPayload(), true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            try {
                                isPerformingOnCLickAutoSearch = false;
                                List<SearchSuggestionModel> suggestions = new ArrayList<>();
                                // The reply must hold data.elements, each with string fields view
                                // and select; a missing key throws and is handled in the catch
                                // below.
                                JSONObject dataObject = new JSONObject(result.getResponseText()).getJSONObject("data");
                                JSONArray elementsArray = dataObject.getJSONArray("elements");
                                for (int i = 0; i < elementsArray.length(); i++) {
                                    JSONObject jsonObject = elementsArray.getJSONObject(i);
                                    String view = jsonObject.getString("view");
                                    String select = jsonObject.getString("select");
                                    SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(view, select);
                                    // Exact repeats of a view and select pair are dropped; two
                                    // elements both with view "Rice" and select "12" give one
                                    // suggestion.
                                    if (!checkHasDuplicateSuggestion(suggestions, searchSuggestionModel)) {
                                        suggestions.add(searchSuggestionModel);
                                    }
                                }
                                // Set by startFormSearch. The first suggestion is taken as the
                                // value without showing the dropdown. If there are no suggestions,
                                // the flag is cleared and the list is shown instead.
                                if (autoSearchAndSet && suggestions.size() > 0) {
                                    autoSearchAndSet = false;
                                    setValue(suggestions.get(0));
                                } else {
                                    autoSearchAndSet = false;
                                    AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, suggestions);
                                    formSearchTextView.setAdapter(adapter);
                                    if (!formSearchTextView.isPopupShowing()) {
                                        formSearchTextView.showDropDown();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (autoSearchAndSet) {
                                    autoSearchAndSet = false;
                                    clearDependentFormSearch();
                                } else
                                    Utils.showToast(context, context.getString(R.string.sorryNoFormSearchElementResultFound));
                            }
                            // The spinner is hidden on success and on a parse failure alike, since
                            // this line follows the try block.
                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            isPerformingOnCLickAutoSearch = false;
                            progressBar.setVisibility(GONE);
                            // In auto mode a failed request clears the dependent widgets without a
                            // toast; a user-started search shows the no-result toast instead.
                            if (autoSearchAndSet) {
                                autoSearchAndSet = false;
                                clearDependentFormSearch();
                            }else
                                Utils.showToast(context, context.getString(R.string.sorryNoFormSearchElementResultFound));
                        }
                    });
                }
            };

            formSearchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Turns the chosen suggestion into a chip and hides the keyboard; the pending
                    // search is dropped so the text change caused by the selection does not start
                    // another request.
                    if (parent.getAdapter() != null) {
                        setValue((SearchSuggestionModel) parent.getAdapter().getItem(position));
                        Utils.hideKeyboard(parentActivity);
                    }
                    timeoutHandler.removeCallbacks(typingTimeout);
                }
            });

            // The watcher keeps a reference to the text box so it can read that box's flags rather
            // than the widget's.
            formSearchTextView.addTextChangedListener(new FormSearchWidgetTextWatcher(formSearchTextView) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the box's performInitialAutoSearch flag is false, the first text change
                    // only sets it back to true and starts no search; setValue clears the flag
                    // before emptying the text, so clearing the box after a pick does not start a
                    // request.
                    if (!getParentView().isPerformInitialAutoSearch()) {
                        getParentView().setPerformInitialAutoSearch(true);
                        return;
                    } else {
                        // isPerformingCompletion is true while the view writes a chosen dropdown
                        // item into the text, which should not trigger a search.
                        if (getParentView().isPerformingCompletion()) // On selection disable auto complete
                            return;

                        // Debounce: each change cancels the queued request and re-posts it for one
                        // second, so typing "r", "ri", "ric" quickly sends a single search for
                        // "ric" one second after the last key.
                        timeoutHandler.removeCallbacks(typingTimeout);
                        timeoutHandler.postDelayed(typingTimeout, 1000);
                        getParentView().setTag(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            formSearchTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger release on the box opens results quickly with a 10 ms delay, using
                    // the current text, even before anything is typed.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && !isPerformingOnCLickAutoSearch) {
                        isPerformingOnCLickAutoSearch = true;
                        try {
                            timeoutHandler.postDelayed(typingTimeout, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false lets the text box still handle the touch itself, for focus
                    // and cursor placement.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        parentLinearLayout.addView(formSearchTextView);

        // The spinner sits to the right of the text box at 30 by 30 dp and is shown only while a
        // request runs.
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams((int) (30 * pixelDensity), (int) (30 * pixelDensity)));
        progressBar.setVisibility(GONE);
        parentLinearLayout.addView(progressBar);

        return parentLinearLayout;
    }

    /**
     * Returns true only when a list entry has the same display text and return object as the
     * candidate, all four values non-null; null inputs give false.
     */
    private boolean checkHasDuplicateSuggestion(List<SearchSuggestionModel> existingSuggestionModels, SearchSuggestionModel suggestionModel) {
        if (existingSuggestionModels != null && suggestionModel != null) {
            for (SearchSuggestionModel existingModel : existingSuggestionModels) {
                if (existingModel.getDisplayText() != null && existingModel.getReturnObject() != null && suggestionModel.getDisplayText() != null && suggestionModel.getReturnObject() != null &&
                        existingModel.getDisplayText().equals(suggestionModel.getDisplayText()) && existingModel.getReturnObject().equals(suggestionModel.getReturnObject()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds a chip that shows the pick's view text in bold white on the app's primary colour, and
     * keeps the model so removal can find its list entry.
     */
    private CustomTextView createChip(final FormSearchSuggestionModel formSearchSuggestionModel) {
        CustomTextView chip = new CustomTextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        chip.setMinimumHeight((int) (40 * pixelDensity));
        chip.setLayoutParams(layoutParams);

        chip.setFormSearchSuggestionModel(formSearchSuggestionModel);
        chip.setTypeface(Typeface.DEFAULT_BOLD);
        chip.setText(formSearchSuggestionModel.getView());
        chip.setPadding((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        chip.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));

        try {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius((int) (4 * pixelDensity));
            gd.setColor(Utils.getAttributeColor(context, R.attr.appColorPrimary));
            gd.setStroke((int) (0.5 * Utils.getPixelDensity(context)), ContextCompat.getColor(context, R.color.md_grey_800));
            chip.setBackground(gd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an enabled widget gets the close icon; a tap on that right-hand icon removes the
        // chip view and its list entry, and taps on other positions do nothing.
        if(isEnable()){
            chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
            chip.setCompoundDrawablePadding((int) (8 * pixelDensity));
            chip.setDrawableClickListener(new CustomTextView.DrawableClickListener() {
                @Override
                public void onClick(CustomTextView.DrawableClickListener.DrawablePosition target, CustomTextView view) {
                    switch (target) {
                        case RIGHT:
                            linearLayoutMain.removeView(view);
                            removeChipFromMasterEntry(view.getFormSearchSuggestionModel());
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        return chip;
    }

    /**
     * Builds the request body, for example {"searchQuery":"ric","ViewLabel":..,"Filters":{..}},
     * putting the three label keys only when the model has them. Any exception during building is
     * printed and the method returns null.
     */
    private String createPayload(){
        String formSearchPayload = null;
        JSONObject formSerchJSONObject, filtersJSONObject;

        try{
            formSerchJSONObject = new JSONObject();
            formSerchJSONObject.put(SEARCH_QUERY_KEY, formSearchTextView.getText().toString());

            if(formWidgetsModel.getViewLabel() != null)
                formSerchJSONObject.put(VIEW_LABEL_KEY, formWidgetsModel.getViewLabel());
            if(formWidgetsModel.getSelectLabel() != null)
                formSerchJSONObject.put(SELECT_LABEL_KEY, formWidgetsModel.getSelectLabel());
            if(formWidgetsModel.getSearchLabel() != null)
                formSerchJSONObject.put(SEARCH_LABEL_KEY, formWidgetsModel.getSearchLabel());

            // Static and dynamic filters share one Filters object, so a dynamic filter with the
            // same field label as a static one overwrites it.
            filtersJSONObject = new JSONObject();
            if(formWidgetsModel.getFormSearchWidgetStaticFilters() != null && formWidgetsModel.getFormSearchWidgetStaticFilters().size() > 0){
                for(FormWidgetsModel.FormSearchWidgetStaticFilters staticFilters : formWidgetsModel.getFormSearchWidgetStaticFilters()){
                    filtersJSONObject.put(staticFilters.getFieldLabel(), staticFilters.getFieldValue());
                }
                formSerchJSONObject.put(FILTERS_KEY, filtersJSONObject);
            }

            if(formWidgetsModel.getFormSearchWidgetDynamicFilters() != null && formWidgetsModel.getFormSearchWidgetDynamicFilters().size() > 0) {
                for (FormWidgetsModel.FormSearchWidgetDynamicFilters dynamicFilters : formWidgetsModel.getFormSearchWidgetDynamicFilters()) {
                    // The value comes from another widget on the screen at request time; when no
                    // value is found, put with a null value leaves the key out of Filters.
                    filtersJSONObject.put(dynamicFilters.getMasterFieldLabel(), getOtherWidgetsValueForDynamicFilter(dynamicFilters.getDependencyFieldLabel()));
                }
                formSerchJSONObject.put(FILTERS_KEY, filtersJSONObject);
            }
            formSearchPayload = formSerchJSONObject.toString();

        }catch (Exception ef){
            ef.printStackTrace();
        }
        return formSearchPayload;
    }

    /**
     * Key names of the request payload built in createPayload.
     */
    final String SEARCH_QUERY_KEY = "searchQuery";
    final String VIEW_LABEL_KEY = "ViewLabel";
    final String SELECT_LABEL_KEY = "SelectLabel";
    final String SEARCH_LABEL_KEY = "SearchLabel";
    final String FILTERS_KEY = "Filters";

    /**
     * Returns the value of the widget with the given label as a json array, for use as a dynamic filter.
     *
     * @param labelName label of the widget the filter depends on
     */
    private JSONArray getOtherWidgetsValueForDynamicFilter(String labelName) {
        // Finds the widget whose label property equals labelName and returns its value as a JSON
        // array, or null when none matches or anything throws. The first match wins.
        try {
            if (labelName != null) {
                // Inside a table, the row's own views and property maps are searched, index by
                // index; otherwise every view registered with the activity is searched.
                if (insideDynamicTableInputWidget) {
                    // if it is inside dynamic table layout we have rowview and widgetpropertiesmap is different for each row so we have to create jsonarray
                    // according to the value of current row
                    for (int i = 0; i < rowWidgetProperties.size(); i++) {
                        Map<String, InputWidgetDataModel.WidgetProperties> verticalWidgetPropertiesMap = rowWidgetProperties.get(i);
                        View viewInQuestion = rowViews.get(i);
                        JSONArray jsonArray = getJSONArrayOfStringForDynamicFilter(verticalWidgetPropertiesMap, viewInQuestion, labelName);
                        if (jsonArray != null) {
                            return jsonArray;
                        }
                    }
                } else {
                    for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap : parentActivity.getViewWidgetPropertiesMap().entrySet()) {
                        View viewInQuestion = viewWidgetPropertiesMap.getKey();
                        Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = viewWidgetPropertiesMap.getValue();
                        JSONArray jsonArray = getJSONArrayOfStringForDynamicFilter(widgetPropertiesMap, viewInQuestion, labelName);
                        if (jsonArray != null) {
                            return jsonArray;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", "In getOtherWidgetsValueForDynamicFilter function of FormSearch Widget : Some thing went wrong");
            Utils.showToast(context, null);
        }
        return null;
    }

    /**
     * Matches when the map's "label" property equals labelName, then reads the value according to
     * the view's type. A text view yields its label text, a nested table yields null, and other
     * views are read as a single string.
     */
    private JSONArray getJSONArrayOfStringForDynamicFilter(Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap, View viewInQuestion, String labelName) {
        for (int i = 0; i < widgetPropertiesMap.size(); i++) {
            InputWidgetDataModel.WidgetProperties widgetProperties = widgetPropertiesMap.get("label");
            if (widgetProperties != null && widgetProperties.getValue() != null && widgetProperties.getValue().equals(labelName)) {
                // found the view
                if (viewInQuestion instanceof FormSearchWidget)
                    return getFormSearchWidgetValue(viewInQuestion, widgetPropertiesMap);
                else if (viewInQuestion instanceof CustomTextView)
                    return getLabelWidgetValue(viewInQuestion, widgetPropertiesMap);
                else if (viewInQuestion instanceof DynamicTableInputWidget) {
                    return null;
                } else return getWidgetValueHavingString(viewInQuestion, widgetPropertiesMap);
            }
        }
        return null;
    }

    /**
     * Reads another search widget's picks through the activity, which fills a fresh object keyed
     * by the view's "id" property, and returns only their select values; for example, one chip
     * with view "Rice" and select "12" gives ["12"]. Any failure, including a non-array value,
     * gives null.
     */
    private JSONArray getFormSearchWidgetValue(View viewInQuestion, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject inputValuesObject = new JSONObject();
            JSONArray json = (JSONArray) parentActivity.getInputValuesForView(viewInQuestion, widgetPropertiesMap, inputValuesObject, false)
                    .get(widgetPropertiesMap.get("id").getValue());
            if (json != null) {
                FormSearchSuggestionModel[] formSearchSuggestionModels = new Gson().fromJson(json.toString(), FormSearchSuggestionModel[].class);
                if (formSearchSuggestionModels != null) {
                    for (FormSearchSuggestionModel formSearchSuggestionModel: formSearchSuggestionModels) {
                        jsonArray.put(formSearchSuggestionModel.getSelect());
                    }
                    return jsonArray;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a widget's single string value in a one-element array, for example "Red" becomes
     * ["Red"]; a missing value or an entry that is not a String gives null.
     */
    private JSONArray getWidgetValueHavingString(View viewInQuestion, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            JSONObject inputValuesObject = new JSONObject();
            String value = (String) parentActivity.getInputValuesForView(viewInQuestion, widgetPropertiesMap, inputValuesObject, false)
                    .get(widgetPropertiesMap.get("id").getValue());
            if (value != null){
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(value);
                return jsonArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the widget's label property itself in a one-element array, not anything typed by the
     * user.
     */
    private JSONArray getLabelWidgetValue(View viewInQuestion, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap) {
        try {
            JSONArray jsonArray = new JSONArray();

            InputWidgetDataModel.WidgetProperties labelWidgetProperty = widgetPropertiesMap.get("label");
            if (labelWidgetProperty != null && labelWidgetProperty.getValue() != null) {
                jsonArray.put(labelWidgetProperty.getValue());
                return jsonArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Serialises every picked value with Gson into a JSON array; null when nothing was ever
     * picked, an empty array when all picks were removed.
     */
    public JSONArray getFormSearchWidgetData(){
        JSONArray result = null;
        if(allChips != null){
            try{
                Gson gson = new Gson();
                result = new JSONArray(gson.toJson(allChips));
            }catch (Exception ef){
                ef.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Joins the view texts of the picks for display, rendering values that pass URLUtil.isValidUrl
     * as img tags; a pick with a null view is skipped, and null is returned when there are no
     * picks.
     */
    public String getFormSearchWidgetValueForView() {
        String result = null;
        String selectedItem = "";
        if (allChips != null && allChips.size() > 0) {
            for (FormSearchSuggestionModel model : allChips) {
                if (model.getView() != null) {
                    if (URLUtil.isValidUrl(model.getView()))
                        selectedItem = selectedItem.concat("&nbsp;&nbsp;" + "<img src=\"" + model.getView() + "\">&nbsp;&nbsp;");
                    else
                        selectedItem = selectedItem.concat(model.getView()).concat(", ");
                }
            }
            // Drops the trailing separator: "Rice, Dal, " trims to "Rice, Dal," of length 10, and
            // substring(0, 9) gives "Rice, Dal".
            if (selectedItem.length() > 0)
                result = selectedItem.substring(0, selectedItem.trim().length() - 1);
            else
                result = selectedItem;
        }
        return result;
    }

    /**
     * Starts a search in auto mode, which takes the first result without showing the dropdown. It
     * clears the current pick first, and it needs typingTimeout to exist, so it runs only after
     * createFormSearchWidget has built the box.
     */
    public void startFormSearch() {
        autoSearchAndSet = true;
        if (linearLayoutMain != null && linearLayoutMain.getChildCount() > 1) {
            // With maxResults 1 there is at most one chip, and it sits at index 0 ahead of the
            // search box.
            linearLayoutMain.removeViews(0, 1);
        }
        if (allChips != null)
            allChips.clear();
        timeoutHandler.postDelayed(typingTimeout, 10);
    }

    /**
     * Turns a suggestion into a picked value: the display text becomes the chip text and the
     * return object becomes the stored select value.
     */
    private void setValue(SearchSuggestionModel dataModel) {
        FormSearchSuggestionModel formSearchSuggestionModel = new FormSearchSuggestionModel();
        formSearchSuggestionModel.setSelect(dataModel.getReturnObject());
        formSearchSuggestionModel.setView(dataModel.getDisplayText());
        // Clearing the flag first makes the next text change, from setText(""), skip the search.
        formSearchTextView.setPerformInitialAutoSearch(false);
        formSearchTextView.setText("");

        if(addChipToMasterEntry(formSearchSuggestionModel)){
            // if max result is 1, remove the first view of the main layout when it has more than one child.
            if(formWidgetsModel.maxResults == 1){
                if(linearLayoutMain != null && linearLayoutMain.getChildCount() > 1)
                    linearLayoutMain.removeViews(0, 1);
            }

            // Only a newly added pick gets a chip and notifies table cards; a duplicate is refused
            // with a toast inside addChipToMasterEntry.
            linearLayoutMain.addView(createChip(formSearchSuggestionModel), linearLayoutMain.getChildCount() - 1);
            formSearchTextView.setError(null);
            checkForTableCardView();
        }
        // The label must be set before a pick, since it is compared here; for these five labels a
        // pick starts auto searches in the widgets that depend on them.
        if (label.equals("Item") || label.equals("Category") || label.equals("Brand") || label.equals("Thumbnail") || label.equals("Package/Size")) {
            performAutoFormSearchBasedOnLabelType(label);
        }
    }

    /**
     * Maps a label to the labels of widgets that depend on it (for example, Item leads to Category
     * and Weight (in gms)) and starts an auto search in each; labels outside the list do nothing.
     */
    public void performAutoFormSearchBasedOnLabelType(String labelType) {
        ArrayList<String> labels = new ArrayList<>();
        if (labelType.equals("Item")) {
            labels.add("Category");
            labels.add("Weight (in gms)");
        } else if (labelType.equals("Category")) {
            labels.add("Brand");
        } else if (labelType.equals("Brand")) {
            labels.add("Thumbnail");
        } else if (labelType.equals("Thumbnail")) {
            labels.add("Type");
        } else if (labelType.equals("Package/Size")) {
            labels.add("MRP");
        }

        if (labels.size() > 0) {
            for (String label : labels) {
                // Each dependent label is expected to resolve to a FormSearchWidget on the same
                // screen; that widget's search uses its own filters, which can read this widget's
                // new pick.
                FormSearchWidget tempFormSearchWidget = (FormSearchWidget) parentActivity.getViewFromProperty("label", label, true);
                tempFormSearchWidget.startFormSearch();
            }
        }
    }

    /**
     * True between startFormSearch and the reply; while set, the first result is applied directly
     * and a failure clears dependents instead of showing a toast.
     */
    boolean autoSearchAndSet = false;

    /**
     * Clears the widgets below this one in the dependency chain; for Item this covers
     * Package/Size, Category and Weight (in gms), and each of those clears its own dependents in
     * turn.
     */
    private void clearDependentFormSearch() {
        ArrayList<String> labels = new ArrayList<>();
       if(label.equals("Item")){
            labels.add("Package/Size");
            labels.add("Category");
            labels.add("Weight (in gms)");
        }else if(label.equals("Package/Size")){
            labels.add("MRP");
       } else if(label.equals("Category")){
           labels.add("Brand");
       } else if(label.equals("Brand")){
           labels.add("Thumbnail");
       } else if(label.equals("Thumbnail")){
           labels.add("Type");
       }
        if (labels.size() > 0) {
            for (String label : labels) {
                // Each cleared widget calls clearDependentFormSearch on itself, so clearing
                // Category also clears Brand, then Thumbnail, then Type; the chain ends at labels
                // with no listed dependents.
                FormSearchWidget tempFormSearchWidget = (FormSearchWidget) parentActivity.getViewFromProperty("label", label, true);
                tempFormSearchWidget.clearFormSearchDataFromDependent();
            }
        }
    }

    /**
     * Removes the one chip at index 0 and empties the list without notifying table cards, then
     * continues the clearing down the chain.
     */
    private void clearFormSearchDataFromDependent(){
        if (linearLayoutMain != null && linearLayoutMain.getChildCount() > 1) {
            linearLayoutMain.removeViews(0, 1);
        }
        if (allChips != null)
            allChips.clear();
        clearDependentFormSearch();
    }

    /**
     * Subclasses implement the three TextWatcher methods and use getParentView to reach the text
     * box the watcher was created for.
     */
    public abstract class FormSearchWidgetTextWatcher implements TextWatcher {
        private CustomAutoCompleteTextView mCustomAutoCompleteTextView;


        public FormSearchWidgetTextWatcher(CustomAutoCompleteTextView customAutoCompleteTextView ) {
            this.mCustomAutoCompleteTextView = customAutoCompleteTextView;
        }

        public CustomAutoCompleteTextView getParentView() {
            return mCustomAutoCompleteTextView;
        }
    }
}
