/*
 * Holds one filter choice that Gson reads from the server's filter JSON. Type, label and value are
 * only read, while select and the two current range bounds have setters, so the user's picks are
 * written back onto the same object. It is Serializable so that a FilterModel group holding these
 * in its list can itself be serialized.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a filter group, of a type Constants names (CHECKBOX_TYPE_FILTER,
 * RADIO_TYPE_FILTER or RANGE_TYPE_FILTER). A range carries the bounds chosen.
 */
public class FilterElementsModel implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("label")
    private String elementLabel;

    @SerializedName("value")
    private String value;

    @SerializedName("select")
    private boolean select;

    /**
     * Both bounds are kept as strings, as the JSON gives them, so a caller must parse them before
     * comparing them as numbers.
     */
    @SerializedName("currMinVal")
    private String currMinVal;

    @SerializedName("currMaxVal")
    private String currMaxVal;

    public String getType() {
        return type;
    }

    public String getElementLabel() {
        return elementLabel;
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

    public String getCurrMinVal() {
        return currMinVal;
    }

    public void setCurrMinVal(String currMinVal) {
        this.currMinVal = currMinVal;
    }

    public String getCurrMaxVal() {
        return currMaxVal;
    }

    public void setCurrMaxVal(String currMaxVal) {
        this.currMaxVal = currMaxVal;
    }
}
