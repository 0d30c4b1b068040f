package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The attributes of a form action's interaction, as the server sends them: the show/hide rules of
 * its widgets.
 */
public class InteractionAttributesModel implements Serializable {

    @SerializedName("widgetDependency")
    public WidgetDependencyModel widgetDependency;

    public WidgetDependencyModel getWidgetDependency() {
        return widgetDependency;
    }
}
