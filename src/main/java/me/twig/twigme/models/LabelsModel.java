package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A coloured label or tag shown on a card: its text and colour (#RRGGBB).
 */
public class LabelsModel implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("color")
    private String labelColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }
}
