/*
 * Holds the string settings for two user lookups as Gson maps them. A self-sign-up group has a
 * form, the field to search it on, and two add-user values. A user-details group has a form and
 * its search field. There is also one boolean check flag. Plain accessors store and return every
 * value unchanged.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUserDetailsFromUserModel  implements Serializable {
    /**
     * These are static constants, so neither Gson nor Java serialization reads or writes them;
     * they are fixed tag strings, not part of the JSON.
     */
    final public static String ON_SIGNUP_FORM = "signup_form";
    final public static String ON_USER_DETAILS_FORM = "user_details_form";

    /**
     * Null until set from JSON or a setter; no default is given for any of the string fields.
     */
    @SerializedName("SearchSelfSignUpForm")
    private String searchSelfSignUpForm;

    @SerializedName("SearchSelfSignUpFormOnField")
    private String searchSelfSignUpFormOnField;

    @SerializedName("SelfSignUpAddUserName")
    private String selfSignUpAddUserName;

    @SerializedName("SelfSignUpAddUserSystemID")
    private String selfSignUpAddUserSystemID;

    @SerializedName("SearchUserDetailsForm")
    private String searchUserDetailsForm;

    @SerializedName("SearchUserDetailsFormOnField")
    private String searchUserDetailsFormOnField;

    /**
     * Unlike every other key here, this one is camelCase, so the JSON must spell it
     * selfSignUpCheck exactly. It stays false when the key is absent, because the implicit
     * constructor runs this initializer.
     */
    @SerializedName("selfSignUpCheck")
    private boolean selfSignUpCheck = false;

    public boolean isSelfSignUpCheck() {
        return selfSignUpCheck;
    }

    public void setSelfSignUpCheck(boolean selfSignUpCheck) {
        this.selfSignUpCheck = selfSignUpCheck;
    }

    public String getSearchSelfSignUpForm() {
        return searchSelfSignUpForm;
    }

    public String getSearchUserDetailsForm() {
        return searchUserDetailsForm;
    }

    public void setSearchUserDetailsForm(String searchUserDetailsForm) {
        this.searchUserDetailsForm = searchUserDetailsForm;
    }

    public String getSearchUserDetailsFormOnField() {
        return searchUserDetailsFormOnField;
    }

    public void setSearchUserDetailsFormOnField(String searchUserDetailsFormOnField) {
        this.searchUserDetailsFormOnField = searchUserDetailsFormOnField;
    }

    public void setSearchSelfSignUpForm(String searchSelfSignUpForm) {
        this.searchSelfSignUpForm = searchSelfSignUpForm;
    }

    public String getSearchSelfSignUpFormOnField() {
        return searchSelfSignUpFormOnField;
    }

    public void setSearchSelfSignUpFormOnField(String searchSelfSignUpFormOnField) {
        this.searchSelfSignUpFormOnField = searchSelfSignUpFormOnField;
    }

    public String getSelfSignUpAddUserName() {
        return selfSignUpAddUserName;
    }

    public void setSelfSignUpAddUserName(String selfSignUpAddUserName) {
        this.selfSignUpAddUserName = selfSignUpAddUserName;
    }

    public String getSelfSignUpAddUserSystemID() {
        return selfSignUpAddUserSystemID;
    }

    public void setSelfSignUpAddUserSystemID(String selfSignUpAddUserSystemID) {
        this.selfSignUpAddUserSystemID = selfSignUpAddUserSystemID;
    }
}
