package me.twig.twigme.models;

/**
 * A request kept for sending later (a sync task, or a card's offline interaction): its url,
 * method and body, with the id of its row when it was read back from the database, its sync
 * status (OfflineDbHelper's values) and how often sending it was tried.
 */
public class SyncDataModel {
    private int id;
    private String url;
    private String method;
    private String jsonData;
    private int syncStatus;
    private int syncRetryCount;

    public SyncDataModel() {
    }

    public SyncDataModel(String url, String method, String jsonData, int syncStatus, int syncRetryCount) {
        this.url = url;
        this.method = method;
        this.jsonData = jsonData;
        this.syncStatus = syncStatus;
        this.syncRetryCount = syncRetryCount;
    }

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

    public int getSyncStatus() {
        return syncStatus;
    }

    public int getSyncRetryCount() {
        return syncRetryCount;
    }
}
