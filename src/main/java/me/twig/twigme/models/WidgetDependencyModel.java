package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The show/hide rules of a form: the labels of the widgets shown at first, and per "label:value"
 * of a choice the labels of the widgets that the choice hides and shows.
 */
public class WidgetDependencyModel implements Serializable {

    @SerializedName("showDefault")
    public List<String> showDefault;

    @SerializedName("widgetMap")
    private Map<String, ElementShowHide> widgetMap;

    public Map<String, ElementShowHide> getWidgetMap() {
        return widgetMap;
    }

    /**
     * The widgets (by label) that one choice hides and shows.
     */
    public static class ElementShowHide implements Serializable {

        @SerializedName("hideWidgets")
        public List<String> hideWidgets;

        @SerializedName("showWidets")
        public List<String> showWidets;
    }
}
