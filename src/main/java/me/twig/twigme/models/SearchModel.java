/*
 * Gson fills each field from the JSON key in its @SerializedName, so a Java field can be renamed
 * freely but changing an annotation's string stops that key being read. A key missing from the
 * JSON leaves its string null and inAppSearch false.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The search box of a page: where the search goes (or inAppSearch to filter the cards shown),
 * the base body, the hint and the starting text.
 */
public class SearchModel implements Serializable {
    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    /**
     * jsondata, hint and defaultText have getters only, so they keep their parsed values.
     */
    @SerializedName("jsondata")
    private String jsondata;

    @SerializedName("hint")
    private String hint;

    @SerializedName("defaultText")
    private String defaultText;

    @SerializedName("inAppSearch")
    private boolean inAppSearch;

    /**
     * Read as a nested object that stays null when formSearch is absent.
     */
    @SerializedName("formSearch")
    private FormSearchSubmissionModel formSearchSubmissionModel;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getJsondata() {
        return jsondata;
    }

    public String getHint() {
        return hint;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public boolean isInAppSearch() {
        return inAppSearch;
    }

    public FormSearchSubmissionModel getFormSearchSubmissionModel() {
        return formSearchSubmissionModel;
    }

    public void setFormSearchSubmissionModel(FormSearchSubmissionModel formSearchSubmissionModel) {
        this.formSearchSubmissionModel = formSearchSubmissionModel;
    }
}
