package me.twig.twigme.helpers;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The delete button of a nested form's row: it knows its row (a table row or a card) and the
 * row's id.
 */
public class CustomButtonView extends AppCompatImageButton {

    private CustomTableRow customTableRow;
    private TableRowAsCardWidget tableRowAsCardWidget;
    private String rowID;

    public CustomButtonView(Context context) {
        super(context);
    }

    public CustomTableRow getCustomTableRow() {
        return customTableRow;
    }

    public void setCustomTableRow(CustomTableRow customTableRow) {
        this.customTableRow = customTableRow;
    }

    public TableRowAsCardWidget getTableRowAsCardWidget() {
        return tableRowAsCardWidget;
    }

    public void setTableRowAsCardWidget(TableRowAsCardWidget tableRowAsCardWidget) {
        this.tableRowAsCardWidget = tableRowAsCardWidget;
    }

    public String getRowID() {
        return rowID;
    }

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }
}
