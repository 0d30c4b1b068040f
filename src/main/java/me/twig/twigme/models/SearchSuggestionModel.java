package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * One suggestion of the top-bar search: what it shows and the request that opens its result.
 */
public class SearchSuggestionModel {
    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    @SerializedName("jsondata")
    private String jsondata;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsondata() {
        return jsondata;
    }
}
