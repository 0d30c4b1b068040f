package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of a nested form, as the server sends it and as the form's autosave keeps it: its
 * submission ids, the operation on it ("ADD", "UPDATE", "DELETE") and its widgets.
 */
public class DynamicTableRowsModel implements Serializable {

    @SerializedName("FormSubmissionID")
    private String formSubmissionID;

    @SerializedName("OperationType")
    private String operationType;

    @SerializedName("ParentFormMetaID")
    private String parentFormMetaID;

    @SerializedName("ParentFormSubmissionID")
    private String parentFormSubmissionID;

    @SerializedName("NestedSubmission")
    private NestedSubmissionModel nestedSubmissionModel;

    public String getFormSubmissionID() {
        return formSubmissionID;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getParentFormMetaID() {
        return parentFormMetaID;
    }

    public String getParentFormSubmissionID() {
        return parentFormSubmissionID;
    }

    public NestedSubmissionModel getNestedSubmissionModel() {
        return nestedSubmissionModel;
    }

    /**
     * The widgets of one row.
     */
    public static class NestedSubmissionModel implements Serializable {

        @SerializedName("rowWidgets")
        private InputWidgetDataModel[] rowWidgets;

        public InputWidgetDataModel[] getRowWidgets() {
            return rowWidgets;
        }
    }
}
