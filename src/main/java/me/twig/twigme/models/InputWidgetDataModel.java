package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One input of a form action, as the server sends it: the Android widget class that shows it and
 * its properties (id, label, default, ...).
 */
public class InputWidgetDataModel implements Serializable {
    @SerializedName("widget")
    private String widget;

    @SerializedName("properties")
    private WidgetProperties[] properties;

    public String getWidget() {
        return widget;
    }

    public WidgetProperties[] getProperties() {
        return properties;
    }

    /**
     * A property of an input: its name and value.
     */
    public static class WidgetProperties implements Serializable {
        @SerializedName("name")
        private String name;

        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
