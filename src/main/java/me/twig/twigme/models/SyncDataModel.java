package me.twig.twigme.models;

/**
 * One request kept for sending later: the url, the HTTP method and the JSON body, with the id of
 * its row when it was read back from the database.
 */
public class SyncDataModel {
    private int id;
    private String url;
    private String method;
    private String jsonData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
