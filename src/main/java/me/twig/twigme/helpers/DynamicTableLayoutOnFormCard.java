/*
 * Builds a vertical card section that shows a table fetched from a server: an optional bold title,
 * then a horizontally scrollable TableLayout holding one header row and one row per usable record.
 * Callers set the title, parent activity and DynamicTableApiModel through the setters, then call
 * startCreatingDynamicTable. That method builds the empty views and starts the request in
 * getDataFromServer. The response callback parses the JSON into a DynamicTableFormCardModel and
 * passes it to makeDynamicTable, which fills in the header and body rows. No cell view is built
 * here; each cell is added through CardAdapter.addElementView, which is given this layout and the
 * target row.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import me.twig.form.models.ElementModel;
import me.twig.twigme.R;
import me.twig.twigme.adapters.CardAdapter;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableFormCardDataModel;
import me.twig.twigme.models.DynamicTableFormCardModel;
import me.twig.twigme.models.DynamicTableRowsFormCardModel;
import me.twig.twigme.util.Utils;

public class DynamicTableLayoutOnFormCard extends LinearLayout {
    /**
     * Holds the header and data rows. It is created in startCreatingDynamicTable, so rows can only
     * be added after that call has run.
     */
    TableLayout dynamicTableInputLayout;
    Activity parentActivity;
    private Context context = null;

    TextView tableTitleTxt;
    /**
     * Display density in pixels per dp, used to turn dp sizes into pixels. At density 2.0, for
     * example, the 15 dp bottom margin becomes 30 px.
     */
    double pixelDensity;
    String tableTitle;
    HorizontalScrollView horizontalScrollView;

    /**
     * Must be set before startCreatingDynamicTable, which reads its URL and method directly.
     */
    DynamicTableApiModel dynamicTableApiModel;
    /**
     * Holds the most recent parsed server response; each successful fetch replaces it.
     */
    DynamicTableFormCardModel dynamicTableFormCardModel;

    public DynamicTableLayoutOnFormCard(Context context) {
        super(context);
        this.parentActivity = parentActivity;
        this.context = context;

        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // initVariables has to run before the margin is computed, because the margin is multiplied
        // by pixelDensity and that field is 0 until then.
        initVariables();
        layoutParams.setMargins(0, 0, 0, (int) (pixelDensity * 15));
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
    }

    /**
     * The XML constructors store only the context. pixelDensity is filled in later, when
     * startCreatingDynamicTable calls initVariables.
     */
    public DynamicTableLayoutOnFormCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DynamicTableLayoutOnFormCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public String getTableTitle() {
        return tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public DynamicTableApiModel getDynamicTableApiModel() {
        return dynamicTableApiModel;
    }

    public void setDynamicTableApiModel(DynamicTableApiModel dynamicTableApiModel) {
        this.dynamicTableApiModel = dynamicTableApiModel;
    }

    /**
     * Reads the density from the current resources. startCreatingDynamicTable calls it again, so
     * views built by the XML constructors also get a value.
     */
    void initVariables() {
        pixelDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Builds the views in a fixed order (title, then scroll view, then the table inside it) and
     * only then asks the server for data, so rows added later go into a table that is already in
     * place. If the URL or method is null, a toast is shown and the empty table stays.
     */
    public void startCreatingDynamicTable() {
        initVariables();

        tableTitleTxt = new TextView(context);
        // Padding is 5 dp on the left, right and bottom and 10 dp on top; at density 3.0 that is
        // 15 px and 30 px.
        tableTitleTxt.setPadding((int) (pixelDensity * 5), (int) (pixelDensity * 10), (int) (pixelDensity * 5), (int) (pixelDensity * 5));
        // With a null title the text view is still created but never added, so the table starts at
        // the top of the card.
        if (tableTitle != null) {
            tableTitleTxt.setText(tableTitle);
            tableTitleTxt.setTypeface(Typeface.DEFAULT_BOLD);
            tableTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(tableTitleTxt);
        }

        // Wrapping the table in a horizontal scroll view lets a wide table scroll sideways inside
        // the card's width.
        horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(horizontalScrollView);

        dynamicTableInputLayout = new TableLayout(context);
        dynamicTableInputLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        horizontalScrollView.addView(dynamicTableInputLayout);

        if (dynamicTableApiModel.getUrl() != null && dynamicTableApiModel.getMethod() != null) {
            getDataFromServer();
        } else {
            Utils.showToast(context, context.getString(R.string.invalid_data));
        }
    }

    /**
     * Sends the model's URL, method and JSON body. Rows are built only when the response parses to
     * a non-null model. On failure, the "" prefix turns a null failure message into the text
     * "null" rather than passing null to the toast.
     */
    public void getDataFromServer() {
        TwigmeAPI.fetch(context, dynamicTableApiModel.getUrl(), dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                Gson gson = new Gson();
                dynamicTableFormCardModel = gson.fromJson(callResult.getResponseText(), DynamicTableFormCardModel.class);
                if (dynamicTableFormCardModel != null) {
                    makeDynamicTable(dynamicTableFormCardModel);
                } else {
                    Utils.showToast(context, context.getString(R.string.invalid_data));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                Utils.showToast(context, "" + callResult.getFailureMessage());
            }
        });
    }

    /**
     * Nothing is drawn unless both the data block and its header columns are non-null. Body rows
     * are added only when the row array is non-empty, so a response that has headers but no rows
     * gives a table with just the header.
     */
    private void makeDynamicTable(DynamicTableFormCardModel dynamicTableFormCardModel1) {
        if (dynamicTableFormCardModel1.getData() != null && dynamicTableFormCardModel1.getData().getHeaderRowColumns() != null) {
            createHeaderRowOfTable(dynamicTableFormCardModel1.getData().getHeaderRowColumns());

            if (dynamicTableFormCardModel1.getData().getDynamicTableRowsModel() != null && dynamicTableFormCardModel1.getData().getDynamicTableRowsModel().length > 0) {
                createRowsOfTable(dynamicTableFormCardModel1.getData().getDynamicTableRowsModel());
            }
        }
    }

    /**
     * Each header column becomes a TEXT_VIEW element labelled with the column's field label and is
     * added through CardAdapter with row index 0; data rows start at index 1. The row uses the
     * theme's primary color as its background.
     */
    private void createHeaderRowOfTable(DynamicTableFormCardDataModel.HeaderRowColumn[] headerRowColumns) {
        TableRow tableHeaderRow = new TableRow(context);
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        int margin = (int) (2.0 * pixelDensity);
        tableRowParams.setMargins(margin, margin, margin, margin);
        tableHeaderRow.setBackgroundColor(Utils.getAttributeColor(context, R.attr.appColorPrimary));

        for (DynamicTableFormCardDataModel.HeaderRowColumn headerRowColumn : headerRowColumns) {
            ElementModel elementModel = new ElementModel();
            elementModel.setElementType("TEXT_VIEW");
            elementModel.setFieldLabel(headerRowColumn.getFieldLabel());
            CardAdapter.addElementView(parentActivity, elementModel, this, true, tableHeaderRow, true, 0);
        }
        // The row's parameters are wrapped in TableLayout.LayoutParams because the row's parent is
        // the TableLayout, not another row.
        dynamicTableInputLayout.addView(tableHeaderRow, new TableLayout.LayoutParams(tableRowParams));
    }

    /**
     * The index counts only rows that are actually added. A row with no nested submission or no
     * form elements is skipped without using up an index, so for rows [valid, skipped, valid] the
     * indices passed are 1 and 2.
     */
    private void createRowsOfTable(DynamicTableRowsFormCardModel[] dynamicTableRowsModel) {
        int tableRowIndex = 1;
        for (DynamicTableRowsFormCardModel row : dynamicTableRowsModel) {
            if (row.getNestedSubmissionModel() != null && row.getNestedSubmissionModel().getFormElementModel() != null) {
                CustomTableRow tableRow = new CustomTableRow(context);
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                        new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT)
                );
                tableRow.setGravity(Gravity.CENTER);
                tableRow.setWeightSum(1.0f);
                int margin = (int) (2.0 * pixelDensity);
                tableRowParams.setMargins(margin, margin, margin, margin);
                // Cells come from two levels: the child elements of each form element are
                // flattened, in order, into one table row.
                for (ElementModel element : row.getNestedSubmissionModel().getFormElementModel()) {
                    for (ElementModel elementModel : element.getElements()) {
                        CardAdapter.addElementView(parentActivity, elementModel, this, true, tableRow, false, tableRowIndex);
                    }
                }
                dynamicTableInputLayout.addView(tableRow, new TableLayout.LayoutParams(tableRowParams));
                tableRowIndex++;
            }
        }
    }
}
