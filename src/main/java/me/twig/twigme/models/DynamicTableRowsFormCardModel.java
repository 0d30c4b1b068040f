package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import me.twig.form.models.ElementModel;

/**
 * One row of a nested table on a form card: the row's submission, as form elements (sections
 * holding the fields).
 */
public class DynamicTableRowsFormCardModel {

    @SerializedName("NestedSubmission")
    private NestedSubmissionModel nestedSubmissionModel;

    public NestedSubmissionModel getNestedSubmissionModel() {
        return nestedSubmissionModel;
    }

    /**
     * The row's form elements.
     */
    public static class NestedSubmissionModel {

        @SerializedName("elements")
        private ElementModel[] formElementModel;

        public ElementModel[] getFormElementModel() {
            return formElementModel;
        }
    }
}
