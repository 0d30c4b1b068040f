package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The reply that carries a nested form's header and rows.
 */
public class DynamicTableWidgetsModel {

    @SerializedName("data")
    private DynamicTableWidgetsDataModel data;

    public DynamicTableWidgetsDataModel getData() {
        return data;
    }
}
