/*
 * Builds an editable grid of server-defined input widgets inside a form and turns the user's edits
 * into a list of row operations for saving; the grid is shown either as a horizontally scrolling
 * table or as a vertical list of cards. The caller sets the API model, title, card settings and
 * auto-saved data, then calls startCreatingDynamicTable. That call picks the layout mode, adds an
 * Add More button when ADD is allowed, and fetches the table definition through getDataFromServer,
 * reading the offline store first when offline mode is on. Each rendered row or card appends one
 * TableRowsWidgetsAndOperation to a shared list that records its views, their properties and an
 * ADD, UPDATE or DELETE operation. Delete buttons, the Add More button, the minimum and maximum
 * row rules and getDynamicTableInputWidgetDataForSave all read and change that list, while widget
 * creation, value reading and card text building are handed to the owning InteractionActivity.
 */
package me.twig.twigme.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.DynamicTableWidgetsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicTableInputWidget extends LinearLayout {

    private Context context = null;
    /**
     * Most recent table definition parsed from the offline cache or the server. Add More and
     * auto-saved rows read its header widgets, so it must be set before either runs.
     */
    DynamicTableWidgetsModel dynamicTableWidgetsModel;

    HorizontalScrollView horizontalScrollView;
    TableLayout dynamicTableInputLayout;
    Button btnAddMore;
    TextView tableTitleTxt;
    double pixelDensity;
    /**
     * Row operations restored from an earlier unsaved session. ADD entries become extra blank rows
     * or cards, and DELETE entries hide server rows that have the same FormSubmissionID.
     */
    DynamicTableRowsModel[] autoSavedTableRowsModel;
    String tableTitle;
    /**
     * Cached response text read in offline mode. Null means nothing was cached, and that decides
     * whether the progress indicator shows and whether the later server reply replaces what was
     * drawn.
     */
    String offline_response = null;
    boolean offlineMode;
    String widgetId;
    DynamicTableApiModel dynamicTableApiModel;
    String cardListDetails;
    TableRowAsCardDetailsModel tableRowAsCardDetailsModel;
    /**
     * True when cardListDetails names something to show on a card. In that case layCardView holds
     * the rows and dynamicTableInputLayout and horizontalScrollView stay null; otherwise it is the
     * reverse.
     */
    boolean rowToCardView = false;
    LinearLayout layCardView;
    /**
     * Header labels in header column order, handed to the activity so it can resolve the card
     * title, subtitle, description and tag columns.
     */
    ArrayList<String> headerArr = new ArrayList<>();
    /**
     * Raw JSON of auto-saved values; getAutoSavedDataForRow pulls one row's RequestBody out of it
     * for each card.
     */
    private String autoSavedData;
    String parentFormMetaID;
    /**
     * Holds one entry per row or card built, in build order, including hidden rows marked DELETE.
     * Delete buttons find their entry by row id, because removing ADD entries shifts the indexes
     * of later ones.
     */
    ArrayList<TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst = new ArrayList<>();
    InteractionActivity parentActivity;

    /**
     * The action list and most operation checks use case-sensitive equals, so for example an
     * allowed action of "add" would not enable the Add More button.
     */
    public static final String OPERATION_TYPE_ADD = "ADD";
    public static final String OPERATION_TYPE_DELETE = "DELETE";
    public static final String OPERATION_TYPE_UPDATE = "UPDATE";

    /**
     * These two constructors leave parentActivity null and do not set the orientation. The
     * building methods call parentActivity directly, so rows can only be built on an instance made
     * with the activity constructor.
     */
    public DynamicTableInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DynamicTableInputWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Full width, content height and vertical stacking make the title, the table or card list and
     * the Add More button appear one below another, in the order they are added.
     */
    public DynamicTableInputWidget(InteractionActivity parentActivity, Context context) {
        super(context);
        this.parentActivity = parentActivity;
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }


    public String getAutoSavedData() {
        return autoSavedData;
    }

    public void setAutoSavedData(String autoSavedData) {
        this.autoSavedData = autoSavedData;
    }


    public String getCardListDetails() {
        return cardListDetails;
    }

    public void setCardListDetails(String cardListDetails) {
        this.cardListDetails = cardListDetails;
    }

    public DynamicTableRowsModel[] getAutoSavedTableRowsModel() {
        return autoSavedTableRowsModel;
    }

    public void setAutoSavedTableRowsModel(DynamicTableRowsModel[] autoSavedTableRowsModel) {
        this.autoSavedTableRowsModel = autoSavedTableRowsModel;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public ArrayList<TableRowsWidgetsAndOperation> getTableRowsWidgetsAndOperationArrLst() {
        return tableRowsWidgetsAndOperationArrLst;
    }

    public void setTableRowsWidgetsAndOperationArrLst(ArrayList<TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst) {
        this.tableRowsWidgetsAndOperationArrLst = tableRowsWidgetsAndOperationArrLst;
    }

    public String getTableTitle() {
        return tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }

    public String getParentFormMetaID() {
        return parentFormMetaID;
    }

    public void setParentFormMetaID(String parentFormMetaID) {
        this.parentFormMetaID = parentFormMetaID;
    }

    public DynamicTableApiModel getDynamicTableApiModel() {
        return dynamicTableApiModel;
    }

    public void setDynamicTableApiModel(DynamicTableApiModel dynamicTableApiModel) {
        this.dynamicTableApiModel = dynamicTableApiModel;
    }


    /**
     * Caches the display density used to turn dp sizes into pixels; for example, a density of 2.0
     * makes the 100 by 35 dp button 200 by 70 px.
     */
    void initVariables() {
        pixelDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * The setters for the API model, title, card details, widget id, offline mode and auto-saved
     * data must be called first, since this method reads them straight away and dereferences
     * dynamicTableApiModel without a null check. Views are added in a fixed order: title, then the
     * card container or the table, then the Add More button.
     */
    public void startCreatingDynamicTable() {
        initVariables();

        tableTitleTxt = new TextView(context);
        // A null title adds no title view at all, rather than an empty one.
        if (tableTitle != null) {
            tableTitleTxt.setText(tableTitle);
            tableTitleTxt.setTypeface(Typeface.DEFAULT_BOLD);
            tableTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(tableTitleTxt);
        }

        // Card mode is used only when the card details name at least one title, subtitle or
        // description column, or any tags. The table layout is built whenever card mode is off.
        if (getCardListDetails() != null) {
            Gson gson = new Gson();
            tableRowAsCardDetailsModel = gson.fromJson(cardListDetails, TableRowAsCardDetailsModel.class);
            if (tableRowAsCardDetailsModel != null && (
                    (tableRowAsCardDetailsModel.getTitleCols() != null && tableRowAsCardDetailsModel.getTitleCols().length > 0)
                            || (tableRowAsCardDetailsModel.getSubtitleCols() != null && tableRowAsCardDetailsModel.getSubtitleCols().length > 0)
                            || (tableRowAsCardDetailsModel.getDesc() != null && tableRowAsCardDetailsModel.getDesc().length > 0)
                            || tableRowAsCardDetailsModel.getTags() != null)) {
                rowToCardView = true;

                layCardView = new LinearLayout(context);
                layCardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layCardView.setOrientation(LinearLayout.VERTICAL);
                addView(layCardView);
            }
        }
        // In table mode the TableLayout sits inside a horizontal scroller because
        // createBorderToView gives every column a fixed 200 dp width, so wide tables scroll
        // sideways.
        if (!rowToCardView) {
            horizontalScrollView = new HorizontalScrollView(context);
            ViewGroup.LayoutParams horizontalScrollViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
            addView(horizontalScrollView);


            dynamicTableInputLayout = new TableLayout(context);
            ViewGroup.LayoutParams tableViewWidgetLayoutParmsMain = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dynamicTableInputLayout.setLayoutParams(tableViewWidgetLayoutParmsMain);
            horizontalScrollView.addView(dynamicTableInputLayout);

            // With FOCUS_BEFORE_DESCENDANTS the table itself, rather than its first input, is
            // offered focus first.
            dynamicTableInputLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            dynamicTableInputLayout.setFocusable(true);
            dynamicTableInputLayout.setFocusableInTouchMode(true);
        }

        // The button exists only when the allowed actions contain ADD. That is why the visibility
        // code checks btnAddMore for null only on its no-ADD branches.
        if (checkHasAddAction()) {
            btnAddMore = new Button(context);
            btnAddMore.setText(context.getString(R.string.addMore));
            btnAddMore.setTypeface(Typeface.DEFAULT_BOLD);
            btnAddMore.setAllCaps(false);
            btnAddMore.setBackgroundResource(R.drawable.button_primary);
            btnAddMore.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
            btnAddMore.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (pixelDensity * 100), (int) (pixelDensity * 35));
            ((LinearLayout.LayoutParams) buttonParams).setMargins((int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 15));
            btnAddMore.setPadding((int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5));
            btnAddMore.setLayoutParams(buttonParams);
            // The button starts hidden; setAddMoreButtonVisibility shows it once the data has
            // rendered and the row count can be compared with maxRows.
            btnAddMore.setVisibility(GONE);

            addView(btnAddMore);

            // In card mode a click builds a card from deepCloneHeaderWidgets() and opens its
            // editor at once (performClick true). In table mode it appends an editable row built
            // straight from getHeaderWidgets().
            btnAddMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowToCardView) {
                        createCardViewFromTableHeader(dynamicTableWidgetsModel.getData().deepCloneHeaderWidgets(), false, true);
                    } else {
                        createRowFromHeaderWidgets(dynamicTableWidgetsModel.getData().getHeaderWidgets(), false);
                    }
                }
            });
        }

        // Without both a URL and a method nothing is fetched and only a toast is shown, so the
        // table stays empty and the Add More button stays hidden.
        if (dynamicTableApiModel.getUrl() != null && dynamicTableApiModel.getMethod() != null) {
            getDataFromServer();
        } else {
            Utils.showToast(context, context.getString(R.string.invalid_data));
        }
    }

    /**
     * Matches exactly and case-sensitively against the allowed actions; for example
     * ["ADD","UPDATE"] returns true, while ["add"] or a null list returns false.
     */
    private boolean checkHasAddAction() {
        boolean hasAddAction = false;
        if (dynamicTableApiModel.getAllowedActions() != null) {
            for (String action : dynamicTableApiModel.getAllowedActions()) {
                if (action.equals(OPERATION_TYPE_ADD)) {
                    hasAddAction = true;
                    break;
                }
            }
        }
        return hasAddAction;
    }

    /**
     * Runs the same test as checkHasAddAction for DELETE. The result decides both the extra
     * Actions header column and the delete button on every row or card.
     */
    private boolean checkHasDeleteAction() {
        boolean hasDeleteAction = false;
        if (dynamicTableApiModel.getAllowedActions() != null) {
            for (String action : dynamicTableApiModel.getAllowedActions()) {
                if (action.equals(OPERATION_TYPE_DELETE)) {
                    hasDeleteAction = true;
                    break;
                }
            }
        }
        return hasDeleteAction;
    }

    /**
     * Offline mode draws any cached response at once and then still calls the server, rebuilding
     * the view when the reply differs from the cache. Online mode shows the progress indicator and
     * draws only the server reply.
     */
    public void getDataFromServer() {
        offline_response = null;
        if (offlineMode) {
            OfflineDbHelper offlineDBHelper = new OfflineDbHelper(getContext());
            offlineDBHelper.open();
            // The entry is looked up by URL, method and JSON body. GET requests pass false as the
            // fourth argument and every other method passes true.
            if (dynamicTableApiModel.getMethod().equalsIgnoreCase("GET")) {
                offline_response = offlineDBHelper.getOfflineEntry(dynamicTableApiModel.getUrl(), dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), false, getContext());
            } else {
                offline_response = offlineDBHelper.getOfflineEntry(dynamicTableApiModel.getUrl(), dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), true, getContext());
            }
            offlineDBHelper.close();
            // When the cached text parses to null, nothing is drawn, but the server call below
            // still runs.
            if (offline_response != null) {
                Gson gson = new Gson();
                dynamicTableWidgetsModel = gson.fromJson(offline_response, DynamicTableWidgetsModel.class);
                if (dynamicTableWidgetsModel != null) {
                    if (!rowToCardView) {
                        makeDynamicTable(dynamicTableWidgetsModel, true);
                    } else {
                        makeDynamicRowToCardView(dynamicTableWidgetsModel, true);
                    }
                }
            }
        }

        // saveOffline is true only when a cached copy was found, and it is handed to the fetch
        // call.
        boolean saveOffline = offline_response != null;

        // The progress indicator appears only when nothing is already on screen from the cache.
        if (offline_response == null) {
            parentActivity.showScanProgress(true);
        }

        TwigmeAPI.fetch(context, dynamicTableApiModel.getUrl(), dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), saveOffline, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                // The indicator is hidden on every reply, even when it was never shown because the
                // cache was used.
                parentActivity.showScanProgress(false);

                // A reply identical to the cached text changes nothing. A different reply clears
                // all rows and the shared list, then rebuilds with newBinding false, so auto-saved
                // ADD rows are not appended a second time when the server returns rows.
                if (offline_response != null) {
                    if (!offline_response.contentEquals(result.getResponseText())) {
                        Gson gson = new Gson();
                        dynamicTableWidgetsModel = gson.fromJson(result.getResponseText(), DynamicTableWidgetsModel.class);
                        if (dynamicTableWidgetsModel != null) {
                            Utils.showToast(context, context.getString(R.string.data_is_updated_from_server, getTableTitle()));
                            if (!rowToCardView) {
                                resetTable();
                                makeDynamicTable(dynamicTableWidgetsModel, false);
                            } else {
                                resetRowToCardView();
                                makeDynamicRowToCardView(dynamicTableWidgetsModel, false);
                            }
                        } else {
                            Utils.showToast(context, context.getString(R.string.invalid_data));
                        }
                    }
                } else {
                    // No cache was used, so this is the first render and it binds auto-saved
                    // values (newBinding true).
                    Gson gson = new Gson();
                    dynamicTableWidgetsModel = gson.fromJson(result.getResponseText(), DynamicTableWidgetsModel.class);
                    if (dynamicTableWidgetsModel != null) {
                        if (!rowToCardView) {
                            makeDynamicTable(dynamicTableWidgetsModel, true);
                        } else {
                            makeDynamicRowToCardView(dynamicTableWidgetsModel, true);
                        }
                    } else {
                        Utils.showToast(context, context.getString(R.string.invalid_data));
                    }
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                parentActivity.showScanProgress(false);
                // The empty-string prefix turns the failure message into text even when it is
                // null.
                Utils.showToast(context, "" + result.getFailureMessage());
            }
        });
    }

    /**
     * Clearing the table removes the header row too; makeDynamicTable draws a fresh header before
     * any data rows.
     */
    private void resetTable() {
        dynamicTableInputLayout.removeAllViews();
        tableRowsWidgetsAndOperationArrLst.clear();
    }

    private void resetRowToCardView() {
        layCardView.removeAllViews();
        tableRowsWidgetsAndOperationArrLst.clear();
    }

    /**
     * Draws the header, then server rows, then auto-saved ADD rows, then blank rows up to minRows.
     * With server rows present, auto-saved rows are added only when newBinding is true; with no
     * server rows they are added whatever newBinding is. A definition with no data or no header
     * widgets draws nothing and leaves the Add More button hidden.
     */
    private void makeDynamicTable(DynamicTableWidgetsModel DynamicTableWidgetsModel, boolean newBinding) {
        if (DynamicTableWidgetsModel.getData() != null && DynamicTableWidgetsModel.getData().getHeaderWidgets() != null) {
            createHeaderRowOfTable(DynamicTableWidgetsModel.getData().getHeaderWidgets());
            if (DynamicTableWidgetsModel.getData().getDynamicTableRowsModel() != null && DynamicTableWidgetsModel.getData().getDynamicTableRowsModel().length > 0) {
                createRowsOfTable(DynamicTableWidgetsModel.getData().getDynamicTableRowsModel(), newBinding);
                if (autoSavedTableRowsModel != null && newBinding) {
                    createRowsFromAutoSavedData();
                }
            } else if (autoSavedTableRowsModel != null) {
                createRowsFromAutoSavedData();
            }
            // The shortfall is measured against the list size, which also counts hidden rows
            // marked DELETE; for example, minRows 3 with 1 server row and 1 auto-saved ADD row
            // adds 1 blank row.
            if (dynamicTableApiModel.getMinRows() > 0) {
                if (tableRowsWidgetsAndOperationArrLst.size() < dynamicTableApiModel.getMinRows()) {
                    int rowsToAdd = dynamicTableApiModel.getMinRows() - tableRowsWidgetsAndOperationArrLst.size();
                    for (int i = 0; i < rowsToAdd; i++) {
                        createRowFromHeaderWidgets(DynamicTableWidgetsModel.getData().getHeaderWidgets(), false);
                    }
                }
            }
            setAddMoreButtonVisibility();
        }
    }

    /**
     * The header must be the table's first child, because setAddMoreButtonVisibility subtracts one
     * child to count only data rows. Each header cell is the activity's text view showing one
     * widget's label, bold and centred, on the primary colour background.
     */
    private void createHeaderRowOfTable(InputWidgetDataModel[] headerWidgets) {
        TableRow headerRow = new TableRow(context);
        ViewGroup.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        ((TableRow.LayoutParams) rowParams).setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        headerRow.setBackgroundColor(Utils.getAttributeColor(context, R.attr.appColorPrimary));
        for (InputWidgetDataModel widget : headerWidgets) {
            View view = parentActivity.getDynamicView("me.twig.twigme.helpers.CustomTextView", widget.getProperties());
            if (view != null) {
                CustomTextView headerTxt = (CustomTextView) view;
                headerTxt.setText(parentActivity.getPropertyOfWidget(widget.getProperties(), "label"));
                headerTxt.setTypeface(Typeface.DEFAULT_BOLD);
                headerTxt.setGravity(Gravity.CENTER);
                headerRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(view, 0)));
            }
        }

        // Adds an extra header cell above the delete button column so header cells stay aligned
        // with the data row cells.
        if (checkHasDeleteAction()) {
            View view = parentActivity.getDynamicView("me.twig.twigme.helpers.CustomTextView", null);
            if (view != null) {
                CustomTextView headerTxt = (CustomTextView) view;
                headerTxt.setText(context.getString(R.string.dynamicTableActionsColumn));
                headerTxt.setTypeface(Typeface.DEFAULT_BOLD);
                headerTxt.setGravity(Gravity.CENTER);
                headerRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(view, 0)));
            }
        }
        dynamicTableInputLayout.addView(headerRow);
    }

    /**
     * Builds one table row for each server row that has nested row widgets; rows without them are
     * skipped and leave no list entry. Every built row gets a list entry even when hidden, so
     * saving can still send its operation.
     */
    private void createRowsOfTable(DynamicTableRowsModel[] tableRowsModel, boolean newBinding) {
        // Running row number handed to createAndAddLinearLayout. The header used 0, and this
        // number rises only for rows that are actually shown.
        int tableRowId = 1;
        for (DynamicTableRowsModel rowModel : tableRowsModel) {
            if (rowModel.getNestedSubmissionModel() != null) {
                if (rowModel.getNestedSubmissionModel().getRowWidgets() != null) {
                    CustomTableRow dataRow = new CustomTableRow(context);
                    ViewGroup.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    ((TableRow.LayoutParams) rowParams).setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
                    ArrayList<View> childViews = new ArrayList<>();
                    ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> childWidgetProperties = new ArrayList<>();
                    for (InputWidgetDataModel widget : rowModel.getNestedSubmissionModel().getRowWidgets()) {
                        View view = parentActivity.getDynamicView(widget.getWidget(), widget.getProperties());
                        if (view != null) {
                            // The list size before this row's entry is added equals the index that
                            // entry will take, so the activity receives the row's future position
                            // in tableRowsWidgetsAndOperationArrLst.
                            parentActivity.applyProperties(dataRow, view, widget.getProperties(), this, tableRowsWidgetsAndOperationArrLst.size(), rowModel.getFormSubmissionID(), newBinding);
                            dataRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(view, tableRowId)));
                            // childViews and childWidgetProperties grow together, one item per
                            // created view, so index i in one matches index i in the other;
                            // getDynamicTableInputWidgetDataForSave relies on this pairing.
                            childViews.add(view);
                            // Properties are keyed by name, so a later property with the same name
                            // replaces an earlier one.
                            Map<String, InputWidgetDataModel.WidgetProperties> seperatedProperties = new HashMap<>();
                            for (InputWidgetDataModel.WidgetProperties property : widget.getProperties()) {
                                seperatedProperties.put(property.getName(), property);
                            }

                            if ("android.widget.RichTextEditor".equals(widget.getWidget())) {
                                RTManager mRTManager = parentActivity.getmRTManager();
                                RTEditText editor = (RTEditText) view;
                                mRTManager.registerEditor(editor, true);
                                String text = parentActivity.getPropertyOfWidget(widget.getProperties(), "DEFAULT");
                                if (text != null) {
                                    editor.setRichTextEditing(true, text);
                                }
                            } else if (view instanceof FormSearchWidget) {
                                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                                formSearchWidget.setInsideDynamicTableInputWidget(true);
                                if (formSearchWidget.getFormWidgetsModel() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters().size() > 0) {
                                    formSearchWidget.setRowViews(childViews);
                                    formSearchWidget.setRowWidgetProperties(childWidgetProperties);
                                }
                            }
                            childWidgetProperties.add(seperatedProperties);
                        } else {
                            dataRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(new TextView(context), LinearLayout.LayoutParams.MATCH_PARENT)));
                        }
                    }
                    dataRow.setOperationType(rowModel.getOperationType());
                    boolean skipRow = false;

                    // Only server UPDATE rows that carry a FormSubmissionID can be hidden by an
                    // auto-saved DELETE.
                    if (autoSavedTableRowsModel != null && rowModel.getOperationType().equals(OPERATION_TYPE_UPDATE) && rowModel.getFormSubmissionID() != null) {
                        skipRow = hasDeletedAutoSavedRow(rowModel);
                    }

                    TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
                    // A row deleted in the auto-saved session stays in the list as DELETE so that
                    // its deletion is sent, but its view is never added to the table.
                    if (skipRow) {
                        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_DELETE);
                    } else {
                        tableRowsWidgetsAndOperation.setOperationType(rowModel.getOperationType());
                    }

                    tableRowsWidgetsAndOperation.setRowViews(childViews);
                    tableRowsWidgetsAndOperation.setRowWidgetProperties(childWidgetProperties);
                    tableRowsWidgetsAndOperation.setParentFormMetaID(rowModel.getParentFormMetaID());
                    tableRowsWidgetsAndOperation.setParentFormSubmissionID(rowModel.getParentFormSubmissionID());
                    tableRowsWidgetsAndOperation.setFormSubmissionID(rowModel.getFormSubmissionID());
                    tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
                    // The row id is the list index followed by the current time in milliseconds;
                    // for example, index 2 at time 12345 gives "212345". Delete buttons look rows
                    // up by this string.
                    tableRowsWidgetsAndOperation.setRowId(String.valueOf((tableRowsWidgetsAndOperationArrLst.size() - 1) + String.valueOf(System.currentTimeMillis())));

                    if (checkHasDeleteAction()) {
                        dataRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(createDeleteRowButtonAction(dataRow, null, tableRowsWidgetsAndOperation.getRowId()), ViewGroup.LayoutParams.MATCH_PARENT)));
                    }

                    if (!skipRow) {
                        dynamicTableInputLayout.addView(dataRow);
                        tableRowId++;
                    }
                }
            }
        }
        setAddMoreButtonVisibility();
    }

    /**
     * Returns true when any auto-saved entry is a DELETE with the same non-null FormSubmissionID
     * as the given row; for example, an auto-saved DELETE for "s1" hides server row "s1".
     */
    private boolean hasDeletedAutoSavedRow(DynamicTableRowsModel rowModel) {
        boolean skipRow;
        skipRow = false;
        for (DynamicTableRowsModel autoSavedRowModel : autoSavedTableRowsModel) {
            if (autoSavedRowModel.getOperationType().equals(OPERATION_TYPE_DELETE) && autoSavedRowModel.getFormSubmissionID() != null && autoSavedRowModel.getFormSubmissionID().equals(rowModel.getFormSubmissionID())) {
                skipRow = true;
                break;
            }
        }
        return skipRow;
    }

    /**
     * Appends a new editable ADD row built from the header widget definitions, passing autoSaved
     * to applyProperties as its binding flag. The visibility check runs both before and after, so
     * the final state reflects the new row count.
     */
    private void createRowFromHeaderWidgets(InputWidgetDataModel[] headerWidgetsArr, boolean autoSaved) {
        setAddMoreButtonVisibility();
        CustomTableRow customTableRow = new CustomTableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        rowParams.setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity));
        ArrayList<View> childViews = new ArrayList<>();
        ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> childWidgetProperties = new ArrayList<>();

        for (InputWidgetDataModel widget : headerWidgetsArr) {
            View view = parentActivity.getDynamicView(widget.getWidget(), widget.getProperties());
            if (view != null) {
                childViews.add(view);

                Map<String, InputWidgetDataModel.WidgetProperties> seperatedProperties = new HashMap<>();
                for (InputWidgetDataModel.WidgetProperties property : widget.getProperties()) {
                    seperatedProperties.put(property.getName(), property);
                }
                childWidgetProperties.add(seperatedProperties);

                // The row index given is the list size before the new entry is added, which
                // matches the index the entry gets below. A new row has no FormSubmissionID yet,
                // so null is passed.
                parentActivity.applyProperties(customTableRow, view, widget.getProperties(), this, tableRowsWidgetsAndOperationArrLst.size(), null, autoSaved);
                if ("android.widget.RichTextEditor".equals(widget.getWidget())) {
                    RTManager mRTManager = parentActivity.getmRTManager();
                    RTEditText editor = (RTEditText) view;
                    mRTManager.registerEditor(editor, true);
                    String text = parentActivity.getPropertyOfWidget(widget.getProperties(), "DEFAULT");
                    if (text != null) {
                        editor.setRichTextEditing(true, text);
                    }
                } else if (view instanceof FormSearchWidget) {
                    FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                    formSearchWidget.setInsideDynamicTableInputWidget(true);
                    if (formSearchWidget.getFormWidgetsModel() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters().size() > 0) {
                        formSearchWidget.setRowViews(childViews);
                        formSearchWidget.setRowWidgetProperties(childWidgetProperties);
                    }
                }

                customTableRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(view, LinearLayout.LayoutParams.MATCH_PARENT)));
            } else {
                customTableRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(new TextView(context), LinearLayout.LayoutParams.MATCH_PARENT)));
            }
        }

        // The row view and its list entry both say ADD, which lets the delete handler drop the
        // entry outright instead of flagging it.
        customTableRow.setOperationType(OPERATION_TYPE_ADD);
        TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
        // New rows take the parent form meta id set on this widget, while server rows take the one
        // from their own row model.
        tableRowsWidgetsAndOperation.setParentFormMetaID(getParentFormMetaID());
        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_ADD);
        tableRowsWidgetsAndOperation.setRowViews(childViews);
        tableRowsWidgetsAndOperation.setRowWidgetProperties(childWidgetProperties);
        tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
        tableRowsWidgetsAndOperation.setRowId(String.valueOf((tableRowsWidgetsAndOperationArrLst.size() - 1) + String.valueOf(System.currentTimeMillis())));

        if (checkHasDeleteAction()) {
            customTableRow.addView(createBorderToView(parentActivity.createAndAddLinearLayout(createDeleteRowButtonAction(customTableRow, null, tableRowsWidgetsAndOperation.getRowId()), ViewGroup.LayoutParams.MATCH_PARENT)));
        }

        dynamicTableInputLayout.addView(customTableRow);
        setAddMoreButtonVisibility();
    }

    /**
     * Adds one blank row or card for each auto-saved ADD entry; UPDATE and DELETE entries are
     * handled while server rows are built. It needs dynamicTableWidgetsModel to hold header
     * widgets.
     */
    private void createRowsFromAutoSavedData() {
        if (autoSavedTableRowsModel != null) {
            for (DynamicTableRowsModel dynamicTableRowsModel : autoSavedTableRowsModel) {
                if (dynamicTableRowsModel.getOperationType().equals(OPERATION_TYPE_ADD)) {
                    if (!rowToCardView) {
                        createRowFromHeaderWidgets(dynamicTableWidgetsModel.getData().getHeaderWidgets(), true);
                    } else {
                        createCardViewFromTableHeader(dynamicTableWidgetsModel.getData().deepCloneHeaderWidgets(), true, false);
                    }
                }
            }
        }
    }

    /**
     * Builds the delete control for one row or card, using customTableRow or tableRowAsCard
     * according to the current mode. The icon is looked up by name and tinted red, and the button
     * keeps no icon when that resource is missing.
     */
    private CustomButtonView createDeleteRowButtonAction(final CustomTableRow customTableRow, final TableRowAsCardWidget tableRowAsCard, String rowID) {
        CustomButtonView deleteActionImg = new CustomButtonView(parentActivity);
        if (!rowToCardView) {
            deleteActionImg.setCustomTableRow(customTableRow);
        } else {
            deleteActionImg.setTableRowAsCardWidget(tableRowAsCard);
        }
        deleteActionImg.setRowID(rowID);
        deleteActionImg.setLayoutParams(new TableRow.LayoutParams((int) (pixelDensity * 30), (int) (pixelDensity * 30)));
        int id = parentActivity.getResources().getIdentifier("ic_action_delete", "mipmap", parentActivity.getPackageName());
        Drawable img;
        if (id != 0) {
            img = ContextCompat.getDrawable(parentActivity.getApplicationContext(), id);
            img.setColorFilter(new LightingColorFilter(Color.RED, Color.RED));
            deleteActionImg.setBackground(img);
        }

        deleteActionImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
                dialogBuilder.setTitle(context.getString(R.string.confirm)).setMessage(context.getString(R.string.areYouSureDelete)).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Deletion is refused when the rows not marked DELETE already equal
                        // minRows; for example, minRows 2 with two live rows shows the toast and
                        // keeps both.
                        if ((dynamicTableApiModel.getMinRows() > 0) && (dynamicTableApiModel.getMinRows() == getVisibleRowsCount())) {
                            Utils.showToast(context, context.getString(R.string.minimumTableRowsRequired, String.valueOf(dynamicTableApiModel.getMinRows())));
                        } else {
                            // The index is looked up again at click time because earlier removals
                            // may have shifted positions.
                            int rowID = getRowIndexFromRowId(((CustomButtonView) v).getRowID());
                            if (rowID >= 0) {
                                if (!rowToCardView) {
                                    dynamicTableInputLayout.removeView(((CustomButtonView) v).getCustomTableRow());
                                    // Rows that were only added locally vanish from the list, so
                                    // nothing is saved for them. Server rows stay in the list
                                    // marked DELETE, so the save sends their deletion.
                                    if (((CustomButtonView) v).getCustomTableRow().getOperationType().equalsIgnoreCase(OPERATION_TYPE_ADD)) {
                                        tableRowsWidgetsAndOperationArrLst.remove(rowID);
                                    } else {
                                        tableRowsWidgetsAndOperationArrLst.get(rowID).setOperationType(OPERATION_TYPE_DELETE);
                                    }
                                } else {
                                    layCardView.removeView(((CustomButtonView) v).getTableRowAsCardWidget());
                                    if (((CustomButtonView) v).getTableRowAsCardWidget().getOperationType().equalsIgnoreCase(OPERATION_TYPE_ADD)) {
                                        tableRowsWidgetsAndOperationArrLst.remove(rowID);
                                    } else {
                                        tableRowsWidgetsAndOperationArrLst.get(rowID).setOperationType(OPERATION_TYPE_DELETE);
                                    }
                                }
                                setAddMoreButtonVisibility();
                            } else {
                                // A row id with no list entry shows a toast and changes nothing.
                                Utils.showToast(context, null);
                            }
                        }
                    }
                }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });

                //Creating dialog box
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });

        return deleteActionImg;
    }

    /**
     * Searches the list in order and returns the position of the entry whose rowId equals the
     * given id, or -1 when none does.
     */
    private int getRowIndexFromRowId(String rowId) {
        int index = -1;
        for (TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation : tableRowsWidgetsAndOperationArrLst) {
            index++;
            if (tableRowsWidgetsAndOperation.getRowId().equals(rowId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Counts entries not marked DELETE, which are the rows still on screen. Rows hidden by
     * auto-saved deletes are excluded because they were marked DELETE when built.
     */
    private int getVisibleRowsCount() {
        int visibleRowsCount = 0;
        for (TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation : tableRowsWidgetsAndOperationArrLst) {
            if (!tableRowsWidgetsAndOperation.getOperationType().equals(OPERATION_TYPE_DELETE)) {
                visibleRowsCount++;
            }
        }
        return visibleRowsCount;
    }


    /**
     * Shows the Add More button unless maxRows is positive and already reached; a maxRows of 0 or
     * less means no limit. Table mode subtracts the header row from the child count, so maxRows 3
     * with a header and 3 data rows gives 3 >= 3 and hides the button. Card mode counts cards
     * directly. Hidden rows are never children, so they are not counted.
     */
    private void setAddMoreButtonVisibility() {
        if (!rowToCardView) {
            if (checkHasAddAction()) {
                if ((dynamicTableApiModel.getMaxRows() > 0) && ((dynamicTableInputLayout.getChildCount() - 1) >= dynamicTableApiModel.getMaxRows())) {
                    btnAddMore.setVisibility(View.GONE);
                } else {
                    btnAddMore.setVisibility(View.VISIBLE);
                }
            } else {
                if (btnAddMore != null) {
                    btnAddMore.setVisibility(View.GONE);
                }
            }
        } else {
            if (checkHasAddAction()) {
                if ((dynamicTableApiModel.getMaxRows() > 0) && (layCardView.getChildCount() >= dynamicTableApiModel.getMaxRows())) {
                    btnAddMore.setVisibility(View.GONE);
                } else {
                    btnAddMore.setVisibility(View.VISIBLE);
                }
            } else {
                if (btnAddMore != null) {
                    btnAddMore.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Serialises every list entry, including those marked DELETE, into one JSON object holding
     * ParentFormMetaID, OperationType, FormSubmissionID, ParentFormSubmissionID and RequestBody.
     * Any exception discards all of it and returns null, so callers must handle null.
     */
    public JSONArray getDynamicTableInputWidgetDataForSave(boolean isValidatingOnSaveButtonClick) {
        try {
            JSONArray requestBodyForMultipleTableObjectModels = new JSONArray();
            for (TableRowsWidgetsAndOperation row : tableRowsWidgetsAndOperationArrLst) {
                JSONObject tableRowsWidgetsAndOperationJSON = new JSONObject();
                JSONObject RequestBodyJSON = new JSONObject();
                for (int i = 0; i < row.getRowViews().size(); i++) {
                    View view = row.getRowViews().get(i);
                    // All of a row's views write into the same RequestBody object, and the
                    // activity returns the object to keep using. Views and property maps are
                    // paired by index.
                    RequestBodyJSON = parentActivity.getInputValuesForView(view, row.getRowWidgetProperties().get(i), RequestBodyJSON, isValidatingOnSaveButtonClick);
                }

                // Calling put on an org.json object with a null value removes the key, so a null
                // id is left out of the output rather than written as null.
                tableRowsWidgetsAndOperationJSON.put("ParentFormMetaID", row.getParentFormMetaID());
                if (row.getOperationType() != null) {
                    tableRowsWidgetsAndOperationJSON.put("OperationType", row.getOperationType());
                }

                // FormSubmissionID is written whenever an operation type exists. New ADD rows have
                // no id, so the key is omitted for them.
                if (row.getOperationType() != null) {
                    tableRowsWidgetsAndOperationJSON.put("FormSubmissionID", row.getFormSubmissionID());
                }
                if (row.getParentFormSubmissionID() != null) {
                    tableRowsWidgetsAndOperationJSON.put("ParentFormSubmissionID", row.getParentFormSubmissionID());
                }
                tableRowsWidgetsAndOperationJSON.put("RequestBody", RequestBodyJSON);
                requestBodyForMultipleTableObjectModels.put(tableRowsWidgetsAndOperationJSON);
            }
            return requestBodyForMultipleTableObjectModels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives a cell a TableRow layout that is 200 dp wide, full height and weight 1, and returns
     * the same layout so calls can be nested.
     */
    private LinearLayout createBorderToView(LinearLayout linearLayout) {
        ViewGroup.LayoutParams linearLayoutParams = new TableRow.LayoutParams((int) (Utils.getPixelDensity(context) * 200), ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        linearLayout.setLayoutParams(linearLayoutParams);
        return linearLayout;
    }

    //Start for CardView
    private void makeDynamicRowToCardView(DynamicTableWidgetsModel DynamicTableWidgetsModel, boolean newBinding) {
        if (DynamicTableWidgetsModel.getData() != null && DynamicTableWidgetsModel.getData().getHeaderWidgets() != null) {
            headerArr.clear();
            for (InputWidgetDataModel widget : DynamicTableWidgetsModel.getData().getHeaderWidgets()) {
                headerArr.add(parentActivity.getPropertyOfWidget(widget.getProperties(), "label"));
            }

            if (DynamicTableWidgetsModel.getData().getDynamicTableRowsModel() != null && DynamicTableWidgetsModel.getData().getDynamicTableRowsModel().length > 0) {
                createCardsOfTable(DynamicTableWidgetsModel.getData().getDynamicTableRowsModel(), newBinding);

                if (autoSavedTableRowsModel != null && newBinding) {
                    createRowsFromAutoSavedData();
                }
            } else if (autoSavedTableRowsModel != null) {
                createRowsFromAutoSavedData();
            }

            if (dynamicTableApiModel.getMinRows() > 0) {
                if (tableRowsWidgetsAndOperationArrLst.size() < dynamicTableApiModel.getMinRows()) {
                    int cardsToAdd = dynamicTableApiModel.getMinRows() - tableRowsWidgetsAndOperationArrLst.size();
                    for (int i = 0; i < cardsToAdd; i++) {
                        createCardViewFromTableHeader(DynamicTableWidgetsModel.getData().deepCloneHeaderWidgets(), false, false);
                    }
                }
            }
            setAddMoreButtonVisibility();
        }
    }

    /**
     * Builds one new ADD card from header widget definitions and works out its text once from the
     * fresh widgets. The card is registered in the activity's map under its id so later edits can
     * find it.
     */
    private void createCardViewFromTableHeader(InputWidgetDataModel[] headerWidgetsArr, boolean autoSaved, boolean performClick) {
        TableRowAsCardWidget tableRowAsCard = new TableRowAsCardWidget(context);
        ViewGroup.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Utils.getPixelDensity(context);
        tableRowAsCard.setLayoutParams(rowParams);
        Utils.getPixelDensity(context);
        tableRowAsCard.setUseCompatPadding(true);
        tableRowAsCard.setPreventCornerOverlap(true);
        tableRowAsCard.setMaxCardElevation(4 * Utils.getPixelDensity(context));
        tableRowAsCard.setCardElevation(4 * Utils.getPixelDensity(context));
        tableRowAsCard.setRadius(6 * Utils.getPixelDensity(context));
        // The id is taken before the entry is added, so its index part is one less than the
        // entry's position; for example, the first card on an empty list at time 12345 gets
        // "-112345". The same string serves as the row id, the map key and the delete button's id.
        String cardID = String.valueOf((tableRowsWidgetsAndOperationArrLst.size() - 1) + String.valueOf(System.currentTimeMillis()));

        ArrayList<View> childViews = new ArrayList<>();
        ArrayList<String> childViewWidgetsNames = new ArrayList<>();
        ArrayList<InputWidgetDataModel.WidgetProperties[]> childWidgetPropertiesArr = new ArrayList<>();
        ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> childWidgetProperties = new ArrayList<>();
        for (InputWidgetDataModel widget : headerWidgetsArr) {
            InputWidgetDataModel.WidgetProperties[] eachWidgetProperties = widget.getProperties();
            Map<String, InputWidgetDataModel.WidgetProperties> seperatedProperties = new HashMap<>();
            for (InputWidgetDataModel.WidgetProperties property : widget.getProperties()) {
                seperatedProperties.put(property.getName(), property);
            }
            View view = parentActivity.getDynamicView(widget.getWidget(), widget.getProperties());
            if (view != null) {
                childViews.add(view);
                childWidgetProperties.add(seperatedProperties);
                childViewWidgetsNames.add(widget.getWidget());
                childWidgetPropertiesArr.add(eachWidgetProperties);

                // The card itself is passed as both the container and the owner of the widgets,
                // whereas table rows pass this widget as the owner.
                parentActivity.applyProperties(tableRowAsCard, view, eachWidgetProperties, tableRowAsCard, tableRowsWidgetsAndOperationArrLst.size(), null, autoSaved);
                if ("android.widget.RichTextEditor".equals(widget.getWidget())) {
                    RTManager mRTManager = parentActivity.getmRTManager();
                    RTEditText editor = (RTEditText) view;
                    mRTManager.registerEditor(editor, true);
                    String text = parentActivity.getPropertyOfWidget(widget.getProperties(), "DEFAULT");
                    if (text != null) {
                        editor.setRichTextEditing(true, text);
                    }
                }
            }
        }

        // Each text part is filled only when its column list is non-empty; otherwise it stays
        // null.
        String title = null;
        if (tableRowAsCardDetailsModel.getTitleCols() != null && tableRowAsCardDetailsModel.getTitleCols().length > 0) {
            title = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getTitleCols(), headerArr);
        }

        String subTitle = null;
        if (tableRowAsCardDetailsModel.getSubtitleCols() != null && tableRowAsCardDetailsModel.getSubtitleCols().length > 0) {
            subTitle = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getSubtitleCols(), headerArr);
        }

        String desc = null;
        if (tableRowAsCardDetailsModel.getDesc() != null && tableRowAsCardDetailsModel.getDesc().length > 0) {
            desc = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getDesc(), headerArr);
        }

        ArrayList<LabelsModel> tagsText = null;
        if (tableRowAsCardDetailsModel.getTags() != null && tableRowAsCardDetailsModel.getTags().length > 0) {
            tagsText = parentActivity.getTableCardTagsHolderValue(childViews, tableRowAsCardDetailsModel.getTags(), headerArr);
        }

        ArrayList<View> upfrontViews = null;
        if (tableRowAsCardDetailsModel.getUpFrontWidgetsCols() != null && tableRowAsCardDetailsModel.getUpFrontWidgetsCols().length > 0) {
            upfrontViews = parentActivity.getTableCardUpfrontView(childViews, tableRowAsCardDetailsModel.getUpFrontWidgetsCols());
        }

        // Upfront widgets are shown on the card itself, and the activity attaches value change
        // listeners to them.
        if (upfrontViews != null && upfrontViews.size() > 0) {
            parentActivity.setOnValueChangeListener(upfrontViews);
        }

        tableRowAsCard.setTableId(getWidgetId());
        tableRowAsCard.setCardId(cardID);

        if (checkHasDeleteAction()) {
            tableRowAsCard.setupLayout(createDeleteRowButtonAction(null, tableRowAsCard, String.valueOf(cardID)));
        } else {
            tableRowAsCard.setupLayout(null);
        }

        tableRowAsCard.setColWidgets(childViews);
        tableRowAsCard.setColWidgetsNames(childViewWidgetsNames);
        tableRowAsCard.setHeaderArr(headerArr);
        tableRowAsCard.setTableWidgetPropertiesArr(childWidgetPropertiesArr);
        tableRowAsCard.setValues(title, subTitle, desc, tagsText, upfrontViews);
        tableRowAsCard.setTableRowAsCardDetailsModel(tableRowAsCardDetailsModel);
        // Auto-saved values for a new card are matched by position: the list size is the index
        // this card's entry will take, and there is no FormSubmissionID to match.
        if (autoSaved) {
            tableRowAsCard.setAutoSavedData(getAutoSavedDataForRow(getAutoSavedData(), tableRowsWidgetsAndOperationArrLst.size(), null));
        }

        ((InteractionActivity) context).getTableCardsViews().put(cardID, tableRowAsCard);

        // Only click-through cards open an editor; without it, a performClick from Add More does
        // nothing visible.
        if (tableRowAsCardDetailsModel.isClickThrough()) {
            tableRowAsCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InputWidgetDataSource dataSource = parentActivity.makeInputWidgetDataSourceFromTableCard(
                                ((TableRowAsCardWidget) v).getColWidgets(), ((TableRowAsCardWidget) v).getColWidgetsNames(), ((TableRowAsCardWidget) v).getTableWidgetPropertiesArr(),
                                ((TableRowAsCardWidget) v).getHeaderArr(), ((TableRowAsCardWidget) v).getCardId(), ((TableRowAsCardWidget) v).getTableId(), false);
                        // Nothing opens when the data source has no inputs.
                        if (dataSource != null && dataSource.inputs != null && dataSource.inputs.length > 0) {
                            dataSource.setSubmitTitle(context.getString(R.string.add));

                            Gson gson = new Gson();
                            String dataSourceJson = gson.toJson(dataSource);

                            Intent intent = new Intent(context, InteractionActivity.class);
                            // The data source is sent as gzipped JSON bytes under INPUT_WIDGETS,
                            // and both tableID and type carry this widget's id.
                            byte[] dataSourceJsonZipped = Utils.gzip(dataSourceJson);
                            intent.putExtra("INPUT_WIDGETS", dataSourceJsonZipped);
                            intent.putExtra("saveOffline", offlineMode);
                            intent.putExtra("tableID", getWidgetId());
                            intent.putExtra("type", getWidgetId());
                            intent.putExtra("autoSavedData", ((TableRowAsCardWidget) v).getAutoSavedData());


                            ((TableRowAsCardWidget) v).setAutoSavedData(null);

                            // The card's auto-saved values are cleared just before this launch, so
                            // they reach the editor only on the first open of the card.
                            parentActivity.startActivityForResult(intent, Constants.REQUEST_INTERACTION_FROM_INTERACTION);
                            parentActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while building or launching the editor shows a toast instead
                        // of propagating.
                        Utils.showToast(context, null);
                    }
                }
            });
        }

        layCardView.addView(tableRowAsCard);
        // The click runs after the card is shown but before its list entry is added below.
        if (performClick) {
            tableRowAsCard.performClick();
        }
        // The list entry's id equals cardID, so the delete button's lookup by that string finds
        // this entry.
        tableRowAsCard.setOperationType(OPERATION_TYPE_ADD);
        TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
        tableRowsWidgetsAndOperation.setParentFormMetaID(getParentFormMetaID());
        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_ADD);
        tableRowsWidgetsAndOperation.setRowViews(childViews);
        tableRowsWidgetsAndOperation.setRowWidgetProperties(childWidgetProperties);
        tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
        tableRowsWidgetsAndOperation.setRowId(cardID);
        setAddMoreButtonVisibility();
    }

    /**
     * Applies the values edited in a card's editor to that card's widgets, then refreshes the card
     * text. jsonData maps keys to values, and cardID must already be a key in the activity's card
     * map.
     */
    public void updateWidgetsAndTableCard(String jsonData, String cardID) {
        if (((InteractionActivity) context).getTableCardsViews().size() > 0) {
            TableRowAsCardWidget tableRowAsCard = (TableRowAsCardWidget) ((InteractionActivity) context).getTableCardsViews().get(cardID);
            for (int i = 0; i < tableRowAsCard.getColWidgets().size(); i++) {
                View view = (View) tableRowAsCard.getColWidgets().get(i);
                try {
                    // The JSON is parsed again for every widget; a parse or lookup failure is
                    // printed and the loop moves on to the next widget.
                    JSONObject data = new JSONObject(jsonData);
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = data.getString(key);
                        // widget views use the hash of their key as view id
                        if (key.hashCode() == view.getId()) {
                            parentActivity.updateTableRowWidget(view, value);
                            // The stored property array is turned into a map by name, updated by
                            // the activity for the new value, and stored back. The rebuilt array
                            // follows the HashMap's iteration order, not the original order.
                            Map<String, InputWidgetDataModel.WidgetProperties> seperatedProperties = new HashMap<>();
                            for (InputWidgetDataModel.WidgetProperties property : (InputWidgetDataModel.WidgetProperties[]) tableRowAsCard.getTableWidgetPropertiesArr().get(i)) {
                                seperatedProperties.put(property.getName(), property);
                            }
                            parentActivity.updateViewWidgetProperties(view, value, seperatedProperties);
                            tableRowAsCard.getTableWidgetPropertiesArr().set(i, seperatedProperties.values().toArray(new InputWidgetDataModel.WidgetProperties[seperatedProperties.size()]));
                            // Only the first matching key is applied to each widget.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs once after every widget is updated, so the title, subtitle, description and
            // tags reflect the new values.
            parentActivity.updateTableCardView(tableRowAsCard, tableRowAsCard.getColWidgets(), headerArr, tableRowAsCardDetailsModel);
        }
    }

    /**
     * Card-mode counterpart of createRowsOfTable: each server row with nested widgets becomes a
     * card, a map entry and a list entry. A card hidden by an auto-saved delete keeps its map
     * entry and a list entry marked DELETE, but it is not added to layCardView.
     */
    private void createCardsOfTable(DynamicTableRowsModel[] tableRowsModel, boolean newBinding) {
        for (DynamicTableRowsModel rowModel : tableRowsModel) {
            if (rowModel.getNestedSubmissionModel() != null) {
                if (rowModel.getNestedSubmissionModel().getRowWidgets() != null) {
                    TableRowAsCardWidget tableRowAsCard = new TableRowAsCardWidget(context);
                    ViewGroup.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Utils.getPixelDensity(context);
                    tableRowAsCard.setLayoutParams(rowParams);
                    Utils.getPixelDensity(context);
                    tableRowAsCard.setUseCompatPadding(true);
                    tableRowAsCard.setPreventCornerOverlap(true);
                    tableRowAsCard.setMaxCardElevation(4 * Utils.getPixelDensity(context));
                    tableRowAsCard.setCardElevation(4 * Utils.getPixelDensity(context));
                    tableRowAsCard.setRadius(6 * Utils.getPixelDensity(context));
                    String cardID = String.valueOf((tableRowsWidgetsAndOperationArrLst.size() - 1) + String.valueOf(System.currentTimeMillis()));
                    ArrayList<View> childViews = new ArrayList<>();
                    ArrayList<String> childViewWidgetsNames = new ArrayList<>();
                    ArrayList<InputWidgetDataModel.WidgetProperties[]> childWidgetPropertiesArr = new ArrayList<>();
                    ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> childWidgetProperties = new ArrayList<>();
                    for (InputWidgetDataModel widget : rowModel.getNestedSubmissionModel().getRowWidgets()) {
                        InputWidgetDataModel.WidgetProperties[] eachWidgetProperties = widget.getProperties();
                        Map<String, InputWidgetDataModel.WidgetProperties> seperatedProperties = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties property : widget.getProperties()) {
                            seperatedProperties.put(property.getName(), property);
                        }
                        View view = parentActivity.getDynamicView(widget.getWidget(), widget.getProperties());
                        if (view != null) {
                            // Search widgets get their sibling lists before this view is added to
                            // them; they are the same list objects, so they still fill up as the
                            // card is built.
                            if (view instanceof FormSearchWidget) {
                                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                                formSearchWidget.setInsideDynamicTableInputWidget(true);
                                if (formSearchWidget.getFormWidgetsModel() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters().size() > 0) {
                                    formSearchWidget.setRowViews(childViews);
                                    formSearchWidget.setRowWidgetProperties(childWidgetProperties);
                                }
                            } else if ("android.widget.RichTextEditor".equals(widget.getWidget())) {
                                RTManager mRTManager = parentActivity.getmRTManager();
                                RTEditText editor = (RTEditText) view;
                                mRTManager.registerEditor(editor, true);
                                String text = parentActivity.getPropertyOfWidget(widget.getProperties(), "DEFAULT");
                                if (text != null) {
                                    editor.setRichTextEditing(true, text);
                                }
                            }
                            childViews.add(view);
                            childWidgetProperties.add(seperatedProperties);
                            childViewWidgetsNames.add(widget.getWidget());
                            childWidgetPropertiesArr.add(eachWidgetProperties);

                            // Server cards always pass true as the binding flag, whatever
                            // newBinding is.
                            parentActivity.applyProperties(tableRowAsCard, view, eachWidgetProperties, tableRowAsCard, tableRowsWidgetsAndOperationArrLst.size(), rowModel.getFormSubmissionID(), true);
                        }
                    }

                    tableRowAsCard.setOperationType(rowModel.getOperationType());
                    boolean skipRow = false;

                    // As with table rows, only UPDATE rows that carry an id can be hidden by an
                    // auto-saved DELETE.
                    if (autoSavedTableRowsModel != null && rowModel.getOperationType().equals(OPERATION_TYPE_UPDATE) && rowModel.getFormSubmissionID() != null) {
                        skipRow = hasDeletedAutoSavedRow(rowModel);
                    }

                    String title = null;
                    if (tableRowAsCardDetailsModel.getTitleCols() != null && tableRowAsCardDetailsModel.getTitleCols().length > 0) {
                        title = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getTitleCols(), headerArr);
                    }

                    String subTitle = null;
                    if (tableRowAsCardDetailsModel.getSubtitleCols() != null && tableRowAsCardDetailsModel.getSubtitleCols().length > 0) {
                        subTitle = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getSubtitleCols(), headerArr);
                    }

                    String desc = null;
                    if (tableRowAsCardDetailsModel.getDesc() != null && tableRowAsCardDetailsModel.getDesc().length > 0) {
                        desc = parentActivity.getTableCardPlaceHolderValue(childViews, tableRowAsCardDetailsModel.getDesc(), headerArr);
                    }

                    ArrayList<LabelsModel> tagsText = null;
                    if (tableRowAsCardDetailsModel.getTags() != null && tableRowAsCardDetailsModel.getTags().length > 0) {
                        tagsText = parentActivity.getTableCardTagsHolderValue(childViews, tableRowAsCardDetailsModel.getTags(), headerArr);
                    }

                    ArrayList<View> upfrontViews = null;
                    if (tableRowAsCardDetailsModel.getUpFrontWidgetsCols() != null && tableRowAsCardDetailsModel.getUpFrontWidgetsCols().length > 0) {
                        upfrontViews = parentActivity.getTableCardUpfrontView(childViews, tableRowAsCardDetailsModel.getUpFrontWidgetsCols());
                    }

                    if (upfrontViews != null && upfrontViews.size() > 0) {
                        parentActivity.setOnValueChangeListener(upfrontViews);
                    }

                    tableRowAsCard.setTableId(getWidgetId());
                    tableRowAsCard.setCardId(cardID);

                    if (checkHasDeleteAction()) {
                        tableRowAsCard.setupLayout(createDeleteRowButtonAction(null, tableRowAsCard, String.valueOf(cardID)));
                    } else {
                        tableRowAsCard.setupLayout(null);
                    }
                    tableRowAsCard.setColWidgets(childViews);
                    tableRowAsCard.setColWidgetsNames(childViewWidgetsNames);
                    tableRowAsCard.setHeaderArr(headerArr);
                    tableRowAsCard.setTableWidgetPropertiesArr(childWidgetPropertiesArr);
                    tableRowAsCard.setValues(title, subTitle, desc, tagsText, upfrontViews);
                    tableRowAsCard.setTableRowAsCardDetailsModel(tableRowAsCardDetailsModel);
                    // Server cards get auto-saved values only on first render, matched by
                    // FormSubmissionID or, failing that, by list position.
                    if (newBinding) {
                        tableRowAsCard.setAutoSavedData(getAutoSavedDataForRow(getAutoSavedData(), tableRowsWidgetsAndOperationArrLst.size(), rowModel.getFormSubmissionID()));
                    }

                    ((InteractionActivity) context).getTableCardsViews().put(cardID, tableRowAsCard);


                    if (tableRowAsCardDetailsModel.isClickThrough()) {
                        tableRowAsCard.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the same editor as for new cards; the card's
                                    // auto-saved values are passed once and then cleared.
                                    InputWidgetDataSource dataSource = parentActivity.makeInputWidgetDataSourceFromTableCard(
                                            ((TableRowAsCardWidget) v).getColWidgets(), ((TableRowAsCardWidget) v).getColWidgetsNames(),
                                            ((TableRowAsCardWidget) v).getTableWidgetPropertiesArr(), ((TableRowAsCardWidget) v).getHeaderArr(), ((TableRowAsCardWidget) v).getCardId(), ((TableRowAsCardWidget) v).getTableId(), false);
                                    if (dataSource != null && dataSource.inputs != null && dataSource.inputs.length > 0) {
                                        dataSource.setSubmitTitle(context.getString(R.string.add));

                                        Gson gson = new Gson();
                                        String dataSourceJson = gson.toJson(dataSource);

                                        Intent intent = new Intent(context, InteractionActivity.class);
                                        byte[] dataSourceJsonZipped = Utils.gzip(dataSourceJson);
                                        intent.putExtra("INPUT_WIDGETS", dataSourceJsonZipped);
                                        intent.putExtra("saveOffline", offlineMode);
                                        intent.putExtra("tableID", getWidgetId());
                                        intent.putExtra("type", getWidgetId());
                                        intent.putExtra("autoSavedData", ((TableRowAsCardWidget) v).getAutoSavedData());

                                        ((TableRowAsCardWidget) v).setAutoSavedData(null);

                                        parentActivity.startActivityForResult(intent, Constants.REQUEST_INTERACTION_FROM_INTERACTION);
                                        parentActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(context, null);
                                }
                            }
                        });
                    }

                    TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
                    if (skipRow) {
                        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_DELETE);
                    } else {
                        tableRowsWidgetsAndOperation.setOperationType(rowModel.getOperationType());
                    }

                    tableRowsWidgetsAndOperation.setRowViews(childViews);
                    tableRowsWidgetsAndOperation.setRowWidgetProperties(childWidgetProperties);
                    tableRowsWidgetsAndOperation.setParentFormMetaID(rowModel.getParentFormMetaID());
                    tableRowsWidgetsAndOperation.setParentFormSubmissionID(rowModel.getParentFormSubmissionID());
                    tableRowsWidgetsAndOperation.setFormSubmissionID(rowModel.getFormSubmissionID());
                    tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
                    // The id is taken before the entry is added, so, as for new cards, its index
                    // part is one less than the entry's position.
                    tableRowsWidgetsAndOperation.setRowId(cardID);

                    if (!skipRow) {
                        layCardView.addView(tableRowAsCard);
                    }
                }
            }
        }
        setAddMoreButtonVisibility();
    }

    /**
     * Looks through every top-level key of the auto-saved JSON whose value is an array, and
     * returns the first RequestBody found, as a string. An element matches when its
     * FormSubmissionID equals the given id; otherwise the element at index position is taken. For
     * example, with [{"FormSubmissionID":"a","RequestBody":{..}},{"RequestBody":{"x":1}}],
     * position 1 and id null, element 0 is skipped and element 1 gives {"x":1}. Any parse failure
     * is printed and null is returned.
     */
    private String getAutoSavedDataForRow(String autoSavedData, int position, String formsubmissionID) {
        try {
            JSONObject requestBodyParentJson = new JSONObject(autoSavedData);
            Iterator<String> keys = requestBodyParentJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = null;
                JSONArray jsonValue = null;
                try {
                    value = requestBodyParentJson.get(key);
                    if (value instanceof JSONArray) {
                        jsonValue = (JSONArray) requestBodyParentJson.get(key);
                    }
                    if (jsonValue != null) {
                        for (int i = 0; i < jsonValue.length(); i++) {
                            // An element whose id matches but which has no RequestBody is passed
                            // over, and the scan continues.
                            if (jsonValue.getJSONObject(i).has("FormSubmissionID") && jsonValue.getJSONObject(i).get("FormSubmissionID").equals(formsubmissionID)) {
                                JSONObject toSet = null;
                                if (jsonValue.getJSONObject(i).has("RequestBody")) {
                                    toSet = jsonValue.getJSONObject(i).getJSONObject("RequestBody");
                                }
                                if (toSet != null) {
                                    return toSet.toString();
                                }
                            } else {
                                if (i == position) {
                                    JSONObject toSet = null;
                                    if (jsonValue.getJSONObject(i).has("RequestBody")) {
                                        toSet = jsonValue.getJSONObject(i).getJSONObject("RequestBody");
                                    }
                                    if (toSet != null) {
                                        return toSet.toString();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Record of one row or card. rowViews and rowWidgetProperties are paired by index, and
     * operationType is ADD for local rows, the server's value for server rows, or DELETE after a
     * delete.
     */
    public class TableRowsWidgetsAndOperation {
        ArrayList<View> rowViews = new ArrayList<>();
        ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties;
        String operationType;
        String ParentFormSubmissionID;
        String ParentFormMetaID;
        String FormSubmissionID;
        JSONObject RequestBody;
        String rowId;

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public ArrayList<View> getRowViews() {
            return rowViews;
        }

        public void setRowViews(ArrayList<View> rowViews) {
            this.rowViews = rowViews;
        }

        public String getOperationType() {
            return operationType;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public String getParentFormSubmissionID() {
            return ParentFormSubmissionID;
        }

        public void setParentFormSubmissionID(String parentFormSubmissionID) {
            ParentFormSubmissionID = parentFormSubmissionID;
        }

        public String getParentFormMetaID() {
            return ParentFormMetaID;
        }

        public void setParentFormMetaID(String parentFormMetaID) {
            ParentFormMetaID = parentFormMetaID;
        }

        public String getFormSubmissionID() {
            return FormSubmissionID;
        }

        public void setFormSubmissionID(String formSubmissionID) {
            FormSubmissionID = formSubmissionID;
        }

        public JSONObject getRequestBody() {
            return RequestBody;
        }

        public void setRequestBody(JSONObject requestBody) {
            RequestBody = requestBody;
        }

        public ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> getRowWidgetProperties() {
            return rowWidgetProperties;
        }

        public void setRowWidgetProperties(ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties) {
            this.rowWidgetProperties = rowWidgetProperties;
        }
    }

    /**
     * position is a child index in layCardView, which skips hidden cards, so it can differ from
     * the list index. In table mode, or for an out-of-range position, nothing happens.
     */
    public void setCardColor(int position, int color) {
        if (rowToCardView) {
            TableRowAsCardWidget temp = (TableRowAsCardWidget) layCardView.getChildAt(position);
            if (temp != null) {
                temp.getLinearLayoutMain().setBackgroundColor(color);
            }
        }
    }

    /**
     * Returns the card's top edge in pixels relative to the card container, or -1 in table mode or
     * when no card sits at that position.
     */
    public int getCardPositionFromTopOfParent(int position) {
        if (rowToCardView) {
            TableRowAsCardWidget temp = (TableRowAsCardWidget) layCardView.getChildAt(position);
            if (temp != null) {
                return temp.getTop();
            }
        }
        return -1;
    }
}
