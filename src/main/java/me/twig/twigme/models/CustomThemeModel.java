package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A page's card theme ("custom_theme"): flat cards, with or without borders, or a timeline.
 */
public class CustomThemeModel implements Serializable {
    @SerializedName("flat")
    private boolean flat;

    @SerializedName("showBorder")
    private boolean showBorder;

    @SerializedName("timeLineView")
    private boolean timeLineView;

    public boolean isFlat() {
        return flat;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isTimeLineView() {
        return timeLineView;
    }
}
