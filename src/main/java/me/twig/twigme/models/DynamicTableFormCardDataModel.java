package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * A nested table on a form card: its column headers under "header_row" and its rows under
 * "data_rows".
 */
public class DynamicTableFormCardDataModel {

    @SerializedName("header_row")
    private HeaderRowColumn[] headerRowColumns;

    @SerializedName("data_rows")
    private DynamicTableRowsFormCardModel[] dynamicTableRowsModel;

    public HeaderRowColumn[] getHeaderRowColumns() {
        return headerRowColumns;
    }

    public DynamicTableRowsFormCardModel[] getDynamicTableRowsModel() {
        return dynamicTableRowsModel;
    }

    /**
     * One column header: the label of the field shown in that column.
     */
    public static class HeaderRowColumn {

        @SerializedName("fieldLabel")
        private String fieldLabel;

        public String getFieldLabel() {
            return fieldLabel;
        }
    }
}
