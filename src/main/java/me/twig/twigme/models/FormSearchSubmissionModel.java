package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How a form's submissions are searched: the fields the search text is matched on, exactly or
 * not, and whether the matches come back as cards.
 */
public class FormSearchSubmissionModel implements Serializable {
    @SerializedName("fieldLabels")
    private String[] fieldLabels;

    @SerializedName("exactMatch")
    private boolean exactMatch;

    @SerializedName("showCards")
    private boolean showCards = true;

    public String[] getFieldLabels() {
        return fieldLabels;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public boolean isShowCards() {
        return showCards;
    }
}
