package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A request: its url, method and JSON body. Also one entry of the screen history.
 */
public class UrlMethodJsonDataModel implements Serializable {
    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    @SerializedName("jsonData")
    private String jsonData;

    public UrlMethodJsonDataModel(String url, String method, String jsonData) {
        this.url = url;
        this.method = method;
        this.jsonData = jsonData;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsonData() {
        return jsonData;
    }
}
