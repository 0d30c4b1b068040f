package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One input of a form action, as the server sends it: the widget type (an Android class name such
 * as "android.widget.EditText", or a form type such as "NestedForm") and its properties.
 */
public class InputWidgetDataModel implements Serializable {

    @SerializedName("widget")
    private String widget;

    @SerializedName("properties")
    private WidgetProperties[] properties;

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public WidgetProperties[] getProperties() {
        return properties;
    }

    public void setProperties(WidgetProperties[] properties) {
        this.properties = properties;
    }

    /**
     * One property of a widget: a name ("id", "label", "default", "required", "list" …) with a
     * single value, a list of values, or list entries with metadata.
     */
    public class WidgetProperties implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("value")
        private String value;

        @SerializedName("values")
        private String[] values;

        @SerializedName("metadata")
        private WidgetMetadata[] metadata;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String[] getValues() {
            return values;
        }

        public WidgetMetadata[] getMetadata() {
            return metadata;
        }
    }

    /**
     * One entry of a widget's list: the text shown, the value sent, and the ids that tie dependent
     * lists together (an entry with on_dep_id X is offered once an entry with dep_id X is chosen).
     */
    public class WidgetMetadata implements Serializable {

        @SerializedName("displayText")
        private String displayText;

        @SerializedName("returnObject")
        private String returnObject;

        @SerializedName("dep_id")
        private String dep_id;

        @SerializedName("on_dep_id")
        private String on_dep_id;

        public String getDisplayText() {
            return displayText;
        }

        public String getReturnObject() {
            return returnObject;
        }

        public String getDep_id() {
            return dep_id;
        }

        public String getOn_dep_id() {
            return on_dep_id;
        }
    }
}
