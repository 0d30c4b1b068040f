package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * One chip of a form search field: the text shown ("view") and the value sent ("select").
 */
public class FormSearchSuggestionModel {

    @SerializedName("view")
    private String view;

    @SerializedName("select")
    private String select;

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}
