/*
 * Reads feature switches and settings from the raw resource R.raw.config, parsed as a
 * java.util.Properties file of key=value lines. The public strings name keys in that file. Callers
 * pass one to getConfigValue for a trimmed string, or to getConfigValueBoolean for a flag. Both
 * methods open and parse the whole resource again on every call, with no cache, and fall back to
 * null or false when the file is missing or unreadable.
 */
package me.twig.twigme.helpers;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import me.twig.twigme.R;
import me.twig.twigme.global.TwigMe;
import me.twig.twigme.logger.Log;

public final class ConfigHelper {

    /*config name*/

     public static String IS_WORKFLOW_TYPE_BUSINESS="is_workflow_type_business";

    public static String WORKFLOW_SWITCHER="workflow_switcher";

    public static String ALLOW_BUSINESS_SWITCH="allow_business_switch";

    public static String SHOW_RECORD_MENU_BUTTON="show_record_menu_button";

    public static String IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION="is_bottombar_with_home_and_notification";

    public static String NOTIFICATION_ON_TOPBAR="notification_on_topbar";

    public static String NEW_CARD_ON_TOPBAR="new_card_on_topbar";
    public static String CONFIG_CARD_ON_TOPBAR="config_card_on_topbar";

    public static String SCAN_QR_BUTTON_SEARCH_ADD_FORM ="scan_qr_button_search_add_form";

    public static String SHOW_QR_ON_MENU ="show_qr_on_menu";





    public static String FORM_ELEMENT_SHOW_HIDDEN_ELEMENT_ON_FORM_CARD  ="form_element_show_hidden_element_on_form_card";


    public static String GOOGLE_LOGIN  ="google_login";
    public static String TITLE_BAR_TO_HOME_NAVIGATION  ="title_bar_to_home_navigation";

    /**
     * The key has a capital L, and Properties lookups are case-sensitive, so the config file must
     * spell it exactly this way.
     */
    public static String SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME  ="show_Language_selection_screen_first_time";

    public static String TOOL_BAR_EXPAND_LOCK  ="tool_bar_expand_lock";

    public static String SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN  ="show_information_popup_with_message_in_my_task_list_screen";

    /**
     * The entry looked up in the file is number_of_project_to_be_cached, not the constant's name.
     */
    public static String PROJECT_TO_BE_CACHED  ="number_of_project_to_be_cached";

   public static String SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER ="show_only_camera_in_image_file_picker";

   public static String SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER ="show_only_file_browse_in_image_file_picker";

    public static String KEY_THREE_DOTS_ICON_NAME = "three_dots_icon_name";

    public static String SHOW_LOGGEDIN_USER_DETAILS = "show_loggedin_user_details";

    public static String ALLOW_LOGIN_WITH_ONLY_MOBILE = "allow_login_with_only_mobile";

    public static String ALLOW_LOGIN_WITH_ONLY_EMAIL = "allow_login_with_only_email";

    public static String SHOW_LOGGED_IN_USERNAME_AS_TITLE_IN_APP = "show_logged_in_username_as_title_in_app";

    public static String BY_PASS_CROP_IMAGE = "by_pass_crop_image";

    public static String BY_PASS_COMPRESS_POPUP = "by_pass_compress_popup";

    public static String SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT = "show_request_in_progress_on_connection_timeout";

    public static String ADD_USER_IN_USER_GROUP = "add_user_in_user_group";

    public static String KEY_IS_GROUP_TYPE_NOTIFICATIONS = "group_type_notification";

    public static String ALLOW_LOGIN_ONLY_BUSINESS_USER = "allow_login_only_business_user";

    public static String KEY_APP_NAME = "app_name";

    public static String KEY_BUSINESS_DOMAIN = "business_domain";

    public static String KEY_DOMAIN = "domain";

    /**
     * The entry looked up in the file is gcm_project_id.
     */
    public static String KEY_GCM_SENDER_ID = "gcm_project_id";

    public static String KEY_IS_FLAT_LAYOUT = "flat_layout";

    public static String KEY_IS_FLAT_LAYOUT_WITH_BORDER = "flat_layout_with_border";

    public static String KEY_PROTOCOL = "protocol";

    public static String KEY_BUSINESS_TAG_ID = "business_tag_id";

    public static String FORM_CARD_IS_EXPAND = "form_card_is_expand";

    public static String FORM_CARD_EXPAND_COLLAPSE_TYPE = "form_card_expand_collapse_type";

    public static String GET_USER_DETAILS_FROM_USER = "get_user_details_from_user";

    public static String KEY_SHOW_THREE_DOTS_ACTION = "show_three_dots_action";


    /**
     * Returns the value with surrounding whitespace removed, or null when the key is absent, the
     * resource is missing, or reading fails.
     */
    public static String getConfigValue(String key) {
        Resources resources = TwigMe.getAppContext().getResources();
        // try-with-resources closes the stream on every path, including both catch branches.
        try (InputStream rawResource = resources.openRawResource(R.raw.config)) {
            Properties properties = new Properties();
            properties.load(rawResource);
            String value = properties.getProperty(key);
            return value == null ? null : value.trim();
        } catch (Resources.NotFoundException e) {
            // Resources.NotFoundException is unchecked, so it needs its own catch; both failures
            // only log and fall through to the null return.
            Log.e("TwigMe", "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e("TwigMe", "Failed to open config file.");
        }
        return null;
    }

    public static boolean getConfigValueBoolean(String key) {
        Resources resources = TwigMe.getAppContext().getResources();
        try (InputStream rawResource = resources.openRawResource(R.raw.config)) {
            Properties properties = new Properties();
            properties.load(rawResource);
            // Only the text true, in any letter case, counts: " TRUE " gives true, "yes" or "1"
            // give false, and a missing key defaults to an empty string and so gives false.
            return properties.getProperty(key, "").trim().equalsIgnoreCase("true");
        } catch (Resources.NotFoundException e) {
            Log.e("TwigMe", "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e("TwigMe", "Failed to open config file.");
        }
        return false;
    }

}
