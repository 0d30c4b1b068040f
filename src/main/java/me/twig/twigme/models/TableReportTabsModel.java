package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The tabs of a table report ("table" of a list response): each tab loads its table, or its Gantt
 * chart, from its own request.
 */
public class TableReportTabsModel implements Serializable {
    @SerializedName("tabs")
    private ArrayList<TableReportTab> tableReportTabs;

    public ArrayList<TableReportTab> getTableReportTabs() {
        return tableReportTabs;
    }

    /**
     * Full independent copy through Java serialization; null on any failure.
     */
    public TableReportTabsModel deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new ObjectOutputStream(bos).writeObject(this);
            return (TableReportTabsModel) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * One tab: its title, its type ("table", the default, or "gantt") and the request of its data.
     */
    public static class TableReportTab implements Serializable {
        @SerializedName("title")
        private String title;

        @SerializedName("type")
        private String type;

        @SerializedName("url")
        private String url;

        @SerializedName("method")
        private String method;

        @SerializedName("jsondata")
        private String jsondata;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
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

        public String getJsondata() {
            return jsondata;
        }
    }
}
