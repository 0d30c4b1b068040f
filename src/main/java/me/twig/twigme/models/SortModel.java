package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sort order a page offers; the first selected one is sent as fns_sort.
 */
public class SortModel implements Serializable {
    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    @SerializedName("select")
    private boolean select;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
