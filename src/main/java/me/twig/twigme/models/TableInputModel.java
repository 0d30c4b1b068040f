/*
 * Carries a table as a two-dimensional array of cells mapped from the "table" key, with three
 * display flags for header, balance and total that default to false. Each TableCell holds a key, a
 * value, a widget type, an input type defaulting to "float", and its own balance and total flags
 * defaulting to false.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TableInputModel implements Serializable {
    /**
     * An array of row arrays, so rows can differ in length and any row or cell may be null;
     * callers must check bounds for each row.
     */
    @SerializedName("table")
    private TableCell[][] table;

    /**
     * Boxed Boolean rather than boolean, so these flags can hold null as well as true and false,
     * and unboxing a null one throws a NullPointerException.
     */
    @SerializedName("showHeader")
    private Boolean showHeader = false;

    @SerializedName("showBalance")
    private Boolean showBalance = false;

    @SerializedName("showTotal")
    private Boolean showTotal = false;

    public TableInputModel () {

    }

    public Boolean getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(Boolean showHeader) {
        this.showHeader = showHeader;
    }

    public Boolean getShowBalance() {
        return showBalance;
    }

    public void setShowBalance(Boolean showBalance) {
        this.showBalance = showBalance;
    }

    public Boolean getShowTotal() {
        return showTotal;
    }

    public void setShowTotal(Boolean showTotal) {
        this.showTotal = showTotal;
    }

    public TableCell[][] getTable() {
        return table;
    }

    public void setTable(TableCell[][] table) {
        this.table = table;
    }

    /**
     * Static nested class with no reference to an enclosing TableInputModel, so Gson can use
     * the no-arg constructor and field initializers apply.
     */
    public static class TableCell implements Serializable {
        @SerializedName("key")
        private String key;

        @SerializedName("value")
        private String value;

        /**
         * Each cell's balance and total flags are separate from the table-level showBalance and
         * showTotal; nothing in this class ties them together.
         */
        @SerializedName("balance")
        private Boolean balance = false;

        @SerializedName("total")
        private Boolean total = false;

        @SerializedName("widgetType")
        private String widgetType;

        /**
         * A cell whose JSON has no inputType key is therefore treated as "float".
         */
        @SerializedName("inputType")
        private String inputType = "float";

        public TableCell() {

        }

        public String getInputType() {
            return inputType;
        }

        public void setInputType(String inputType) {
            this.inputType = inputType;
        }

        public String getWidgetType() {
            return widgetType;
        }

        public void setWidgetType(String widgetType) {
            this.widgetType = widgetType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Boolean getBalance() {
            return balance;
        }

        public void setBalance(Boolean balance) {
            this.balance = balance;
        }

        public Boolean getTotal() {
            return total;
        }

        public void setTotal(Boolean total) {
            this.total = total;
        }
    }
}
