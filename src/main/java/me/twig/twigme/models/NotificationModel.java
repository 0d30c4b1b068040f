/*
 * Holds one notification as plain get/set pairs with no checks or conversions, so each getter
 * returns exactly what its setter last received, null included. A group and its members share this
 * type: a group has its children list filled and its unread count set, while a single notification
 * leaves the list empty and the count at 0.
 */
package me.twig.twigme.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One business notification kept by NotificationDatabaseHelper; in the grouped list, one group of
 * them: its latest notification's text, image and time, its unread count and its notifications
 * (children), each of which carries the group's position as its row id.
 */
public class NotificationModel implements Serializable {
    /**
     * notificationId names the notification itself, while rowId can be overwritten with a group's
     * position, so the two can differ for the same notification.
     */
    private int notificationId;
    private int rowId;
    private String title;
    private String message;
    private String imgurl;
    private String url;
    private String method;
    private String jsonData;
    /**
     * Kept as text, so any numeric use, such as sorting by time, must parse it first.
     */
    private String timestamp;
    /**
     * Held as an int, so values other than 0 and 1 are stored without complaint.
     */
    private int read;
    private String businessId;
    private String groupTitle;
    private int notificationUnreadCount;
    /**
     * Starts as an empty list, so getChildren never returns null on a new object; the list itself
     * is handed out and no setter replaces it, so a group is filled by adding to what getChildren
     * returns.
     */
    private ArrayList<NotificationModel> children = new ArrayList<>();

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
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

    /**
     * The time it came, in milliseconds, as text.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 0 unread, 1 read.
     */
    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public int getNotificationUnreadCount() {
        return notificationUnreadCount;
    }

    public void setNotificationUnreadCount(int notificationUnreadCount) {
        this.notificationUnreadCount = notificationUnreadCount;
    }

    public ArrayList<NotificationModel> getChildren() {
        return children;
    }
}
