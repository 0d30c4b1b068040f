/*
 * Holds the business settings as fixed values. There are only getters, so once Gson fills an
 * instance, or Java deserialization restores one, nothing in this class changes it. A key the JSON
 * leaves out leaves a boolean false, a string null and the filter array null.
 */
package me.twig.twigme.models;

import java.io.Serializable;

/**
 * The business set-up that the server sends with the app config (Gson maps it by field name);
 * AppConfigFromServerHelper stores it and copies its flags into Constants.
 */
public class BusinessConfigModel implements Serializable {
    /**
     * Gson matches each key to the field name exactly as spelled, so most keys here are snake_case
     * while a few further down, such as flatLayout, are camelCase.
     */
    private boolean allow_login_only_business_user;
    private boolean allow_login_with_only_email;
    private boolean allow_login_with_only_mobile;
    private boolean google_login;
    private boolean record_audio;
    private boolean show_only_camera_in_image_file_picker;
    private boolean show_only_file_browse_in_image_file_picker;
    /**
     * Text rather than a flag: null when the key is absent, otherwise the message as the server
     * sends it.
     */
    private String show_information_popup_with_message_in_my_task_list_screen;
    private String project_to_be_cached;
    private boolean show_language_selection_screen_first_time;
    private boolean by_pass_crop_image;
    private boolean by_pass_compress_popup;
    private boolean group_type_notifications;
    private boolean bottombar_with_home_and_notification;
    private boolean notification_on_topbar;
    private boolean show_request_in_progress_on_connection_timeout;
    /**
     * CardModel carries flags with these same names, which the page sets on each card.
     */
    private boolean flatLayout;
    private boolean showFlatLayoutWithBorder;
    private boolean showThreeDotsAction;
    private boolean form_card_expand_collapse_type;
    private boolean form_card_is_expand;
    /**
     * Null when the key is absent; the getter hands back the array itself, so changing its
     * elements changes this config.
     */
    private TaskScreenTopBarFilter[] taskScreenTopBarFilter;
    /**
     * Null when absent and kept as the server's text; nothing here checks its value.
     */
    private String workflow_switcher;
    private boolean show_qr_on_menu;
    private String add_user_in_user_group;
    /**
     * Kept as the raw string; nothing in this class parses it or checks it as a colour.
     */
    private String mobile_theme_color;
    private String logo_url;

    public boolean isAllow_login_only_business_user() {
        return allow_login_only_business_user;
    }

    public boolean isAllow_login_with_only_email() {
        return allow_login_with_only_email;
    }

    public boolean isAllow_login_with_only_mobile() {
        return allow_login_with_only_mobile;
    }

    public boolean isGoogle_login() {
        return google_login;
    }

    public boolean isRecord_audio() {
        return record_audio;
    }

    public boolean isShow_only_camera_in_image_file_picker() {
        return show_only_camera_in_image_file_picker;
    }

    public boolean isShow_only_file_browse_in_image_file_picker() {
        return show_only_file_browse_in_image_file_picker;
    }

    public String getShow_information_popup_with_message_in_my_task_list_screen() {
        return show_information_popup_with_message_in_my_task_list_screen;
    }

    public String getProject_to_be_cached() {
        return project_to_be_cached;
    }

    public boolean isShow_language_selection_screen_first_time() {
        return show_language_selection_screen_first_time;
    }

    public boolean isBy_pass_crop_image() {
        return by_pass_crop_image;
    }

    public boolean isBy_pass_compress_popup() {
        return by_pass_compress_popup;
    }

    public boolean isGroup_type_notifications() {
        return group_type_notifications;
    }

    public boolean isBottombar_with_home_and_notification() {
        return bottombar_with_home_and_notification;
    }

    public boolean isNotification_on_topbar() {
        return notification_on_topbar;
    }

    public boolean isShow_request_in_progress_on_connection_timeout() {
        return show_request_in_progress_on_connection_timeout;
    }

    public boolean isFlatLayout() {
        return flatLayout;
    }

    public boolean isShowFlatLayoutWithBorder() {
        return showFlatLayoutWithBorder;
    }

    public boolean isShowThreeDotsAction() {
        return showThreeDotsAction;
    }

    public boolean isForm_card_expand_collapse_type() {
        return form_card_expand_collapse_type;
    }

    public boolean isForm_card_is_expand() {
        return form_card_is_expand;
    }

    public TaskScreenTopBarFilter[] getTaskScreenTopBarFilter() {
        return taskScreenTopBarFilter;
    }

    public String getWorkflow_switcher() {
        return workflow_switcher;
    }

    public boolean isShow_qr_on_menu() {
        return show_qr_on_menu;
    }

    public String getAdd_user_in_user_group() {
        return add_user_in_user_group;
    }

    public String getMobile_theme_color() {
        return mobile_theme_color;
    }

    public String getLogo_url() {
        return logo_url;
    }
}
