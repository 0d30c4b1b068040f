package me.twig.twigme.models;

/**
 * A coloured tag shown on a card: its text and colour (#RRGGBB).
 */
public class LabelsModel {

    private String title;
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
