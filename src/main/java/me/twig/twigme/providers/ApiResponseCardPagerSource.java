package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.SearchFilterSortModel;

/**
 * A page with tabs as Gson reads it: the tab titles, each tab's page type (Constants'
 * PAGE_TYPE_*), the tab to open first and one card list per tab.
 */
public class ApiResponseCardPagerSource {
    @SerializedName("data")
    public PagerDataSource data;

    public static class PagerDataSource {
        @SerializedName("tabheader")
        public String[] tabheader;

        @SerializedName("tabPageType")
        public int[] tabPageType;

        @SerializedName("activeTab")
        public int activeTab;

        @SerializedName("elements")
        public TabDataSource[] elements;
    }

    /**
     * One tab: its cards and its search and filter.
     */
    public static class TabDataSource {
        @SerializedName("elements")
        public LinkedList<CardModel> elements;

        @SerializedName("searchAndFilter")
        private SearchFilterSortModel searchAndFilter;

        public SearchFilterSortModel getSearchAndFilter() {
            return searchAndFilter;
        }
    }
}
