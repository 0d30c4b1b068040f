package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How the rows of an input table are shown as cards: the columns (1-based) whose values make each
 * card's title, subtitle and description, its coloured tags, the columns whose widgets show on the
 * card itself, and whether a tap opens the row.
 */
public class TableRowAsCardDetailsModel implements Serializable {

    @SerializedName("titleCols")
    private int[] titleCols;

    @SerializedName("subtitleCols")
    private int[] subtitleCols;

    @SerializedName("desc")
    private int[] desc;

    @SerializedName("tags")
    private TableCardTags[] tags;

    @SerializedName("upFrontWidgetsCols")
    private int[] upFrontWidgetsCols;

    @SerializedName("clickThrough")
    private boolean clickThrough;

    public int[] getTitleCols() {
        return titleCols;
    }

    public int[] getSubtitleCols() {
        return subtitleCols;
    }

    public int[] getDesc() {
        return desc;
    }

    public TableCardTags[] getTags() {
        return tags;
    }

    public int[] getUpFrontWidgetsCols() {
        return upFrontWidgetsCols;
    }

    public boolean isClickThrough() {
        return clickThrough;
    }

    /**
     * A tag made from a column's value, coloured by the value.
     */
    public static class TableCardTags implements Serializable {

        @SerializedName("column")
        private int column;

        @SerializedName("colorDetails")
        private TableTagsColorDetails[] colorDetails;

        public int getColumn() {
            return column;
        }

        public TableTagsColorDetails[] getColorDetails() {
            return colorDetails;
        }
    }

    /**
     * The colour of a tag with this value.
     */
    public static class TableTagsColorDetails implements Serializable {

        @SerializedName("value")
        private String value;

        @SerializedName("color")
        private String color;

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }
}
