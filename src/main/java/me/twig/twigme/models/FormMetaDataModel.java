package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "MetaData" of a form's definition; here only the search over its submissions.
 */
public class FormMetaDataModel {
    @SerializedName("searchSubmissions")
    private FormSearchSubmissionModel formSearchSubmissionModel;

    public FormSearchSubmissionModel getFormSearchSubmissionModel() {
        return formSearchSubmissionModel;
    }
}
