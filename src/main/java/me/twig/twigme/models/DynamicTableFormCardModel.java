package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The reply that carries the header and rows of a nested table shown on a form card.
 */
public class DynamicTableFormCardModel {

    @SerializedName("data")
    private DynamicTableFormCardDataModel data;

    public DynamicTableFormCardDataModel getData() {
        return data;
    }
}
