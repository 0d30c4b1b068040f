/*
 * Holds one filter-bar tab that Gson reads from the server's JSON. Label, value, url and method
 * can be overwritten through setters, but jsonData has only a getter, so it keeps what
 * deserialization put there. It is Serializable so that a tab can be passed on as a whole.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tab of a page's filter bar ("upFrontTopFilter"): its label and value, and the request that
 * loads the tab's cards.
 */
public class HorizontalTopFilterModel implements Serializable {
    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    /**
     * The tab request's JSON data, kept as one raw string; only Gson fills it.
     */
    @SerializedName("jsonData")
    private String jsonData;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getJsonData() {
        return jsonData;
    }
}
