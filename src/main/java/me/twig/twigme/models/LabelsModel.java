package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A coloured label shown on a card.
 */
public class LabelsModel implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("color")
    private String color;

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
