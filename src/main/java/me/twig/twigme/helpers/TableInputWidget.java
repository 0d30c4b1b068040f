/*
 * Builds a horizontally scrollable table from a TableInputModel. Each model row becomes a TableRow
 * of label or input cells. An optional extra column is controlled by getShowTotal, and an optional
 * extra final row by getShowBalance. setTableInputModel must be called before
 * createTableInputWidget, which reads the model once. createTableInputWidget should run only once,
 * because HorizontalScrollView accepts a single direct child.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import me.twig.twigme.R;
import me.twig.twigme.models.TableInputModel;

public class TableInputWidget extends HorizontalScrollView {

    private TableInputModel tableInputModel;
    private LinearLayout linearLayoutMain;
    /**
     * Set in createTableInputWidget and used to convert the dp sizes there into pixels.
     */
    double pixelDensity;
    private TableLayout tl;

    public TableInputModel getTableInputModel() {
        return tableInputModel;
    }

    public void setTableInputModel(TableInputModel tableInputModel) {
        this.tableInputModel = tableInputModel;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    private boolean isEnable = true;
    private Context context = null;


    public TableInputWidget(Context context) {
        super(context);
        this.context = context;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
    }

    public TableInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public TableInputWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void createTableInputWidget() {
        // Density is read here so that every constructor path gets it.
        pixelDensity = context.getResources().getDisplayMetrics().density;
        tl = new TableLayout(context);
        TableLayout.LayoutParams tllp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tl.setLayoutParams(tllp);
        tl.setWeightSum(1);
        addView(tl);
        // Taken from the first row's cell count, plus one when the extra column is shown; it sizes
        // the final row. Three cells with getShowTotal gives 4.
        int columnCount = 0;

        if (tableInputModel != null) {
            // A single params instance with weight 1 is shared by every cell, so cells split the
            // row width evenly with 2 dp margins.
            TableRow.LayoutParams trParams = new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1);
            int width = (int) (2 * pixelDensity);
            trParams.setMargins(width, width, width, width);
            for (int i = 0; i < tableInputModel.getTable().length; i++) {
                TableRow tr1 = new TableRow(context);
                TableRow.LayoutParams trRowParams = new TableRow.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                tr1.setLayoutParams(trRowParams);
                tr1.setGravity(Gravity.CENTER);
                tr1.setWeightSum(1);
                // Set only while still 0, so later rows with a different cell count don't change
                // it; an empty first row defers it to the next row.
                if (columnCount == 0) {
                    columnCount = tableInputModel.getTable()[i].length;
                    if(tableInputModel.getShowTotal()){
                        columnCount++;
                    }
                }
                for (TableInputModel.TableCell tableCell : tableInputModel.getTable()[i]) {
                    // Only "label" and "editText" produce views; a cell with any other widget type
                    // adds nothing to the row.
                    if (tableCell.getWidgetType().equals("label")) {
                        TextView tv = new TextView(context);
                        // Make it more dynamic
                        tv.setLayoutParams(trParams);
                        // Labels are capped at 150 dp wide, so long text wraps instead of widening
                        // the column.
                        int maxWidth = (int) (150 * pixelDensity);
                        tv.setMaxWidth(maxWidth);
                        tv.setText(tableCell.getValue());
                        // Header styling applies only to row 0, and only when the model asks for a
                        // header.
                        if (tableInputModel.getShowHeader() && i == 0) {
                            tv.setTypeface(Typeface.DEFAULT_BOLD);
                            tv.setGravity(Gravity.CENTER);
                        }
                        tr1.addView(tv);
                    } else if (tableCell.getWidgetType().equals("editText")) {
                        CustomEditText et = new CustomEditText(context);
                        et.setLayoutParams(trParams);
                        // A null cell value becomes empty text.
                        et.setText(tableCell.getValue()!=null?tableCell.getValue():"");
                        et.setBackground(ContextCompat.getDrawable(context, R.drawable.edit_text_box_interaction_light_round));
                        // Only "int" and "float" switch to numeric input and centered text; any
                        // other or null input type keeps the default text input.
                        if (tableCell.getInputType() != null && (tableCell.getInputType().equals("int") || tableCell.getInputType().equals("float"))) {
                            et.setGravity(Gravity.CENTER);
                            if (tableCell.getInputType().equals("float")) {
                                // "float" adds the decimal flag; "int" accepts digits only.
                                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else {
                                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            et.setSingleLine(false);
                            et.setMaxLines(1);
                        }
                        tr1.addView(et);
                    }
                }
                // Each row gets one extra bold cell, but only row 0 shows the
                // tableInputBalanceText label; the rest stay blank.
                if (tableInputModel.getShowTotal()) {
                    TextView tv = new TextView(context);
                    // Make it more dynamic
                    tv.setLayoutParams(trParams);
                    if(i==0){
                        tv.setText(context.getResources().getString(R.string.tableInputBalanceText));
                    }
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setGravity(Gravity.CENTER);
                    tr1.addView(tv);
                }

                tl.addView(tr1);

            }
            // Appends one row of columnCount cells whose first cell holds tableInputTotalText;
            // with columnCount 4 that is the label plus three blank cells.
            if (tableInputModel.getShowBalance()) {
                TableRow tr1 = new TableRow(context);
                TableRow.LayoutParams trRowParams = new TableRow.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                tr1.setLayoutParams(trRowParams);
                tr1.setGravity(Gravity.CENTER);
                tr1.setWeightSum(1);
                for (int i = 0; i < columnCount; i++) {
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(trParams);
                    int maxWidth = (int) (150 * pixelDensity);
                    tv.setMaxWidth(maxWidth);
                    if (i == 0) {
                        tv.setText(context.getResources().getString(R.string.tableInputTotalText));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    tr1.addView(tv);
                }
                tl.addView(tr1);
            }
        }
    }

}
