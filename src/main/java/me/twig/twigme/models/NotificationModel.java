package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One business notification kept by NotificationDatabaseHelper.
 */
public class NotificationModel implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
