package me.twig.twigme.models;

/**
 * A request kept for sending later (a card's offline interaction): its url, method and body, its
 * sync status (OfflineDbHelper's values) and how often sending it was tried.
 */
public class SyncDataModel {
    private final String url;
    private final String method;
    private final String jsonData;
    private final int syncStatus;
    private final int syncRetryCount;

    public SyncDataModel(String url, String method, String jsonData, int syncStatus, int syncRetryCount) {
        this.url = url;
        this.method = method;
        this.jsonData = jsonData;
        this.syncStatus = syncStatus;
        this.syncRetryCount = syncRetryCount;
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

    public int getSyncStatus() {
        return syncStatus;
    }

    public int getSyncRetryCount() {
        return syncRetryCount;
    }
}
