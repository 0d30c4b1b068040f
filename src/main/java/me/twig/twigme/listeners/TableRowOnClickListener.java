package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

/**
 * The click of a row of a form's input table (its "more" row): hands the table and the clicked
 * row to the form.
 */
public class TableRowOnClickListener implements View.OnClickListener {

    public interface TableRowClicked {
        void onTableRowClicked(TableLayout tableLayout, View itemView);
    }

    private final TableLayout tableLayout;
    private final TableRowClicked tableRowClicked;

    public TableRowOnClickListener(Context context, Activity activity, TableLayout tableLayout, TableRowClicked tableRowClicked) {
        this.tableLayout = tableLayout;
        this.tableRowClicked = tableRowClicked;
    }

    @Override
    public void onClick(View view) {
        tableRowClicked.onTableRowClicked(tableLayout, view);
    }
}
