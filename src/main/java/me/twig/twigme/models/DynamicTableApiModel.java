package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The request that fetches a nested form's header and rows, with the row limits (0 for none) and
 * the row actions allowed ("ADD", "DELETE" …).
 */
public class DynamicTableApiModel {

    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    @SerializedName("jsonData")
    private String jsonData;

    @SerializedName("minRows")
    private int minRows;

    @SerializedName("maxRows")
    private int maxRows;

    @SerializedName("allowedActions")
    private String[] allowedActions;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getMinRows() {
        return minRows;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public String[] getAllowedActions() {
        return allowedActions;
    }
}
