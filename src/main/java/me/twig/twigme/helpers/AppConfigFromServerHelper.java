/*
 * Stores the business configuration JSON from the server and copies its flags into static
 * Constants fields. setConfig first saves the raw string under "app_config_from_server", then
 * parses it and applies the values. getConfig later re-parses the saved string on demand. Applying
 * also resets the theme colour, which needs an Activity.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

import me.twig.twigme.api.Constants;
import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.util.StoredData;

public class AppConfigFromServerHelper implements Serializable
{
	/**
	 * Parses on each call; returns null when nothing has been saved.
	 */
	public static BusinessConfigModel getConfig(Context context)
	{
		String currentConfig = StoredData.get(context, "app_config_from_server");
		
		if(currentConfig != null)
		{
			Gson gson = new Gson();
			BusinessConfigModel configModel = gson.fromJson(currentConfig, BusinessConfigModel.class);
			return configModel;
		}
		
		return null;
	}
	
	/**
	 * Saves the string before parsing, so a config that fails to apply is still kept and returned
	 * by later getConfig calls.
	 */
	public static boolean setConfig(Context context, String config, boolean forFirstTime)
	{
		StoredData.set(context, "app_config_from_server", config);
		return setAppConfigVariables(context, config, forFirstTime);
	}

	/**
	 * Returns false when Gson yields null, e.g. for a null or empty string; Constants keep their
	 * previous values.
	 */
	private static boolean setAppConfigVariables(Context context, String config, boolean forFirstTime)
	{
		Gson gson = new Gson();
		BusinessConfigModel configModel = gson.fromJson(config, BusinessConfigModel.class);
		
		if(configModel != null)
		{
			Constants.ALLOW_LOGIN_ONLY_BUSINESS_USER = configModel.isAllow_login_only_business_user();
			Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL = configModel.isAllow_login_with_only_email();
			Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE = configModel.isAllow_login_with_only_mobile();
			Constants.GOOGLE_LOGIN = configModel.isGoogle_login();
			Constants.SHOW_RECORD_MENU_BUTTON = configModel.isRecord_audio();
			Constants.SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER = configModel.isShow_only_camera_in_image_file_picker();
			Constants.SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER = configModel.isShow_only_file_browse_in_image_file_picker();
			Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN = configModel.getShow_information_popup_with_message_in_my_task_list_screen();
			// Integer.parseInt throws NumberFormatException for a null or non-numeric value. The
			// assignments above are already applied by then, and the rest, including the theme,
			// are skipped.
			Constants.PROJECT_TO_BE_CACHED = Integer.parseInt(configModel.getProject_to_be_cached());
			Constants.SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME = configModel.isShow_language_selection_screen_first_time();
			Constants.BY_PASS_CROP_IMAGE = configModel.isBy_pass_crop_image();
			Constants.BY_PASS_COMPRESS_POPUP = configModel.isBy_pass_compress_popup();
			Constants.IS_GROUP_TYPE_NOTIFICATIONS = configModel.isGroup_type_notifications();
			Constants.IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION = configModel.isBottombar_with_home_and_notification();
			Constants.NOTIFICATION_ON_TOP_BAR = configModel.isNotification_on_topbar();
			Constants.BY_PASS_COMPRESS_POPUP = configModel.isBy_pass_compress_popup();
			Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT = configModel.isShow_request_in_progress_on_connection_timeout();
			Constants.isFlatLayout = configModel.isFlatLayout();
			Constants.showFlatLayoutWithBorder = configModel.isShowFlatLayoutWithBorder();
			Constants.SHOW_THREE_DOTS_ACTION = configModel.isShowThreeDotsAction();
			Constants.FORM_CARD_EXPAND_COLLAPSE_TYPE = configModel.isForm_card_expand_collapse_type();
			Constants.FORM_CARD_IS_EXPAND = configModel.isForm_card_is_expand();
			Constants.TASK_SCREEN_TOP_BAR_FILTER = configModel.getTaskScreenTopBarFilter();
			Constants.WORKFLOW_SWITCHER = configModel.getWorkflow_switcher();
			Constants.SHOW_QR_ON_MENU = configModel.isShow_qr_on_menu();
			Constants.ADD_USER_IN_USER_GROUP = configModel.getAdd_user_in_user_group();
			// The context must be an Activity, or this cast throws ClassCastException after every
			// Constants field has been set.
			ThemeColors.setNewThemeColor((Activity) context, configModel.getMobile_theme_color(), forFirstTime);
			return true;
		}
		else
		{
			return false;
		}
	}
}
