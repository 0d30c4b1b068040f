package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One suggestion of a search or list field: either a server search result (title, subtitle,
 * image URL and the "select" value sent back), or an entry of a form's local list (the text shown,
 * the value sent and the ids that tie dependent lists together).
 */
public class SearchSuggestionModel implements Serializable {

    private String title;
    private String subtitle;
    private String imgurl;
    private String select;
    private String onClickUrl;
    private String onClickId;

    private String displayText;
    private String returnObject;
    private String dep_id;
    private String on_dep_id;
    private String on_click_url;
    private String parent_id;
    private boolean local;
    private boolean showMore;

    /**
     * An entry shown as displayText that sends returnObject.
     */
    public SearchSuggestionModel(String displayText, String returnObject) {
        this.displayText = displayText;
        this.returnObject = returnObject;
    }

    /**
     * A server search result.
     */
    public SearchSuggestionModel(String title, String subtitle, String imgurl, String select) {
        this.title = title;
        this.subtitle = subtitle;
        this.imgurl = imgurl;
        this.select = select;
    }

    /**
     * A server search result whose pick posts the form to onClickUrl and puts the widgets of the
     * reply under the widget onClickId.
     */
    public SearchSuggestionModel(String title, String subtitle, String imgurl, String select, String onClickUrl, String onClickId) {
        this(title, subtitle, imgurl, select);
        this.onClickUrl = onClickUrl;
        this.onClickId = onClickId;
    }

    /**
     * An entry of a form's local list; parent_id is the id of the list's widget.
     */
    public SearchSuggestionModel(String displayText, String returnObject, String dep_id, String on_dep_id, String on_click_url, String parent_id, boolean local) {
        this(displayText, returnObject);
        this.dep_id = dep_id;
        this.on_dep_id = on_dep_id;
        this.on_click_url = on_click_url;
        this.parent_id = parent_id;
        this.local = local;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getSelect() {
        return select;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public String getOnClickId() {
        return onClickId;
    }

    /**
     * The text shown: a list entry's text, else a search result's title.
     */
    public String getDisplayText() {
        return displayText != null ? displayText : title;
    }

    /**
     * The value sent: a list entry's value, else a search result's select value.
     */
    public String getReturnObject() {
        return returnObject != null ? returnObject : select;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getOn_dep_id() {
        return on_dep_id;
    }

    public String getOn_click_url() {
        return on_click_url;
    }

    public String getParent_id() {
        return parent_id;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * True for the "show more" row that a long local list ends with.
     */
    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    /**
     * What the drop-down and the field show for this suggestion.
     */
    @Override
    public String toString() {
        return getDisplayText();
    }

    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    @SerializedName("jsondata")
    private String jsondata;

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
