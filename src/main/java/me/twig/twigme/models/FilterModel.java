package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter group of a page's search and filter: its label and its elements.
 */
public class FilterModel implements Serializable {
    @SerializedName("label")
    private String label;

    @SerializedName("elements")
    private ArrayList<FilterElementsModel> filterElements;

    public String getLabel() {
        return label;
    }

    public ArrayList<FilterElementsModel> getFilterElements() {
        return filterElements;
    }
}
