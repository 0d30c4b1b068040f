package me.twig.twigme.models;

/**
 * One stored row of form data: its id and the form's values as JSON text.
 */
public class SyncDataModel {

    private int id;
    private String jsonData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
