package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's businesses, as the stored "businessList" holds them (parsed with Gson).
 */
public class MyBusinessListModel {
    @SerializedName("business_list")
    private MyBusinessList[] businessList;

    public MyBusinessList[] getBusinessList() {
        return businessList;
    }

    /**
     * One business of the list.
     */
    public static class MyBusinessList {
        private String businessDomain;

        public String getBusinessDomain() {
            return businessDomain;
        }
    }
}
