package me.twig.twigme.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.models.WidgetDependencyModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    Activity thisActivity;
    ProgressBar toolbar_progress_spinner;

    private static TableLayout tl;
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    private View firstView;
    private ScrollView sv;
    String autoScrollDirection;

    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;

    /**
     * Clears every LocalAutoComplete whose list entries depend on the given model's dep_id, then
     * repeats for the model each cleared widget held, so a whole chain of dependents is emptied.
     * The model's dep_id must be non-null. Each widget's model is set to null before the recursive
     * call, so a widget is never cleared twice and a dependency cycle ends.
     */
    private void checkAndResetDependent(SearchSuggestionModel searchSuggestionModel) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            if (uiElementView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        // A widget with several entries for the same dep_id is added to
                        // arrDepedentLocalAutoCompletes once per match, but it is only reset on
                        // the first match because its model is null after that.
                        if (searchSuggestionModel.getDep_id().equals(metaData.getOn_dep_id())) {
                            arrDepedentLocalAutoCompletes.add((LocalAutoComplete) uiElementView);
                            LocalAutoComplete localAutoComplete = (LocalAutoComplete) uiElementView;
                            if (localAutoComplete.isHasDependency() && localAutoComplete.getSearchSuggestionModel() != null) {
                                SearchSuggestionModel searchSuggestionModel1 = localAutoComplete.getSearchSuggestionModel();
                                localAutoComplete.setAdapter(null);
                                localAutoComplete.setText("");
                                localAutoComplete.setSearchSuggestionModel(null);

                                checkAndResetDependent(searchSuggestionModel1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads every dependent SuperSpinner and LocalAutoComplete with the list entries whose
     * on_dep_id equals dep_id. dep_id must be non-null. A widget with no matching entries keeps
     * its current items.
     */
    private void handleDependency(String dep_id) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            if (uiElementView instanceof SuperSpinner) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    List<SuperSpinnerModel> searchSuggestionModels = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        if (dep_id.equals(metaData.getOn_dep_id())) {
                            SuperSpinnerModel searchSuggestionModel = new SuperSpinnerModel(metaData.getDisplayText(), metaData.getReturnObject(),
                                    metaData.getDep_id(), metaData.getOn_dep_id(), onClickURLValue, widgetId);
                            searchSuggestionModels.add(searchSuggestionModel);
                        }
                    }
                    if (searchSuggestionModels.size() > 0) {
                        SuperSpinner superSpinner = (SuperSpinner) uiElementView;
                        // The tag "1" marks a spinner whose adapter was replaced here.
                        superSpinner.setTag("1");
                        superSpinner.setAdapter(new CustomSuperSpinnerAdapter(this,
                                R.layout.super_spinner_rows, searchSuggestionModels));
                    }
                }
            } else if (uiElementView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        if (dep_id.equals(metaData.getOn_dep_id())) {
                            SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(metaData.getDisplayText(), metaData.getReturnObject(),
                                    metaData.getDep_id(), metaData.getOn_dep_id(), onClickURLValue, widgetId, true);
                            searchSuggestionModels.add(searchSuggestionModel);
                        }
                    }
                    if (searchSuggestionModels.size() > 0) {
                        AutoCompleteTextViewAdapter autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line,
                                android.R.id.text1, searchSuggestionModels);
                        LocalAutoComplete localAutoComplete = (LocalAutoComplete) uiElementView;
                        localAutoComplete.setAdapter(autoCompleteTextViewAdapter);
                        if(localAutoComplete.isPopupShowing())
                            localAutoComplete.dismissDropDown();
                        // Selecting item 0 at once runs the same path as a user pick, so that
                        // item's own dep_id reaches handleDependency again and the next level of
                        // dependents is filled in the same pass.
                        performLocalAutoCompleteClick(localAutoComplete, autoCompleteTextViewAdapter, 0);
                    }
                }
            }
        }
    }

    /**
     * POSTs every current input value to onClickURL and replaces the widgets earlier added under
     * parentId with the ones in the response. With a null URL or parentId, nothing is sent and
     * only a toast is shown.
     */
    private void handleOnClickURL(String onClickURL, String parentId, final View parent) {
        try {
            if (onClickURL != null && parentId != null) {
                showScanProgress(true);

                TwigmeAPI.fetch(this.getApplicationContext(), onClickURL,
                        "POST", getAllInputValues(false).toString(), false, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                autoScrollDirection = null;
                                try {
                                    // The response is read twice: once as raw JSON just for
                                    // autoScrollDirection, once through Gson for the widgets. A
                                    // parse failure here only means no auto scroll.
                                    JSONObject responseJsonObject = new JSONObject(result.getResponseText());
                                    if (responseJsonObject.has("autoScrollDirection"))
                                        autoScrollDirection = responseJsonObject.getString("autoScrollDirection");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                showScanProgress(false);
                                // Old children are removed before the duplicate check, so a
                                // returned widget that replaces one of them is not dropped as
                                // already present.
                                removeExistingOnClickDependantWidgets(parentId);
                                InputWidgetDataSource inputWidgetDataSource = new Gson().fromJson(result.getResponseText(), InputWidgetDataSource.class);
                                inputWidgetDataSource = checkDuplicateWidgetsAfterOnClick(inputWidgetDataSource);
                                generateAndAddwidgetsOnScreen(inputWidgetDataSource);
                                if (autoScrollDirection != null)
                                    addDummyWidgetSpaceForScroll();
                                if(inputWidgetDataSource != null && inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length > 0) {
                                    // Posted so the scroll runs after layout, when getTop and
                                    // getBottom of the new views hold real values. TOP and BOTTOM
                                    // match in any case. Any other value, or no firstView, scrolls
                                    // to the bottom of the clicked widget.
                                    sv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (firstView != null && autoScrollDirection != null) {
                                                if (autoScrollDirection.toUpperCase().equals("TOP"))
                                                    sv.smoothScrollTo(0, firstView.getTop());
                                                else if (autoScrollDirection.toUpperCase().equals("BOTTOM"))
                                                    sv.smoothScrollTo(0, firstView.getBottom());
                                                else
                                                    sv.smoothScrollTo(0, parent.getBottom());
                                            }
                                            else
                                                sv.smoothScrollTo(0, parent.getBottom());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                toolbar_progress_spinner.setVisibility(View.GONE);
                                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                showScanProgress(false);
                            }
                        });
            } else {
                Utils.showToast(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TableRow dummySpaceTableRow;

    /**
     * Keeps one spacer row and removes it before adding it again, so it always sits after the
     * newest widgets.
     */
    private void addDummyWidgetSpaceForScroll() {
        if(dummySpaceTableRow != null) {
            tl.removeView(dummySpaceTableRow);
        } else {
            dummySpaceTableRow = new TableRow(this);
        }
        dummySpaceTableRow.setLayoutParams(new TableRow.LayoutParams());
        TextView tv = new TextView(this);
        tv.setLayoutParams(new TableRow
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.getPixelDensity(this) * 500));
        dummySpaceTableRow.addView(tv);
        tl.addView(dummySpaceTableRow);
    }

    /**
     * Drops incoming widgets whose formElementId matches a widget already on screen. Widgets
     * without a formElementId are always kept. Null or empty inputs are returned unchanged, but
     * the source itself must be non-null.
     */
    private InputWidgetDataSource checkDuplicateWidgetsAfterOnClick(InputWidgetDataSource inputWidgetDataSource) {
        if (inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length != 0) {
            List<InputWidgetDataModel> inputWidgetDataModels = new ArrayList<>();
            for (int pointer = 0; pointer < inputWidgetDataSource.inputs.length; pointer++) {
                InputWidgetDataModel current = inputWidgetDataSource.inputs[pointer];
                String formElementIdOfCurrent = getPropertyOfWidget(current.getProperties(), "formElementId");
                if (formElementIdOfCurrent != null) {
                    boolean alreadyExists = false;
                    for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry : viewWidgetPropertiesMap.entrySet()) {
                        View currentView = viewWidgetPropertiesEntry.getKey();
                        Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();
                        String existingFormElementId = getPropertyOfWidget(widgetProperties.values().toArray(new InputWidgetDataModel.WidgetProperties[widgetProperties.size()]), "formElementId");
                        if (existingFormElementId != null && existingFormElementId.equals(formElementIdOfCurrent)) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists)
                        inputWidgetDataModels.add(current);
                } else {
                    inputWidgetDataModels.add(current);
                }
            }
            inputWidgetDataSource.setInputs(inputWidgetDataModels.toArray(new InputWidgetDataModel[inputWidgetDataModels.size()]));
        }
        return inputWidgetDataSource;
    }

    ArrayList<View> arrOnClickDeleteChildViews;

    /**
     * Views are collected first and removed afterwards, because removing entries from
     * viewWidgetPropertiesMap while iterating it would throw ConcurrentModificationException.
     */
    private void removeExistingOnClickDependantWidgets(String uuid) {
        if (arrOnClickDeleteChildViews == null)
            arrOnClickDeleteChildViews = new ArrayList<>();
        else
            arrOnClickDeleteChildViews.clear();
        generateChildrenOfOnClickParent(uuid);
        for (int i = 0; i < arrOnClickDeleteChildViews.size(); i++) {
            View viewToDelete = arrOnClickDeleteChildViews.get(i);
            viewWidgetPropertiesMap.remove(viewToDelete);
            // Spinners sit inside a wrapper view, and the wrapper is removed from its own parent.
            // If the view has no such wrapper the exception is caught and only the view itself is
            // removed below.
            if (viewToDelete instanceof Spinner || viewToDelete instanceof SuperSpinner) {
                try {
                    ViewGroup viewToRemove = (ViewGroup) viewToDelete.getParent();
                    ((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (viewToDelete.getParent() != null)
                ((ViewGroup) (viewToDelete.getParent())).removeView(viewToDelete);
        }
    }

    /**
     * Adds to arrOnClickDeleteChildViews every widget whose onClickParentId equals uuid, and
     * recurses only into children that have their own onClickURL. Map keys are matched with exact
     * case here, unlike getPropertyOfWidget.
     */
    private void generateChildrenOfOnClickParent(String uuid) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();
            InputWidgetDataModel.WidgetProperties widgetParentId = widgetProperties.get("onClickParentId");
            if(widgetParentId != null && widgetParentId.getValue() != null && uuid.equals(widgetParentId.getValue())) {
                arrOnClickDeleteChildViews.add(uiElementView);
                InputWidgetDataModel.WidgetProperties onClickURL = widgetProperties.get("onClickURL");
                if(onClickURL != null && onClickURL.getValue() != null) {
                    InputWidgetDataModel.WidgetProperties widgetId = widgetProperties.get("id");
                    // A widget whose id equals its own parent id is not recursed into, so it
                    // cannot loop on itself.
                    if (widgetId != null && widgetId.getValue() != null && !uuid.equalsIgnoreCase(widgetId.getValue())) {
                        generateChildrenOfOnClickParent(widgetId.getValue());
                    }
                }
            }
        }
    }

    /**
     * tagged means the view sits directly in a TableRow, so the scroll goes to the bottom of that
     * row, not of the view.
     */
    public void scrollToBottomOfWidget(final View view, final boolean tagged) {
        if(sv != null) {
            sv.post(new Runnable() {
                @Override
                public void run() {
                    if(tagged) {
                        sv.smoothScrollTo(0, ((TableRow) view.getParent()).getBottom());
                    } else
                        sv.smoothScrollTo(0, view.getBottom());
                }
            });
        }
    }

    /**
     * Returns the URL value, not a flag; null when no property is named onclickurl in any case.
     */
    private String hasOnClickURL(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            if (currentProperty.getName().toUpperCase().equalsIgnoreCase("ONCLICKURL")) {
                return currentProperty.getValue();
            }
        }
        return null;
    }

    private String getIdOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr) {
        if (widgetPropertiesArr != null) {
            for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
                if (currentProperty.getName().toUpperCase().equalsIgnoreCase("ID")) {
                    return currentProperty.getValue();
                }
            }
        }
        return null;
    }

    /**
     * With isBoolean, the result is true only for a value equal to "true" in any case. Otherwise
     * the presence of the name is enough.
     */
    private boolean hasPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr, String propertyName, boolean isBoolean) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            String name = currentProperty.getName().toUpperCase();
            if(name != null && name.equalsIgnoreCase(propertyName)) {
                if (isBoolean)
                    return !currentProperty.getValue().toUpperCase().equals("TRUE") ? false : true;
                else
                    return true;
            }
        }
        return false;
    }

    /**
     * Names match in any case, and the first matching property wins.
     */
    public String getPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr, String propertyName) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            String name = currentProperty.getName().toUpperCase();
            if (name != null && name.equalsIgnoreCase(propertyName)) {
                return currentProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Changes the value in place on every property whose name matches, so the caller's array sees
     * the change too. The result is keyed by name, so properties sharing a name collapse to the
     * last one, and its order follows the HashMap, not the input.
     */
    public InputWidgetDataModel.WidgetProperties[] setPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetProperties, String propertyName, String value) {
        Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties1 = new HashMap<>();
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetProperties) {
            widgetProperties1.put(currentProperty.getName(), currentProperty);
        }

        boolean alreadyExists = false;

        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetProperties) {
            String name = currentProperty.getName();
            if (name != null && name.toUpperCase().equalsIgnoreCase(propertyName)) {
                currentProperty.setValue(value);

                alreadyExists = true;
            }
        }

        // With no match, the new value is stored under the name "default", not under propertyName.
        if (!alreadyExists) {
            InputWidgetDataModel x = new InputWidgetDataModel();
            InputWidgetDataModel.WidgetProperties properties = x.new WidgetProperties();
            properties.setName("default");
            properties.setValue(value);
            widgetProperties1.put(properties.getName(), properties);
        }

        return widgetProperties1.values().toArray(new InputWidgetDataModel.WidgetProperties[widgetProperties1.size()]);
    }

    /**
     * A picked item is handled by the first that applies: its dep_id fills dependent widgets, else
     * its on_click_url loads child widgets, else the label-based show and hide rules run.
     */
    private void performLocalAutoCompleteClick(LocalAutoComplete localAutoComplete, AutoCompleteTextViewAdapter autoCompleteTextViewAdapter, int pos) {

        // Set the Text to the clicked item text
        localAutoComplete.setEnableDismissDropDown(true);
        localAutoComplete.setText(autoCompleteTextViewAdapter.getItem(pos).getDisplayText());
        localAutoComplete.setSearchSuggestionModel(autoCompleteTextViewAdapter.getItem(pos));
        localAutoComplete.dismissDropDown();
        if (autoCompleteTextViewAdapter.getItem(pos).getDep_id() != null) {
            if (autoCompleteTextViewAdapter != null && autoCompleteTextViewAdapter.getItem(pos).getDep_id() != null)
                handleDependency(autoCompleteTextViewAdapter.getItem(pos).getDep_id());
        } else if (autoCompleteTextViewAdapter.getItem(pos).getOn_click_url() != null) {
            handleOnClickURL(autoCompleteTextViewAdapter.getItem(pos).getOn_click_url(),
                    autoCompleteTextViewAdapter.getItem(pos).getParent_id(), localAutoComplete);
        } else if (getWidgetDependency() != null)
            performWidgetDependency(autoCompleteTextViewAdapter.getItem(pos).getDisplayText(), localAutoComplete, false);
    }

    /**
     * Rules are looked up by label and selected text joined with a colon, e.g. label "Size" and
     * selection "Large" give the key "Size:Large". Hiding runs before showing, so a widget in both
     * lists ends up shown unless isReset is set.
     */
    private void performWidgetDependency(final String selectedText, final View view, final boolean isReset) {
        Map<String, WidgetDependencyModel.ElementShowHide> dependencies = getWidgetDependency();
        String labelValue = getPropertyOfWidget(getViewWidgetProperties(view), "label");
        if (labelValue != null && selectedText != null) {
            WidgetDependencyModel.ElementShowHide dependency = dependencies.get(labelValue.concat(":").concat(selectedText));

            if (dependency != null && dependency.hideWidgets != null && dependency.hideWidgets.size() > 0) {
                for (final String currentDependency : dependency.hideWidgets) {
                    changeWidgetVisibility(currentDependency, false);
                }
            }

            // On reset the widgets to show are hidden as well
            if (dependency != null && dependency.showWidets != null && dependency.showWidets.size() > 0) {
                for (final String currentDependency : dependency.showWidets) {
                    if (isReset) {
                        changeWidgetVisibility(currentDependency, false);
                    } else
                        changeWidgetVisibility(currentDependency, true);
                }
            }
        }
    }

    /**
     * The view must be a key of viewWidgetPropertiesMap.
     */
    private InputWidgetDataModel.WidgetProperties[] getViewWidgetProperties(View view) {
        Map<String, InputWidgetDataModel.WidgetProperties> currentWidgetMap = viewWidgetPropertiesMap.get(view);
        return currentWidgetMap.values().toArray(new InputWidgetDataModel.WidgetProperties[currentWidgetMap.size()]);
    }
}
