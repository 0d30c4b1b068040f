package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

/**
 * A card page as Gson reads it: the error flag, the page's kind and title, and its data. formID
 * names the form whose submissions the page lists; saveOffline asks for the page's projects to be
 * cached for offline use.
 */
public class ApiResponseCardListSource {
    @SerializedName("error")
    public boolean error;

    @SerializedName("pageType")
    public int pageType;

    @SerializedName("title")
    public String title;

    @SerializedName("pageContext")
    public String pageContext;

    @SerializedName("formID")
    public String formID;

    @SerializedName("saveOffline")
    public boolean saveOffline;

    @SerializedName("data")
    public CardListDataSource data;
}
