package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.twigme.R;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableInputWidget;
import me.twig.twigme.listeners.TableRowOnClickListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that builds a form from input widget definitions into the table layout tl. It supports
 * nested forms, tables with totals and balances, card lists, expandable panels, cards and single
 * widgets.
 */
public class InteractionActivity extends BaseActivity {

    /**
     * Static, so one layout reference is shared by all instances of this activity.
     */
    private static TableLayout tl;
    private View firstView;
    Activity thisActivity;
    // HashMap Which will be used to find the widget properties from widget i.e. this gives what properties are applied on the given widget
    final Map<View, Map<String, WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    // HashMap Which will be used to find the widget properties by widget name
    final Map<String, Map<String, WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    /**
     * Cells of each input table, keyed by table id, used for column totals and row balances.
     */
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    /**
     * Queue of rich text images to download, keyed 0, 1, 2 … in the order they were found.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();

    //RTEditText
    private RTManager mRTManager;
    /**
     * isFirstClick is shared by all expandable panels. showShowMoreInTableWidget, together with
     * defaultVisibleRowsForTable, decides how many table rows start visible.
     */
    private boolean isFirstClick, showShowMoreInTableWidget;
    private int defaultVisibleRowsForTable;
    private String autoSavedData;
    private boolean offlineMode;

    /**
     * Builds one view per input of the data source into tl and records each view's properties by
     * view and by widget name. It also queues images found in rich text defaults for download. A
     * null or empty data source adds nothing.
     */
    private void generateAndAddwidgetsOnScreen(InputWidgetDataSource dataSource) {
        // start with an empty queue of rich text images to download
        multipleRTEImagesDownload = new HashMap<>();
        if (dataSource != null && dataSource.inputs != null && dataSource.inputs.length > 0) {

            // set once an image of a rich text editor has been queued for download
            boolean hasRTEImages = false;

            inputWidgetLoop:
            for (int i = 0; i < dataSource.inputs.length; i++) {
                TableRow tr = new TableRow(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                tr.setLayoutParams(params);

                InputWidgetDataModel inputModel = dataSource.inputs[i];

                WidgetProperties[] widgetProperties = inputModel.getProperties();
                // Properties are keyed by name, so if a name repeats, the last one in the array
                // wins.
                Map<String, WidgetProperties> propertyNameMap = new HashMap<>();
                for (WidgetProperties widgetProperty : widgetProperties) {
                    propertyNameMap.put(widgetProperty.getName(), widgetProperty);
                }

                if (inputModel.getWidget().equals("NestedForm")) {
                    final DynamicTableInputWidget dynamicTableInputWidget = new DynamicTableInputWidget(this, thisActivity);
                    // Four times the pixel density. At density 2.0 this gives 8 px top and bottom.
                    int margin8 = (int) (Utils.getPixelDensity(thisActivity) * 4);
                    TableLayout.LayoutParams deletParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    deletParams.setMargins(0, margin8, 0, margin8);
                    dynamicTableInputWidget.setLayoutParams(deletParams);
                    boolean hidden = hasPropertyOfWidget(widgetProperties, "hidden", true);
                    if (hidden) {
                        dynamicTableInputWidget.setVisibility(View.GONE);
                    }

                    // Autosaved rows are restored only for visible nested forms, and only when a
                    // row set is stored under this widget's id.
                    if (autoSavedData != null && !hidden) {
                        //check autosaved data and has key store as id than fill information saved to it
                        String id = getPropertyOfWidget(widgetProperties, "id");
                        boolean checkKeyExist = checkKeyExistInAutoSavedData(autoSavedData, id, -1);
                        if (checkKeyExist) {
                            String existingAutoSave = getExistInAutoSavedDataForWidget(autoSavedData, id);
                            if (existingAutoSave != null) {
                                Gson gson = new Gson();
                                DynamicTableRowsModel[] rows = gson.fromJson(existingAutoSave, DynamicTableRowsModel[].class);
                                dynamicTableInputWidget.setAutoSavedTableRowsModel(rows);
                            }
                        }
                    }

                    // CardListDetails is read from the metadata JSON as a string. A parse error is
                    // only printed and leaves it null, which is then passed on below.
                    String cardListDetailsString = getPropertyOfWidget(widgetProperties, "metadata");
                    String cardListDetailsFinal = null;
                    if (cardListDetailsString != null) {
                        try {
                            JSONObject jObj = new JSONObject(cardListDetailsString);
                            if (jObj.has("CardListDetails")) {
                                cardListDetailsFinal = jObj.getString("CardListDetails");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A null value is passed when the metadata lacks CardListDetails or fails to
                    // parse.
                    dynamicTableInputWidget.setCardListDetails(cardListDetailsFinal);
                    dynamicTableInputWidget.setAutoSavedData(this.autoSavedData);
                    dynamicTableInputWidget.setWidgetId(getPropertyOfWidget(widgetProperties, "id"));
                    dynamicTableInputWidget.setTableTitle(getPropertyOfWidget(widgetProperties, "label"));
                    dynamicTableInputWidget.setParentFormMetaID(getPropertyOfWidget(widgetProperties, "formElementID"));
                    dynamicTableInputWidget.setOfflineMode(offlineMode);

                    String dynamicTableRowsApiModel = getPropertyOfWidget(widgetProperties, "api_details");
                    if (dynamicTableRowsApiModel != null) {
                        Gson gson = new Gson();
                        DynamicTableApiModel dynamicTableApiModel = gson.fromJson(dynamicTableRowsApiModel, DynamicTableApiModel.class);
                        dynamicTableInputWidget.setDynamicTableApiModel(dynamicTableApiModel);
                    }

                    // The table is built only when api_details parsed to a model. Without it the
                    // widget is added with no rows started here.
                    if (dynamicTableInputWidget.getDynamicTableApiModel() != null) {
                        dynamicTableInputWidget.startCreatingDynamicTable();
                    }

                    viewWidgetPropertiesMap.put(dynamicTableInputWidget, propertyNameMap);
                    // This map is keyed by widget type name, so each later widget of the same type
                    // replaces the earlier entry. Lookups by view go through
                    // viewWidgetPropertiesMap instead.
                    widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);
                    tl.addView(dynamicTableInputWidget);

                } else if (inputModel.getWidget().equals("TableInputWidget")) {

                    // Everything up to tl.addView is inside this try. Any parse or cast failure
                    // drops this table and moves on to the next input.
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        TableInputWidget tableInputWidget = new TableInputWidget(thisActivity);
                        TableLayout mainDetailsTL = new TableLayout(thisActivity);
                        mainDetailsTL.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        mainDetailsTL.setWeightSum(1f);
                        // With FOCUS_BEFORE_DESCENDANTS and focusable set, the table takes focus
                        // before any of its cells. A cell's keyboard does not open on its own when
                        // the table is shown.
                        mainDetailsTL.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        mainDetailsTL.setFocusable(true);
                        mainDetailsTL.setFocusableInTouchMode(true);

                        boolean hidden = hasPropertyOfWidget(widgetProperties, "hidden", true);
                        if (hidden) {
                            tableInputWidget.setVisibility(View.GONE);
                        }

                        // When cardListDetails is present, the table is shown as a card list
                        // instead of rows.
                        if (hasPropertyOfWidget(widgetProperties, "cardListDetails", false)) {
                            String cardListDetailsString = getPropertyOfWidget(widgetProperties, "cardListDetails");
                            Gson gson = new Gson();
                            TableRowAsCardDetailsModel tableRowAsCardDetailsModel = gson.fromJson(cardListDetailsString, TableRowAsCardDetailsModel.class);

                            // A card list needs at least one non-empty title, subtitle or
                            // description column array, or a non-null tags value. Otherwise it
                            // logs, shows a toast and adds nothing for this input.
                            if (tableRowAsCardDetailsModel == null || !((tableRowAsCardDetailsModel.getTitleCols() != null && tableRowAsCardDetailsModel.getTitleCols().length > 0) || (tableRowAsCardDetailsModel.getSubtitleCols() != null && tableRowAsCardDetailsModel.getSubtitleCols().length > 0) || (tableRowAsCardDetailsModel.getDesc() != null && tableRowAsCardDetailsModel.getDesc().length > 0) || tableRowAsCardDetailsModel.getTags() != null)) {
                                Log.e("TwigMe", "cardListDetails is null");
                                Utils.showToast(this, null);
                            } else {
                                String tableData = getPropertyOfWidget(widgetProperties, "TableData");
                                // Without TableData no card list can be built, so this input adds
                                // nothing beyond the toast.
                                if (tableData != null) {
                                    startMakingCardListFromTable(inputModel.getWidget(), widgetProperties, tableData, tableRowAsCardDetailsModel, hidden);
                                } else {
                                    Log.e("TwigMe", "tableData is null");
                                    Utils.showToast(this, null);
                                }
                            }
                            // the card list takes the place of the table, so the table widget is not added
                            continue inputWidgetLoop;
                        } else {

                            boolean showTotal = false;
                            boolean showBalance = false;
                            // Set from the first row that has a length, normally the header. Later
                            // rows do not change it, so a row with more cells does not widen the
                            // balance or total columns.
                            int totalColumns = 0;    //to store columns in table for row for Balance computing
                            for (WidgetProperties widgetProperty : widgetProperties) {

                                // Property names are upper-cased first, so "showTotal" and
                                // "SHOWTOTAL" match the same branch.
                                String propertyName = widgetProperty.getName().toUpperCase();
                                String valueString = widgetProperty.getValue();
                                String[] valueArray = widgetProperty.getValues();

                                if (propertyName.equals("SHOWTOTAL")) {
                                    // Only the exact lowercase string "true" turns the total on. A
                                    // null value here would throw and drop the table in the catch
                                    // below.
                                    if (valueString.equals("true")) {
                                        showTotal = true;
                                    }
                                } else if (propertyName.equals("SHOWBALANCE")) {
                                    if (valueString.equals("true")) {
                                        showBalance = true;
                                    }
                                } else if (propertyName.equals("TABLEDATA")) {
                                    // Each cell gets weight 1, so cells in a row share the width
                                    // equally. The 2 dp margin is converted to pixels with the
                                    // screen density.
                                    TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                    textViewParams.setMargins((int) (2 * densityScale), (int) (2 * densityScale), (int) (2 * densityScale), (int) (2 * densityScale));

                                    // The table id is the current time in milliseconds. Two tables
                                    // built within the same millisecond share an id, and the later
                                    // views list replaces the earlier one in tableViews.
                                    String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());

                                    // A JSONException from malformed table data reaches the outer
                                    // catch. The whole table widget is then left off the screen,
                                    // because tl.addView comes later in the same try.
                                    JSONArray rowsApiJSONArray = new JSONArray(valueString);

                                    ArrayList<View> views = new ArrayList<>();
                                    int indexOfLastRow = rowsApiJSONArray.length() - 1;

                                    for (int rowPosition = 0; rowPosition < rowsApiJSONArray.length(); rowPosition++) {

                                        JSONArray dataArray = rowsApiJSONArray.getJSONArray(rowPosition);
                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.CENTER);
                                        itemTablerow.setWeightSum(1.0f);

                                        // The first JSON row is treated as the header and painted
                                        // in the app's primary colour.
                                        if (rowPosition == 0) {
                                            itemTablerow.setBackgroundColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                                        }

                                        // Only a zero value is replaced, so an empty header row
                                        // lets the next row set the column count.
                                        if (totalColumns == 0) {
                                            totalColumns = dataArray.length();
                                        }

                                        for (int colIndex = 0; colIndex < dataArray.length(); colIndex++) {

                                            String jsonColString = dataArray.getJSONObject(colIndex).toString();
                                            Gson colGsonObj = new Gson();
                                            InputWidgetDataModel colinputModel = colGsonObj.fromJson(dataArray.getJSONObject(colIndex).toString(), InputWidgetDataModel.class);

                                            Map<String, WidgetProperties> colPropertyNameMap = new HashMap<>();
                                            WidgetProperties[] colWidgetProperties = colinputModel.getProperties();

                                            for (WidgetProperties colWidgetProperty : colWidgetProperties) {
                                                colPropertyNameMap.put(colWidgetProperty.getName(), colWidgetProperty);
                                            }

                                            String colWidgetName = colinputModel.getWidget();

                                            final View colView = getDynamicView(colWidgetName, colWidgetProperties);

                                            if (colView != null) {
                                                // Only CustomEditText cells get a row, column and
                                                // table id and join the views list. Other cell types
                                                // take no part in totals or balances.
                                                if (colView instanceof CustomEditText) {

                                                    ((CustomEditText) colView).setRow(rowPosition);
                                                    ((CustomEditText) colView).setColumn(colIndex);
                                                    ((CustomEditText) colView).setParentTableId(tableId);
                                                    views.add(((CustomEditText) colView));

                                                    // A watcher is attached only when a total or balance
                                                    // is shown. Plain tables then do no recalculation on
                                                    // each keystroke.
                                                    if (showBalance || showTotal) {
                                                        ((CustomEditText) colView).addTextChangedListener(new MyTextWatcher((CustomEditText) colView, showBalance, showTotal, totalColumns) {
                                                            @Override
                                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                            }

                                                            @Override
                                                            public void afterTextChanged(Editable s) {

                                                                // An edit changes its column total, so that total is
                                                                // recomputed. With balances shown, the edited row's
                                                                // balance changes, so the balance column's total is
                                                                // recomputed after it.
                                                                if (s == null) return;
                                                                if (isShowTotal()) {
                                                                    calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getmCustomEditText().getColumn());
                                                                }
                                                                if (isShowBalance()) {

                                                                    calculateBalanceOfRow(getmCustomEditText().getParentTableId(), getmCustomEditText().getRow());
                                                                    calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getBalanceColumnIndex());
                                                                }
                                                            }
                                                        });
                                                    }

                                                }

                                                applyProperties(itemTablerow, colView, colWidgetProperties, tableInputWidget, -1, null, true);

                                                // Rich text cells must be registered with the
                                                // manager before their default HTML is set below.
                                                if ("android.widget.RichTextEditor".equals(colinputModel.getWidget())) {
                                                    mRTManager.registerEditor((RTEditText) colView, true);
                                                    String value = getPropertyOfWidget(colWidgetProperties, "default");
                                                    if (value != null) {
                                                        // This flag stays 0 when no image source is found,
                                                        // and only then is the default text set on the
                                                        // editor. If one or more images were queued, the
                                                        // editor is left without the text at this point.
                                                        int temp_for_images = 0;
                                                        try {
                                                            // queue every image source of the HTML for download
                                                            Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                            Matcher matcher = pattern.matcher(valueString);
                                                            while (matcher.find()) {
                                                                String image_src = matcher.group();
                                                                JSONObject jsonObject = new JSONObject();
                                                                jsonObject.put("rte_id", String.valueOf(colView.getId()));
                                                                jsonObject.put("media_remote_path", image_src);
                                                                jsonObject.put("media_local_path", "");
                                                                jsonObject.put("media_value", valueString);
                                                                // The key is the map size before the put, so keys
                                                                // run 0, 1, 2 … in the order images are found. A
                                                                // third image found gets key 2. This holds only
                                                                // because the map is cleared at the start of the
                                                                // method and nothing is removed during it.
                                                                multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                temp_for_images = 1;
                                                                hasRTEImages = true;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (temp_for_images == 0)
                                                            ((RTEditText) colView).setRichTextEditing(true, valueString);
                                                    }
                                                }

                                                // SuperSpinner views are neither recorded in the
                                                // property maps nor added to the row here.
                                                if (!(colView instanceof SuperSpinner)) {
                                                    viewWidgetPropertiesMap.put(colView, colPropertyNameMap);
                                                    widgetToWidgetPropertiesMap.put(colinputModel.getWidget(), colPropertyNameMap);
                                                    // Each cell is wrapped in a layout made for its row
                                                    // position before it joins the table row.
                                                    itemTablerow.addView(createAndAddLinearLayout(colView, rowPosition));
                                                }
                                            }
                                        }

                                        // The balance cell is appended after the data cells. Its
                                        // column index equals totalColumns, so with 3 data columns
                                        // (0 to 2) the balance sits at column 3.
                                        if (showBalance) {

                                            // Balance cells are built from the table's own
                                            // properties, not from a column's properties.
                                            final View balanceColView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                            if (balanceColView != null) {

                                                // Only the header row gets the balance label. Data
                                                // row cells start empty, and their values come from
                                                // calculateBalanceOfRow.
                                                if (rowPosition == 0) {
                                                    ((TextView) balanceColView).setText(thisActivity.getResources().getString(R.string.tableInputBalanceText));
                                                }

                                                ((TextView) balanceColView).setTypeface(Typeface.DEFAULT_BOLD);
                                                ((TextView) balanceColView).setGravity(Gravity.CENTER);
                                                ((CustomTextView) balanceColView).setRow(rowPosition);
                                                ((CustomTextView) balanceColView).setColumn(totalColumns);
                                                ((CustomTextView) balanceColView).setParentTableId(tableId);
                                                ((CustomTextView) balanceColView).setBalanceType(true);

                                                itemTablerow.addView(balanceColView);

                                                views.add(balanceColView);
                                            }
                                        }

                                        // Hiding applies only when the show-more option is on.
                                        // Otherwise every row stays visible and no "more" row is
                                        // added.
                                        if (showShowMoreInTableWidget) {
                                            // Row 0 is the header, so rows 1 to
                                            // defaultVisibleRowsForTable stay visible. With a
                                            // default of 3, rows 0 to 3 show and row 4 onward
                                            // starts GONE.
                                            if (rowPosition >= defaultVisibleRowsForTable + 1) {
                                                itemTablerow.setVisibility(View.GONE);
                                            }
                                        }
                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The total row comes after all data rows and before the
                                    // "more" row.
                                    if (showTotal) {

                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.CENTER);
                                        itemTablerow.setWeightSum(1.0f);

                                        // without a balance column the last column index is one less
                                        if (!showBalance) {
                                            if (totalColumns > 0) {
                                                totalColumns--;
                                            } else {
                                                // This branch is reached only when totalColumns is
                                                // already 0. It keeps the bound non-negative, so an
                                                // empty first row still yields one total cell.
                                                totalColumns = 0;
                                            }
                                        }

                                        // The loop runs over indices 0 to totalColumns inclusive.
                                        // With 3 data columns and a balance column, totalColumns
                                        // is 3, giving 4 cells (3 data plus balance). Without
                                        // balance it was reduced to 2, giving 3 cells. Cell 0
                                        // carries the "Total" label.
                                        for (int colIndex = 0; colIndex <= totalColumns; colIndex++) {

                                            final View totalColView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                            if (totalColView != null) {

                                                if (colIndex == 0) {
                                                    ((TextView) totalColView).setText(thisActivity.getResources().getString(R.string.tableInputTotalText));
                                                }
                                                ((TextView) totalColView).setTypeface(Typeface.DEFAULT_BOLD);
                                                ((TextView) totalColView).setGravity(Gravity.CENTER);
                                                ((CustomTextView) totalColView).setRow(rowsApiJSONArray.length());
                                                ((CustomTextView) totalColView).setColumn(colIndex);
                                                ((CustomTextView) totalColView).setParentTableId(tableId);
                                                ((CustomTextView) totalColView).setTotalType(true);

                                                itemTablerow.addView(totalColView);

                                                views.add(totalColView);
                                            }
                                        }

                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The "more" row is added only when at least one data row was
                                    // hidden above. With 6 rows (last index 5) and a default of 3,
                                    // rows 4 and 5 are hidden, so it is added. With 4 rows (last
                                    // index 3) it is not.
                                    if (showShowMoreInTableWidget && indexOfLastRow > defaultVisibleRowsForTable) {

                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.LEFT);
                                        itemTablerow.setWeightSum(1.0f);

                                        final View moreView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                        if (moreView != null) {
                                            // This replaces the 2 dp margins set on the same
                                            // params object above with 5 dp, before the "more"
                                            // text uses it.
                                            textViewParams.setMargins((int) (5 * densityScale), (int) (5 * densityScale), (int) (5 * densityScale), (int) (5 * densityScale));
                                            ((TextView) moreView).setLayoutParams(textViewParams);
                                            ((TextView) moreView).setText(thisActivity.getResources().getString(R.string.more));
                                            ((TextView) moreView).setTypeface(Typeface.DEFAULT_BOLD);
                                            ((TextView) moreView).setGravity(Gravity.LEFT);
                                            ((TextView) moreView).setTextSize(2, 15);
                                            ((TextView) moreView).setTextColor(ContextCompat.getColor(this, R.color.md_red_500));

                                            itemTablerow.addView(moreView);

                                            views.add(moreView);
                                        }

                                        itemTablerow.setOnClickListener(new TableRowOnClickListener(InteractionActivity.this, this.thisActivity, mainDetailsTL, new TableRowOnClickListener.TableRowClicked() {
                                            @Override
                                            public void onTableRowClicked(TableLayout tableLayout, View itemView) {

                                                // show the next hidden row; hide the "more" row once the last one is shown
                                                if (tableLayout != null) {
                                                    for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                                        if (tableLayout.getChildAt(i) instanceof TableRow) {
                                                            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
                                                            if (tableRow.getVisibility() == View.GONE) {
                                                                tableRow.setVisibility(View.VISIBLE);
                                                                // The "more" row is the last child added to the
                                                                // table, so childCount - 2 is the child just before
                                                                // it. Each click reveals the first GONE row only,
                                                                // then stops.
                                                                if (i == tableLayout.getChildCount() - 2) {
                                                                    itemView.setVisibility(View.GONE);
                                                                }
                                                                break;
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }));

                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The calculate methods look up cells by this table id. The
                                    // list must therefore be stored before the initial balances
                                    // and totals are computed below.
                                    tableViews.put(tableId, views);
                                    if (showBalance || showTotal) {
                                        if (showBalance) {
                                            // Row 0 is the header, so initial balances are
                                            // computed for data rows 1 to indexOfLastRow only. A
                                            // table with only a header computes none.
                                            for (int rowIndex = 1; rowIndex <= indexOfLastRow; rowIndex++) {
                                                calculateBalanceOfRow(tableId, rowIndex);
                                            }
                                        }
                                        if (showTotal) {
                                            // Column 0 holds the "Total" label, so sums start at
                                            // column 1. When a balance column exists, totalColumns
                                            // equals its index, so the balance column is summed
                                            // too.
                                            for (int colIndex = 1; colIndex <= totalColumns; colIndex++) {
                                                calculateTotalOfColumn(tableId, colIndex);
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        tableInputWidget.addView(mainDetailsTL);

                        // firstView is set only when this table is the very first input.
                        if (i == 0) {
                            firstView = tableInputWidget;
                        }

                        tl.addView(tableInputWidget);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (inputModel.getWidget().equals("android.widget.ExpandablePanel")) {
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        final ExpandableLinearLayout expandableLayout = new ExpandableLinearLayout(thisActivity);
                        // The expand and collapse animation lasts 200 units as set through the
                        // library.
                        expandableLayout.setDuration(200);
                        expandableLayout.setOrientation(LinearLayout.VERTICAL);
                        TableLayout.LayoutParams expandableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        expandableLayoutParams.setMargins(0, 0, 0, (int) (10 * densityScale));
                        expandableLayout.setLayoutParams(expandableLayoutParams);

                        int margin1 = (int) (4 * densityScale);
                        int margin2 = (int) (8 * densityScale);
                        TableLayout linearView = new TableLayout(this);
                        TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(margin1, 0, margin1, margin1);
                        linearView.setLayoutParams(params2);
                        linearView.setPadding(margin2, margin2, margin2, margin2);
                        linearView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        // setElevation exists only from API 21, so older devices get no shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            linearView.setElevation(8);
                        }

                        final Button button = new Button(thisActivity);
                        button.setBackgroundResource(R.drawable.button_borders_primary);
                        button.setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        button.setAllCaps(false);

                        for (WidgetProperties widgetProperty : widgetProperties) {

                            String propertyName = widgetProperty.getName().toUpperCase();
                            String valueString = widgetProperty.getValue();
                            String[] valueArray = widgetProperty.getValues();

                            if (propertyName.equals("PANELTITLE")) {
                                // The down arrow marks a closed panel. The listener below switches
                                // it to an up arrow before opening and back before closing.
                                button.setText(Html.fromHtml(valueString) + "   " + "▼");
                                button.setGravity(Gravity.LEFT);
                                button.setGravity(Gravity.CENTER_VERTICAL);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        // isFirstClick is one field shared by every panel. Only
                                        // the first panel clicked after it is set gets the extra
                                        // initLayout before toggling.
                                        if (isFirstClick) {
                                            expandableLayout.initLayout();
                                            isFirstClick = false;
                                        }
                                        expandableLayout.toggle();
                                        expandableLayout.initLayout();
                                        expandableLayout.requestFocus();
                                    }
                                });

                                expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                                    @Override
                                    public void onPreOpen() {
                                        button.setText(Html.fromHtml(valueString) + "   " + "▲");
                                    }

                                    @Override
                                    public void onPreClose() {
                                        button.setText(Html.fromHtml(valueString) + "   " + "▼");
                                    }
                                });

                                // The title button goes into tl as soon as PANELTITLE is read, so
                                // it sits above the panel added at the end of this branch.
                                tl.addView(button);

                            } else if (propertyName.equals("ICON")) {

                                // getIdentifier returns 0 when no mipmap has this name, so the
                                // icon is then skipped.
                                int icon = getResources().getIdentifier(valueString, "mipmap", getPackageName());

                                if (icon != 0) { // Drawable found
                                    button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                                    // The padding is 15 raw pixels, not scaled by density.
                                    button.setCompoundDrawablePadding(15);
                                    // The button is removed first so addView does not fail on a
                                    // child that already has tl as parent. Re-adding also moves it
                                    // to the end of tl.
                                    tl.removeView(button);
                                    tl.addView(button);
                                }

                            } else if (propertyName.equals("HIDDEN")) {
                                button.setVisibility(View.GONE);
                            } else if (propertyName.equals("PANELWIDGETS")) {

                                // Each panel widget is its own JSON object, deserialized into an
                                // input model.
                                JSONArray dataArray = new JSONArray(valueString);

                                for (int j = 0; j < dataArray.length(); j++) {

                                    String jsonString = dataArray.getJSONObject(j).toString();
                                    Gson gson = new Gson();
                                    InputWidgetDataModel inputModel1 = gson.fromJson(jsonString, InputWidgetDataModel.class);

                                    Map<String, WidgetProperties> propertyNameMap1 = new HashMap<>();
                                    WidgetProperties[] panelWidgetProperties = inputModel1.getProperties();

                                    for (WidgetProperties widgetProperty1 : panelWidgetProperties) {
                                        propertyNameMap1.put(widgetProperty1.getName(), widgetProperty1);
                                    }

                                    String widgetName = inputModel1.getWidget();

                                    View view = getDynamicView(widgetName, widgetProperties);

                                    if (view != null) {

                                        applyProperties(linearView, view, panelWidgetProperties, expandableLayout, -1, null, true);

                                        if ("android.widget.RichTextEditor".equals(inputModel1.getWidget())) {

                                            mRTManager.registerEditor((RTEditText) view, true);

                                            for (WidgetProperties widgetProperty1 : panelWidgetProperties) {
                                                String panelPropertyName = widgetProperty1.getName().toUpperCase();

                                                // Only the DEFAULT property matters here. It carries
                                                // the initial HTML for the panel's rich text editor.
                                                switch (panelPropertyName) {
                                                    case "DEFAULT":
                                                        if (view instanceof RTEditText) {
                                                            int temp_for_images = 0;
                                                            try {
                                                                // queue every image source of the HTML for download
                                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                                Matcher matcher = pattern.matcher(valueString);
                                                                while (matcher.find()) {
                                                                    String image_src = matcher.group();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                                    jsonObject.put("media_remote_path", image_src);
                                                                    jsonObject.put("media_local_path", "");
                                                                    jsonObject.put("media_value", valueString);
                                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                    temp_for_images = 1;
                                                                    hasRTEImages = true;
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (temp_for_images == 0)
                                                                ((RTEditText) view).setRichTextEditing(true, valueString);
                                                        }
                                                        break;
                                                }

                                            }


                                        }

                                        if (!(view instanceof SuperSpinner)) {
                                            viewWidgetPropertiesMap.put(view, propertyNameMap1);
                                            widgetToWidgetPropertiesMap.put(inputModel1.getWidget(), propertyNameMap1);
                                            linearView.addView(view);
                                        }

                                    } else {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel1.getWidget());
                                    }
                                }

                            }
                        }

                        expandableLayout.addView(linearView);

                        if (i == 0) {
                            firstView = expandableLayout;
                        }

                        // The panel starts GONE and is added after its title button, so only the
                        // button shows at first.
                        expandableLayout.setVisibility(View.GONE);

                        tl.addView(expandableLayout);
                    } catch (Exception ex) {
                        // On failure the panel is not added, but a title button already added to
                        // tl stays there.
                        Log.e("INTERACTION", ex.toString());
                    }
                } else if (inputModel.getWidget().equals("android.widget.CardView")) {
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        final CardView cardView = new CardView(thisActivity);
                        int margin4 = (int) (4 * densityScale);
                        TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(margin4, margin4, margin4, (int) (8 * densityScale));
                        cardView.setLayoutParams(params1);

                        TableLayout linearView = new TableLayout(this);
                        TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(margin4, margin4, margin4, margin4);
                        linearView.setLayoutParams(params2);

                        for (WidgetProperties widgetProperty : widgetProperties) {

                            String propertyName = widgetProperty.getName().toUpperCase();
                            String valueString = widgetProperty.getValue();
                            String[] valueArray = widgetProperty.getValues();

                            // The property name is matched as spelled. Color.parseColor throws on
                            // an unknown colour string, and the card then falls back to white.
                            if (propertyName.equals("BACKGROUDCOLOR")) {

                                try {
                                    linearView.setBackgroundColor(Color.parseColor(valueString));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
                                }
                            } else if (propertyName.equals("HIDDEN")) {
                                cardView.setVisibility(View.GONE);
                            } else if (propertyName.equals("CARDWIDGETS")) {

                                // Each card widget is its own JSON object, deserialized into an
                                // input model.
                                JSONArray dataArray = new JSONArray(valueString);

                                for (int j = 0; j < dataArray.length(); j++) {

                                    String jsonString = dataArray.getJSONObject(j).toString();
                                    Gson gson = new Gson();
                                    InputWidgetDataModel inputModel1 = gson.fromJson(jsonString, InputWidgetDataModel.class);
                                    Map<String, WidgetProperties> propertyNameMap1 = new HashMap<>();
                                    WidgetProperties[] cardWidgetProperties = inputModel1.getProperties();

                                    for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                        propertyNameMap1.put(widgetProperty1.getName(), widgetProperty1);
                                    }

                                    String widgetName = inputModel1.getWidget();

                                    View view = getDynamicView(widgetName, widgetProperties);

                                    if (view != null) {

                                        applyProperties(linearView, view, cardWidgetProperties, cardView, -1, null, true);

                                        if ("android.widget.RichTextEditor".equals(inputModel1.getWidget())) {

                                            mRTManager.registerEditor((RTEditText) view, true);

                                            for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                                String cardPropertyName = widgetProperty1.getName().toUpperCase();

                                                switch (cardPropertyName) {
                                                    case "DEFAULT":
                                                        if (view instanceof RTEditText) {
                                                            int temp_for_images = 0;
                                                            try {
                                                                // queue every image source of the HTML for download
                                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                                Matcher matcher = pattern.matcher(valueString);
                                                                while (matcher.find()) {
                                                                    String image_src = matcher.group();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                                    jsonObject.put("media_remote_path", image_src);
                                                                    jsonObject.put("media_local_path", "");
                                                                    jsonObject.put("media_value", valueString);
                                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                    temp_for_images = 1;
                                                                    hasRTEImages = true;
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (temp_for_images == 0)
                                                                ((RTEditText) view).setRichTextEditing(true, valueString);
                                                        }
                                                        break;
                                                }

                                            }
                                        }

                                        // currentLL is the horizontal group of the current widget,
                                        // or null when the widget is not grouped.
                                        LinearLayout currentLL = null;
                                        boolean isInBetweenHorizontalLL = false;
                                        for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                            String groupPropertyName = widgetProperty1.getName().toUpperCase();
                                            String groupValue = widgetProperty1.getValue();
                                            String[] groupValues = widgetProperty1.getValues();

                                            switch (groupPropertyName) {
                                                case "ID":
                                                    // The widget id becomes the view tag, so
                                                    // SHOW_REMAINING_WIDGETS can find widgets through
                                                    // findViewWithTag.
                                                    view.setTag(groupValue);
                                                    break;
                                                case "HORIZONTALGROUP":
                                                    // A horizontal group is looked up by its tag inside
                                                    // this card. Widgets naming the same group share one
                                                    // horizontal row.
                                                    currentLL = (LinearLayout) linearView.findViewWithTag(groupValue);
                                                    if (currentLL == null) {
                                                        currentLL = new LinearLayout(this);
                                                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                                        currentLL.setLayoutParams(params3);
                                                        currentLL.setOrientation(LinearLayout.HORIZONTAL);
                                                        currentLL.setWeightSum(1.0f);

                                                        currentLL.setTag(groupValue);
                                                        // This flag is set only when the group is new. The
                                                        // group is then added to the card once, together
                                                        // with its first widget.
                                                        isInBetweenHorizontalLL = true;
                                                    }

                                                    break;
                                                case "SHOW_REMAINING_WIDGETS":
                                                    final String[] tempValues = groupValues;
                                                    final View clickedView = view;
                                                    final TableLayout tempLinearView = linearView;

                                                    // toggles the widgets whose tags are listed in the property values
                                                    view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // The tag starts as the widget id or null, never
                                                            // "expanded", so the first click always shows the
                                                            // listed widgets. Later clicks alternate between
                                                            // hiding and showing them.
                                                            if (clickedView.getTag() != null && clickedView.getTag().toString().equals("expanded")) {

                                                                for (int i = 0; i < tempValues.length; i++) {

                                                                    if (tempLinearView.findViewWithTag(tempValues[i]) != null) {
                                                                        tempLinearView.findViewWithTag(tempValues[i]).setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                clickedView.setTag("collapsed");

                                                            } else {

                                                                for (int i = 0; i < tempValues.length; i++) {

                                                                    if (tempLinearView.findViewWithTag(tempValues[i]) != null) {
                                                                        tempLinearView.findViewWithTag(tempValues[i]).setVisibility(View.VISIBLE);
                                                                    }

                                                                }

                                                                clickedView.setTag("expanded");
                                                            }

                                                        }
                                                    });

                                                    break;
                                                case "SHOW_ON_CLICK":
                                                    // Such widgets start hidden and appear only when a
                                                    // SHOW_REMAINING_WIDGETS click lists their tag.
                                                    view.setVisibility(View.GONE);
                                                    break;
                                            }
                                        }

                                        // Grouped widgets get weight 1 each and wrap their
                                        // content, so the group's width is shared among them.
                                        if (isInBetweenHorizontalLL) {
                                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            params3.weight = 1.0f;
                                            view.setLayoutParams(params3);
                                            currentLL.addView(view);
                                            linearView.addView(currentLL);
                                        } else {
                                            // For an existing group the widget joins it directly,
                                            // since the group is already in the card.
                                            if (currentLL != null) {
                                                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                params3.weight = 1.0f;
                                                view.setLayoutParams(params3);
                                                currentLL.addView(view);
                                            } else {
                                                linearView.addView(view);
                                            }
                                        }

                                        if (!(view instanceof SuperSpinner)) {
                                            viewWidgetPropertiesMap.put(view, propertyNameMap1);
                                            widgetToWidgetPropertiesMap.put(inputModel1.getWidget(), propertyNameMap1);
                                        }

                                    } else {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel1.getWidget());
                                    }
                                }

                                // The card is registered only inside the CARDWIDGETS branch, so a
                                // card without that property is added to tl but not recorded in
                                // the maps.
                                viewWidgetPropertiesMap.put(cardView, propertyNameMap);
                                widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);
                            }
                        }

                        cardView.addView(linearView);

                        if (i == 0) {
                            firstView = cardView;
                        }

                        tl.addView(cardView);
                    } catch (Exception ex) {
                        Log.e("INTERACTION", ex.toString());
                    }
                } else {

                    // Any other widget type is built as a single view placed in its own table row.
                    final View view = getDynamicView(inputModel.getWidget(), widgetProperties);

                    if (view != null) {

                        applyProperties(tl, view, widgetProperties, tr, -1, null, true);

                        if ("android.widget.RichTextEditor".equals(inputModel.getWidget())) {
                            mRTManager.registerEditor((RTEditText) view, true);

                            for (WidgetProperties widgetProperty : widgetProperties) {

                                String propertyName = widgetProperty.getName().toUpperCase();
                                String valueString = widgetProperty.getValue();
                                String[] valueArray = widgetProperty.getValues();

                                switch (propertyName) {
                                    case "DEFAULT":
                                        if (view instanceof RTEditText) {
                                            int temp_for_images = 0;
                                            try {
                                                // queue every image source of the HTML for download
                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                Matcher matcher = pattern.matcher(valueString);
                                                while (matcher.find()) {
                                                    String image_src = matcher.group();
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                    jsonObject.put("media_remote_path", image_src);
                                                    jsonObject.put("media_local_path", "");
                                                    jsonObject.put("media_value", valueString);
                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                    temp_for_images = 1;
                                                    hasRTEImages = true;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (temp_for_images == 0)
                                                ((RTEditText) view).setRichTextEditing(true, valueString);
                                        }
                                        break;
                                }

                            }
                        }

                        if (!(view instanceof SuperSpinner)) {
                            viewWidgetPropertiesMap.put(view, propertyNameMap);
                            widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);

                            //For rating bar create a linear layout
                            if (view instanceof RatingBar) {
                                LinearLayout lay = new LinearLayout(this);
                                TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                                lay.setLayoutParams(params1);
                                lay.addView(view);

                                tr.addView(lay);
                            } else {
                                tr.addView(view);
                            }

                        }

                    } else {
                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel.getWidget());
                    }

                    // The row counts as the first view even when no view could be built for it.
                    if (i == 0) {
                        firstView = tr;
                    }

                    tl.addView(tr);
                }
            }

            // Initial dependencies run only after every widget is built and recorded in the
            // property maps they read.
            checkAndPerformInitialDepedency(dataSource);

            // Images are handled only after all inputs are processed, so the queue holds every
            // image of the screen. Without storage permission, the permission screen is shown
            // first.
            if (hasRTEImages) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                    intent.putExtra("permissionNames", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    intent.putExtra("message", "Storage access is required on device.");
                    intent.putExtra("type", "RTEDownload");
                    // request code of the storage permission for the rich text image download
                    startActivityForResult(intent, 206);
                } else {
                    new DownloadRTEImageFileFromUrl(this).execute("");
                }
            }
        }

    }

}
