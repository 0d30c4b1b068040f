/*
 * Holds the app's shared constants: server URLs built from a configured protocol and domain plus a
 * fixed API version, string and integer codes for card types, actions, pages and sidebar entries,
 * request and permission codes, and keys for preferences, intents and broadcasts. All fields are
 * static and are set once, top to bottom, when the class is first initialized. A field may
 * therefore use only fields declared above it, or compile-time constants from anywhere in the
 * class. Several values are read from ConfigHelper or StoredData at that moment. Final fields
 * built from them keep those first values. Non-final fields are shared across the whole process
 * and can be reassigned by any caller.
 */
package me.twig.twigme.api;

import me.twig.twigme.global.TwigMe;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.models.TaskScreenTopBarFilter;
import me.twig.twigme.util.StoredData;

/**
 * Many statics below are deliberately non-final so that runtime code can overwrite them, such as
 * the business ids and the config flags. This annotation silences the IDE inspection that would
 * otherwise suggest making them final.
 */
@SuppressWarnings("CanBeFinal")
public class Constants {
    // Put this api version in app urls.
    public static final String API_VERSION = "v17";
    /**
     * Fixed client identifiers. They are plain literals, so the compiler inlines them wherever
     * they are used.
     */
    public static final String API_HEADER_DEVICE = "android";
    public static final String BUILD_NUMBER = "2.1.7";
    /**
     * Ready-made query fragments in "name=true" form, to be added to a URL's query string as they
     * are, with no further encoding.
     */
    public static final String IS_WORKFLOW_TASKSVIEW = "isWorkFlowTasksView=true";

    public static final String IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW = "isWorkFlowTasksFormSubmissionFromAppView=true";
    public static final String IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW_WITHOUT_ACTION = "isWorkFlowTasksFormSubmissionWithoutActionFromAppView=true";


    /**
     * Read from configuration once, at class initialization. It must be non-null: the media folder
     * names and the notification channel id further down call concat on it, and a
     * NullPointerException there would abort initialization of the whole class with
     * ExceptionInInitializerError.
     */
    public static final String APP_NAME = ConfigHelper.getConfigValue(ConfigHelper.KEY_APP_NAME);

    /**
     * Falls back to an empty string when nothing is stored under the key, so that string
     * concatenation below never embeds the text "null". The value is captured when the class
     * loads; an id stored later is only seen if code assigns this field again.
     */
    public static String BUSINESS_ID = StoredData.get(TwigMe.getAppContext(),"businessTagID") != null ?  StoredData.get(TwigMe.getAppContext(),"businessTagID") : "";
    /**
     * Must stay above every URL that embeds it. Those URLs are built in declaration order, so
     * moving this field below them would change what they contain. With no stored id the value is
     * empty, and a URL such as the business details card ends in ".../detailscard/" with no id.
     */
    public static String BUSINESS_LEGACY_TAG_ID = StoredData.get(TwigMe.getAppContext(),"business_legacy_id") != null ?  StoredData.get(TwigMe.getAppContext(),"business_legacy_id") : "";

    public static final String GCM_SENDER_ID = ConfigHelper.getConfigValue(ConfigHelper.KEY_GCM_SENDER_ID);
    public static final String PROTOCOL = ConfigHelper.getConfigValue(ConfigHelper.KEY_PROTOCOL);
    public static final String DOMAIN = ConfigHelper.getConfigValue(ConfigHelper.KEY_DOMAIN);
    public static final String URL_HOST = PROTOCOL + DOMAIN;
    /**
     * BASE_HOST is declared further down, yet it holds its final value here. It is a final String
     * initialized with a literal, which makes it a compile-time constant that is inlined. The
     * qualified name Constants.BASE_HOST also avoids the illegal forward reference that a simple
     * name would cause.
     */
    public static final String QR_SCAN_DEFAULT_URL = PROTOCOL + Constants.BASE_HOST;
    /**
     * Versioned endpoints follow the pattern URL_HOST + "/" + API_VERSION + path. For example,
     * this one resolves to the host prefix followed by "/v17/zvice/basecard". Changing API_VERSION
     * moves every such endpoint at once.
     */
    public static final String BASECARD_URL = URL_HOST + "/" + API_VERSION + "/zvice/basecard";
    /**
     * Final, so the legacy business id is frozen in this string at class load. Reassigning
     * BUSINESS_LEGACY_TAG_ID later does not change this URL.
     */
    public static final String BUSINESS_DETAILCARD_URL = URL_HOST + "/" + API_VERSION + "/zvice/detailscard/".concat(BUSINESS_LEGACY_TAG_ID);
    /**
     * Ends in a slash so that callers can append a card or tag id directly.
     */
    public static final String DETAILCARD_URL = URL_HOST + "/" + API_VERSION + "/zvice/detailscard/";
    /**
     * Non-final, so the business-scoped value can be rebuilt after a business switch. The query
     * carries raw, unencoded JSON: a status filter with four states and a page of 200 items
     * starting at offset 0. With legacy id "L", the path is "/v17/myworkflows/L" followed by that
     * query.
     */
    public static String DASHBOARD_URL = URL_HOST + "/" + API_VERSION + "/myworkflows/" + BUSINESS_LEGACY_TAG_ID +"?proj_ct=proj_my_tasks&proj_ct_task_status_filter=[\"Active\",\"Completed\",\"Escalated\",\"Delayed\"]&page={\"limit\":200,\"offset\":0}";
    public static final String TWIGME_DASHBOARD_TITLE = APP_NAME;
    public static final String TWIGME_DASHBOARD_URL = URL_HOST + "/" + API_VERSION + "/zvice/dashboard";
    public static final String MAP_DETAILCARD_URL = URL_HOST + "/" + API_VERSION + "/zvice/interaction";
    public static final String REGISTER_URL = URL_HOST + "/" + API_VERSION + "/user/apptoken";
    public static final String FAVORITE_TAGS_URL = URL_HOST + "/" + API_VERSION + "/zvice/favorites";
    public static final String REGISTERED_TAGS_URL = URL_HOST + "/" + API_VERSION + "/zvice/registered";
    public static final String OWNED_TAGS_URL = URL_HOST + "/" + API_VERSION + "/zvice/owned";
    public static final String FOLLOWING_TAGS_URL = URL_HOST + "/" + API_VERSION + "/zvice/following";
    public static final String SHARED_TAGS_URL = URL_HOST + "/" + API_VERSION + "/zvice/shared";
    public static final String FAVORITE_USERS_URL = URL_HOST + "/" + API_VERSION + "/user/favorite";
    public static final String FOLLOWING_USERS_URL = URL_HOST + "/" + API_VERSION + "/user/following";
    public static final String RECENT_USERS_URL = URL_HOST + "/" + API_VERSION + "/user/recent";
    public static final String NEARBY_TAGS_URL = URL_HOST + "/" + API_VERSION + "/user/proximitytags";
    /**
     * Like several endpoints here, this one has a trailing slash and expects an id to be appended
     * by the caller.
     */
    public static final String CUSTOMIZE_CARDS_URL = URL_HOST + "/" + API_VERSION + "/zvice/interaction/";
    public static final String SEARCH_URL = URL_HOST + "/" + API_VERSION + "/tag/search";
    public static final String ISBN_SEARCH_URL = URL_HOST + "/" + API_VERSION + "/book/isbn/";
    /**
     * Unlike the surrounding endpoints, this path has no API version segment.
     */
    public static final String RESEND_USER_ACTIVATION_LINK = URL_HOST + "/user/send_activate_link";
    public static final String IMAGE_UPLOAD_URL = URL_HOST + "/" + API_VERSION + "/image/upload";
    public static final String PASSWORD_INTERACTION = URL_HOST + "/" + API_VERSION + "/users/passwordinteraction";
    public static final String LOCATION_TRACKING_URL = URL_HOST + "/" + API_VERSION + "/entity/track";
    public static final String LOCATION_GET_SHARE_URL = URL_HOST + "/" + API_VERSION + "/track/shareurl";
    public static final String PRODUCT_GET_CATEGORY_FILTER_URL = URL_HOST + "/" + API_VERSION + "/products/filters";
    public static final String TASK_GET_LIST = URL_HOST + "/" + API_VERSION + "/user/tasks/get/";
    /**
     * Points at one fixed details card, the same for every business, unlike the business details
     * URL above, which uses the stored legacy id.
     */
    public static final String TWIGME_HELP_URL = URL_HOST + "/" + API_VERSION + "/zvice/detailscard/BAZ4WY2NLUZPW";
    public static final String MARK_AS_FAVOURITE = URL_HOST + "/" + API_VERSION + "/ztag/favourite/";
    /**
     * The char '/' is appended as text, not added as a number, because the left operand is already
     * a String. The result is the host prefix followed by a single slash, to which a tag path can
     * be added.
     */
    public static final String ACCESS_DETAILSCARD_FROM_STRING = URL_HOST + '/';
    public static final String FEEDBACK_FORM = URL_HOST + "/" + API_VERSION + "/feedback_form";
    /**
     * Business-scoped submit URL with a fixed form number in the path. Like the other final URLs,
     * it keeps the legacy id that was present at class load.
     */
    public static final String FEEDBACK_FORM_SEASONS_MALL = URL_HOST + "/" + API_VERSION + "/submit_action/" + BUSINESS_LEGACY_TAG_ID + "/form/170";
    /**
     * The "data=" parameter is left open so that callers can append the chart payload directly.
     */
    public static final String GANNT_CHART_URL = URL_HOST + "/ganttChart.html?data=";
    public static final String FORM_SEARCH_ELEMENT_URL = URL_HOST + "/" + API_VERSION + "/formsearch/element/";
    /**
     * Built with chained concat calls, so every piece must be non-null. With legacy id "L" this
     * gives the host prefix plus "/v17/search/L/tags/L/cards". With an empty id it gives
     * ".../search//tags//cards". The field is non-final, so it can be rebuilt for a new business.
     */
    public static String WORKFLOW_VIEW_TASKS =  URL_HOST.concat("/").concat(API_VERSION).concat("/")
            .concat("search").concat("/").concat(BUSINESS_LEGACY_TAG_ID).concat("/")
            .concat("tags").concat("/").concat(BUSINESS_LEGACY_TAG_ID).concat("/")
            .concat("cards");
    /**
     * Resolves to the host prefix plus "/v17/get/card/" plus the legacy id and a trailing slash,
     * so that a card id can be appended.
     */
    public static String WORKFLOW_GET_CARD =  URL_HOST.concat("/").concat(API_VERSION)
            .concat("/").concat("get").concat("/").concat("card").concat("/")
            .concat(BUSINESS_LEGACY_TAG_ID).concat("/");

    /**
     * The bottom bar URLs put the business id directly after the version segment, unlike the other
     * business-scoped paths, which put it after a route name.
     */
    public static final String SEASONS_MALL_BOTTOM_BAR_OFFERS = URL_HOST + "/" + API_VERSION + "/" + BUSINESS_LEGACY_TAG_ID + "/textcard/29/page";
    public static final String SEASONS_MALL_BOTTOM_BAR_MY_COUPONS = URL_HOST + "/" + API_VERSION + "/" + BUSINESS_LEGACY_TAG_ID + "/loyalty/usercoupons";

    /**
     * Host and protocol literals kept apart from the configured PROTOCOL and DOMAIN. Being
     * compile-time constants, they can be used above their declaration, as QR_SCAN_DEFAULT_URL
     * does.
     */
    public static final String BASE_HOST = "twig.me";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";
    public static final String WEB = "www.";
    public static final String QR_CARD = "qrcard";
    public static final String BASE_CARD = "basecard";
    public static final String LOCATION_CARD = "locationcard";
    public static final String HEADER_CARD = "headercard";
    public static final String FOOTER_CARD = "footercard";
    public static final String LINK_CARD = "linkcard";
    public static final String MASTER_CARD = "mastercard";
    public static final String CAROUSEL_CARD = "carouselcard";
    public static final String YOU_TUBE_CARD = "youtubecard";
    public static final String CHART_CARD = "chartcard";
    public static final String SLID_SHOW_CARD = "slideshowcard";
    public static final String VIDEO_CARD = "videocard";
    public static final String CHAT_CARD = "chatcard";
    public static final String PRODUCT_CARD = "productcard";
    public static final String IMAGE_CARD = "imagecard";
    public static final String WEB_VEIW_CARD = "webviewcard";
    public static final String LOCATION_TRACK_CARD = "ltcard";
    public static final String TEXT_CARD = "textcard";
    public static final String EVENT_CARD = "calendareventcard";
    public static final String FORM_CARD = "formcard";
    public static final String BUTTON_CARD = "buttoncard";
    public static final String INTERACTION_CARD = "interactioncard";
    public static final String BANNER_CARD = "bannercard";
    /**
     * The last name in this list has no numeric type in the table below.
     */
    public static final String DUMMY_CARD = "dummycard";

    //Type of the card. Use for parsing card data
    public static final int HEADER_CARD_TYPE = 1;
    /**
     * Numeric card types used when parsing card data. Across this block the values cover 1 through
     * 24, each exactly once, so a parser can switch on them without overlap. NEXT_CARD_TYPE pairs
     * with the NEXT_CARD name near the end of the class, not with a name in the list above.
     */
    public static final int BASE_CARD_TYPE = 3;
    public static final int MASTER_CARD_TYPE = 6;
    public static final int FOOTER_CARD_TYPE = 2;
    public static final int LOCATION_CARD_TYPE = 4;
    public static final int LINK_CARD_TYPE = 5;
    public static final int QR_CARD_TYPE = 21;
    public static final int CAROUSEL_CARD_TYPE = 18;
    public static final int IMAGE_CARD_TYPE = 7;
    public static final int CHART_CARD_TYPE = 23;
    public static final int VIDEO_CARD_TYPE = 9;
    public static final int SLIDE_SHOW_CARD_TYPE = 8;
    public static final int YOUTUBE_CARD_TYPE = 10;
    public static final int NEXT_CARD_TYPE = 11;
    public static final int CHAT_CARD_TYPE = 20;
    public static final int PRODUCT_CARD_TYPE = 22;
    public static final int WEB_VIEW_CARD_TYPE = 14;
    public static final int LOCATION_TRACK_CARD_TYPE = 16;
    public static final int TEXT_CARD_TYPE = 17;
    public static final int EVENT_CARD_TYPE = 15;
    public static final int BUTTON_CARD_TYPE = 12;
    public static final int FORM_CARD_TYPE = 13;
    public static final int INTERACTION_CARD_TYPE = 24;
    public static final int BANNER_CARD_TYPE = 19;

    // Carousel card auto scroll delay in milliseconds
    public static final int CAROUSEL_CARD_AUTO_SCROLL_AFTER_TIME = 2000;


    public static final String HOURS = "HOURS";
    public static final String DAYS = "DAYS";
    public static final String SECONDS = "SECONDS";
    public static final String MINUTES = "MINUTES";
    /**
     * 1 * 60 * 1000 = 60000 milliseconds, that is, one minute for each identity broadcast.
     */
    public static final int BLUETOOTH_BROADCAST_IDENTITY_DURATION = 1 * 60 * 1000;
    public static final int WIFI_BROADCAST_IDENTITY_DURATION = 1 * 60 * 1000;
    //Broadcast
    public static final String BROADCAST_DASHBOARD_THROUGH_LOGIN_AVAILABLE = "broadcast_dashboard_through_login_available";
    public static final String BROADCAST_NEW_VERSION_AVAILABLE = "broadcast_new_version_available";

    //Shared prefrence
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Keys for values kept in shared preferences. Renaming one would orphan data already saved
     * under the old key.
     */
    public static final String NEXT_PAGE_JSON = "NEXT_PAGE_JSON";
    public static final String NEXT_PAGE_JSON_URL = "NEXT_PAGE_JSON_URL";

    public static final String TAG = "TwigMe";

    /**
     * Mutable process-wide switch that starts as true. Any component can flip it, and the change
     * is then seen by all readers.
     */
    public static boolean appendNotificationMessages = true;

    //Configuration for shared data
    public static final String SHARE_PREF_SCREENS_HISTORY_VARIABLES = "SHARE_PREF_SCREENS_HISTORY_VARIABLES";

    /**
     * Theme names compared as strings; "default" is one of the allowed values, not a missing
     * setting.
     */
    public static final String APP_THEME_RED = "red";
    public static final String APP_THEME_TEAL = "teal";
    public static final String APP_THEME_GREY = "grey";
    public static final String APP_THEME_BLUE_GREY = "bluegrey";
    public static final String APP_THEME_BROWN = "brown";
    public static final String APP_THEME_ORANGE = "orange";
    public static final String APP_THEME_PURPLE = "purple";
    public static final String APP_THEME_DEFAULT = "default";
    public static final String APP_THEME_BLUE = "blue";
    public static final String APP_THEME_LIME = "lime";
    public static final String APP_THEME_PINK = "pink";
    public static final String APP_THEME_YELLOW = "yellow";
    public static final String CURRENT_PAGE_DATA_BEFORE_THEME_CHANGE = "CurrentPageDataBeforeThemeChange";

    /**
     * Pattern for SimpleDateFormat-style formatting, with 24-hour time and seconds, such as
     * "2000-01-31 13:05:09".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * With an app name of "App", these give folder names such as "App Images" and "App Other
     * Files". The folders are per app and the suffixes are fixed.
     */
    public static final String TWIGME_MEDIA_IMAGE_FOLDER = APP_NAME.concat(" Images");
    public static final String TWIGME_MEDIA_VIDEO_FOLDER = APP_NAME.concat(" Video");
    public static final String TWIGME_MEDIA_AUDIO_FOLDER = APP_NAME.concat(" Audio");
    public static final String TWIGME_MEDIA_DOCUMENTS_FOLDER = APP_NAME.concat(" Documents");
    public static final String TWIGME_MEDIA_OTHER_FOLDER = APP_NAME.concat(" Other Files");

    public static final String FIRST_TIME_HELP_SHOWN = "FIRST_TIME_HELP_SHOWN";

    public static final String SHARE_PREF_LOCATION_IS_JOURNEY_STARTED =  "SHARE_PREF_LOCATION_IS_JOURNEY_STARTED";
    /**
     * This key and SHARE_LOCATION_ACTION_DATA below hold the same string, so they address the same
     * entry wherever they are used with the same store.
     */
    public static final String SHARE_PREF_LOCATION_ACTION_DATA =  "SHARE_LOCATION_ACTION_DATA";
    public static final String IS_JOURNEY_STARTED = "IS_JOURNEY_STARTED";
    public static final String SHARE_LOCATION_ACTION_DATA = "SHARE_LOCATION_ACTION_DATA";
    public static final String JOURNEY_STARTED_FOR_ROUTE = "JOURNEY_STARTED_FOR_ROUTE";

    /**
     * Action strings prefixed with a fully qualified service name, so they stay distinct from
     * other apps' broadcast actions.
     */
    public static final String LTS_TRACK_RESULT = "me.twig.twigme.service.LocationTrackerService.REQUEST_LOCATION_RECEIVED";
    public static final String LTS_SHARE_RESULT = "me.twig.twigme.service.LocationTrackerService.REQUEST_LOCATION_UPDATED";
    public static final String GEOFENCE_TRACK_RESULT =  "me.twig.twigme.service.LocationTrackerService.GEO_FENCE_ENTER_EXIT_RESULT";
    public static final String GEO_FENCE_ENTRY =  "geoFenceEntry";
    public static final String GEO_FENCE_EXIT =  "geoFenceExit";

    /**
     * Request kinds for a worker thread; the receiving code tells jobs apart by these three
     * values.
     */
    public static final int THREAD_REQUEST_TYPE_SYNC_ATTENDANCE_DATA = 1;
    public static final int THREAD_REQUEST_TYPE_SYNC_LOCATION_DATA = 2;
    public static final int THREAD_REQUEST_TYPE_RECEIVE_LOCATION_DATA = 3;
    /**
     * Scheme prefix for deep links into the app, already including "://".
     */
    public static final String APP_SCHEME = "twigme://";
    public static final String APP_TYPE = "WorkFlow";

    public static final int USER_IS_NOT_LINK_YET = 902;

    /**
     * Widget and report type names, matched as exact, case-sensitive strings.
     */
    public static final String TABLE_CHART_WIDGETS_TYPE = "TABLE_CHART";
    public static final String FORM_INTERACTION_WIDGETS_TYPE = "FORM_INTERACTION";
    public static final String FORM_SUBMISSIONS_WIDGETS_TYPE = "FORM_SUBMISSIONS";
    public static final String MY_TASKS_WIDGETS_TYPE = "MY_TASKS";
    public static final String MY_PROJECTS_WIDGETS_TYPE = "MY_PROJECTS";
    public static final String TABLE_REPORT_TABLE_TYPE = "table";
    public static final String TABLE_REPORT_GANTT_TYPE = "gantt";
    public static final String ENTRY_CHECKLIST = "ENTRY";
    public static final String EXIT_CHECKLIST = "EXIT";
    public static final String CARD_LAYOUT_TYPE_LITE = "lite";


    public static final String TABLE_CELL_BAR = "BAR";
    public static final String TABLE_CELL_CIRCULAR = "CIRCULAR";
    public static final String TABLE_CELL_RATING = "RATING";
    /**
     * Sentinel text wrapped in triple hashes so that it cannot be confused with real table cell
     * content.
     */
    public static final String TABLE_CELL_CLICKED = "###table_cell_clicked###";
    public static final String CARD_IN_TAB_TABLE_INDEX = "card_in_tab_table_index";

    /**
     * The input widget types use lower-case names ("int", "float", "text"), unlike the upper-case
     * widget type names above.
     */
    public static final String TABLE_INPUT_WIDGET_INPUT_TYPE = "editText";
    public static final String TABLE_INPUT_WIDGET_TEXT_TYPE = "label";
    public static final String TABLE_INPUT_WIDGET_INPUT_TEXT_TYPE = "text";
    public static final String TABLE_INPUT_WIDGET_INPUT_INT_TYPE = "int";
    public static final String TABLE_INPUT_WIDGET_INPUT_FLOAT_TYPE = "float";


    /**
     * Broadcast and push message keys; they must match on both the sending and the receiving side.
     */
    public static final String LT_TRACK_SERVICE_STOP = "lt_track_service_stop";
    public static final String PUSH_NOTIFICATION_CHAT_CARD = "push_chat_card_notification";
    public static final String PUSH_NOTIFICATION_LAST_MESSAGE_UNREAD_UPDATE = "push_message_notification_last_message_unread_update";

    //Api Call methods
    public static final String METHOD = "POST";
    /**
     * METHOD and METHOD_POST both hold "POST". DEFAULT_FETCH_METHOD is GET, taken from METHOD_GET,
     * so it is resolved at compile time.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    public static final String DEFAULT_FETCH_METHOD = METHOD_GET;

    /**
     * Filter kinds named with capitalised words, unlike most other type names here.
     */
    public static final String CHECKBOX_TYPE_FILTER = "CheckBox";
    public static final String RADIO_TYPE_FILTER = "Radio";
    public static final String RANGE_TYPE_FILTER = "Range";

    /**
     * Chart type names; "sbar" and "barHorizontal" are distinct values, not aliases of "bar".
     */
    public static final String LINE_CHART_TYPE = "line";
    public static final String BAR_CHART_TYPE = "bar";
    public static final String BAR_CHART_HORIZONTAL_TYPE = "barHorizontal";
    public static final String BAR_CHART_GROUP_TYPE = "barGroup";
    public static final String PIE_CHART_TYPE = "pie";
    public static final String SBAR_CHART_TYPE = "sbar";
    public static final String CHART_FORMAT_PLAIN = "plain";

    public static final String WF_TYPE = "wftype";

    /**
     * NFC state uses three values: -1 when the device has no NFC, 0 when it is off and 1 when it
     * is on. The request code identifies the settings screen result.
     */
    public static final int NFC_ENABLE_REQUEST_CODE = 10;
    public static final int NFC_NOT_AVAILABEL = -1;
    public static final int NFC_DISABLED = 0;
    public static final int NFC_ENABLED = 1;

    //Configuration for uploadFileElement with offline uploads support
    public static final String UPLOAD_FILE_ELEMENT_HAS_OFFLINE_UPLOAD_FILES = "upload_file_element_has_offline_upload_files";
    /**
     * Keys for file uploads that were queued while offline; the URL and method keys store where
     * and how each queued file is sent later.
     */
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES = "upload_file_element_with_offline_upload_files";
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_URL = "upload_Url";
    public static final String UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_METHOD = "upload_url_method";
    public static final String OFFLINE_IMAGES_IN_SUBMIT_FORM = "offlineImagesInSubmitForm";

    /**
     * Folder and file names are relative names; the code using them decides the parent directory.
     */
    public static final String IMAGE_DOWNLOADED_LOCALLY = "image_download_locally";

    //Offline interaction images folder
    public static final String OFFLINE_INTERACTION_IMAGES_FOLDER = "OfflineInteractionImages";

    // Card images cache folder
    public static final String CARD_IMAGE_CACHE_FOLDER = "CardImageCache";

    //temporray holders for crop with storage use
    public static final String temporaryHolderFileName = "temporary_holder.jpg";
    /**
     * Two fixed file names, so each new crop overwrites the previous temporary image instead of
     * piling up files.
     */
    public static final String temporaryHolderBeforeCropFileName = "temporary_holder_before_crop.jpg";

    /**
     * Placeholder tokens for URL templates. The triple hashes make them easy to find and replace
     * without matching ordinary path text.
     */
    public static final String BUSINESS_ID_PLACE_IN_URL = "###BUSINESS_ID###",
                               FORM_ID_PLACE_IN_URL = "###FORM_ID###";



    //For screen Filters
    // my Task
    public static final String ALL_DASHBOARD_FILTER_TAB_VALUE = "all";
    /**
     * Time-window filter values for the dashboard tabs, sent or compared as plain strings.
     */
    public static final String ONE_DAY_DASHBOARD_FILTER_TAB_VALUE = "one_day";
    public static final String SEVEN_DAY_DASHBOARD_FILTER_TAB_VALUE = "seven_day";
    public static final String ONE_MONTH_DASHBOARD_FILTER_TAB_VALUE = "one_month";

    //For my task screen
    public static final String TASKS_ACTIVE = "active";
    /**
     * Lower-case task tab keys, separate from the capitalised status values below, which go into
     * the JSON filters.
     */
    public static final String TASKS_COMPLETED = "completed";
    public static final String TASKS_DELAYED = "delayed";
    public static final String TASKS_ASSIGNED = "assigned";
    public static final String TASKS_LOCKED = "locked";
    public static final String TASKS_ESCALATED = "escalated";

    /**
     * Uses status constants declared further down through qualified names. All of them are
     * compile-time constants, so the result is complete:
     * {"status":["Escalated","Delayed","Active","Active (Delayed)"]}.
     */
    public static final String ACTIVE_TASKS_PAGE_FILTER = "{\"status\":[\"" + Constants.ESCALATED_TASK_STATUS + "\",\"" + Constants.DELAYED_TASK_STATUS + "\",\"" + Constants.ACTIVE_TASK_STATUS + "\",\"" + Constants.ACTIVE_DELAYED_TASK_STATUS + "\"]}";
    /**
     * Resolves to {"status":["Completed","Completed (Delayed)","Locked"]}. Locked tasks therefore
     * count as finished in this view.
     */
    public static final String COMPLETED_TASKS_PAGE_FILTER = "{\"status\":[\"" + Constants.COMPLETED_TASK_STATUS + "\",\"" + Constants.COMPLETED_DELAYED_TASK_STATUS + "\",\"" + Constants.LOCKED_TASK_STATUS + "\"]}";
    /**
     * Resolves to {"status":["Assigned","On hold"]}, the statuses of tasks that have not started
     * yet.
     */
    public static final String UPCOMING_TASKS_PAGE_FILTER = "{\"status\":[\"" + Constants.ASSIGNED_TASK_STATUS + "\",\"" + Constants.On_HOLD_TASK_STATUS + "\"]}";

    /**
     * Page context names used to tell apart which task or submission list is shown.
     */
    public static final String TASKS_ALL_PAGE_CONTEXT = "tasksAll";
    public static final String TASKS_FORM_PAGE_CONTEXT = "taskForm";
    public static final String TASKS_ACTIVE_PAGE_CONTEXT = "tasksActive";
    public static final String TASKS_COMPLETED_PAGE_CONTEXT = "tasksCompleted";
    public static final String TASKS_UPCOMING_PAGE_CONTEXT = "tasksUpcoming";
    public static final String FORM_SUBMISSIONS_LIST_CONTEXT = "submissions";
    public static final String OPEN_INTERACTION_SCREEN_FROM_BOTTOM_BAR_URL_PARAM_NAME = "openForm";

    /**
     * Status strings must match the server's labels exactly, including the case and the spaces
     * inside the parenthesised variants.
     */
    public static final String ACTIVE_TASK_STATUS = "Active";
    public static final String ESCALATED_TASK_STATUS = "Escalated";
    public static final String COMPLETED_TASK_STATUS = "Completed";
    public static final String DELAYED_TASK_STATUS = "Delayed";
    public static final String ACTIVE_DELAYED_TASK_STATUS = "Active (Delayed)";
    public static final String COMPLETED_DELAYED_TASK_STATUS = "Completed (Delayed)";
    public static final String ASSIGNED_TASK_STATUS = "Assigned";
    public static final String On_HOLD_TASK_STATUS = "On hold";
    public static final String LOCKED_TASK_STATUS = "Locked";


    public static final String TASKS_PAGE_CONTEXT = "myTasks";
    public static final String PROJECT_PAGE_CONTEXT = "myProjects";
    public static final String TASKS_SHEET_WIDGET_ALL_PAGE_CONTEXT = "nestedForm";

    /**
     * Form ids are kept as strings and search field names as labels. Each form is found by
     * comparing the named field's value.
     */
    public static final String STORE_MANAGER_FORM_ID = "72";
    public static final String STORE_MANAGER_SEARCH_ON_FORM_FIELD = "System ID";

    public static final String PROJECT_INITIATION_FORM_ID = "47590";
    public static final String PROJECT_INITIATION_SEARCH_ON_FORM_FIELD = "wid";

    public static final String PROJECT_DETAILS_FORM_ID = "5";
    public static final String REFER_FRIEND_FORM_ID = "15";
    public static final String REFER_FRIEND_MASTER_FORM_FIELD = "Referral ID";
    public static final String REFER_FRIEND_MASTER_SEARCH_ON_FORM_FIELD = "System ID";

    /**
     * Uses the same form id as the referral form, but a different field is read from it.
     */
    public static final String MY_POINTS_SEARCH_IN_FORM_ID = "15";
    public static final String MY_POINTS_SEARCH_ON_FORM_FIELD = "System ID";
    public static final String MY_POINTS_GET_FROM_FORM_FIELD = "Total Points";

    /**
     * No initializer, so this stays null until some code assigns an array.
     */
    public static TaskScreenTopBarFilter[] TASK_SCREEN_TOP_BAR_FILTER;

    //END of Variable defined for screen tabs in workflow.
    public static final String PROJECTS_ACTIVE_FILTER_TAB_VALUE = "activeProject";
    public static final String PROJECTS_COMPLETED_FILTER_TAB_VALUE = "completedProject";
    /**
     * Declared after the status constants, so simple names work. It resolves to
     * {"status":["Active","Active (Delayed)","Completed","Completed (Delayed)"]}: completed
     * projects also appear under the active projects tab.
     */
    public static final String ACTIVE_PROJECTS_PAGE_FILTER = "{\"status\":[\"" + ACTIVE_TASK_STATUS + "\",\"" + ACTIVE_DELAYED_TASK_STATUS + "\",\"" + COMPLETED_TASK_STATUS + "\",\"" + COMPLETED_DELAYED_TASK_STATUS + "\"]}";
    /**
     * Resolves to {"status":["Completed","Completed (Delayed)"]}.
     */
    public static final String COMPLETED_PROJECTS_PAGE_FILTER = "{\"status\":[\"" + COMPLETED_TASK_STATUS + "\",\"" + COMPLETED_DELAYED_TASK_STATUS + "\"]}";


    /**
     * Tab values for the task filters, separate from the lower-case task keys above.
     */
    public static final String TASKS_UPCOMING_FILTER_TAB_VALUE = "upcomingTask";
    public static final String TASKS_ACTIVE_FILTER_TAB_VALUE = "activeTask";
    public static final String TASKS_COMPLETED_FILTER_TAB_VALUE = "completedTask";
    public static final String ACTION_BUTTON_PAYMENT_TYPE = "PAYMENT";
    public static final String ACTION_BUTTON_UPDATE_TYPE = "UPDATE";

    //Action Type
    public static final String ACTION_TYPE_NATIVE = "NATIVE";
    /**
     * Action type names, matched as exact upper-case strings taken from action data.
     */
    public static final String ACTION_TYPE_TOGGLE = "TOGGLE";
    public static final String ACTION_TYPE_SCAN = "SCAN";
    public static final String ACTION_TYPE_FAST_SCAN = "FAST_SCAN";
    public static final String ACTION_TYPE_FAST_SCAN_ATTENDANCE = "FAST_SCAN_ATTENDANCE";
    public static final String ACTION_TYPE_FETCH = "FETCH";
    public static final String ACTION_TYPE_MESSAGE = "MESSAGE";
    public static final String ACTION_TYPE_INPUT = "INPUT";
    public static final String ACTION_TYPE_INPUT_FETCH = "INPUT_FETCH";
    public static final String ACTION_TYPE_CLOSE_POPUP = "CLOSE_POPUP";
    public static final String ACTION_TYPE_SET_LOCATION = "SET_LOCATION";
    public static final String ACTION_TYPE_LIST_TO_CALENDAR = "LIST_TO_CAL";
    public static final String ACTION_TYPE_EDIT_FORM = "EDIT_FORM";
    public static final String ACTION_TYPE_ADD_FORM = "ADD_FORM";
    public static final String ACTION_TYPE_RAZOR_PAY = "RAZORPAY";
    public static final String ACTION_TYPE_PAYUBIZ = "PAYUBIZ";
    public static final String ACTION_TYPE_SUBMIT_FORM = "SUBMIT_FORM";
    public static final String ACTION_TYPE_SHOW_TABLE = "SHOW_TABLE";
    public static final String ACTION_TYPE_EDIT_PRODUCT = "EDIT_PRODUCT";
    public static final String ACTION_TYPE_ADD_PRODUCT = "ADD_PRODUCT";
    public static final String ACTION_TYPE_HTML_CHARTS = "HTML_CHARTS";

    public static final String ACTION_TYPE_SEARCH = "SEARCH";

    public static final String ACTION_TYPE_ON_DEMAND = "ON_DEMAND";

    public static final String ACTION_TYPE_HELP_INFORMATION = "HELP_INFORMATION";

    //Action btn Payment Type
    public static final String ACTION_BUTTON_PAYMENT_RAZORPAY_TYPE = "RAZOR_PAY";
    /**
     * The payment type name is "RAZOR_PAY" with an underscore, while the action type above is
     * "RAZORPAY"; the two are compared against different fields.
     */
    public static final String ACTION_TYPE_CUSTOMIZE_CARDS = "CUSTOMIZE_CARDS";
    public static final String ACTION_TYPE_SHARE_LOCATION = "SHARE_LOCATION";
    public static final String ACTION_TYPE_PLOT_LOCATION = "PLOT_LOCATION_LINE";
    public static final String ACTION_TYPE_GET_DIRECTIONS = "GET_DIRECTIONS";
    public static final String ACTION_TYPE_SET_GEOFENCE = "SET_GEOFENCE";

    //Splash
    public static final int SPLASH_DISPLAY_LENGTH = 300;
    /**
     * Error codes 1 to 5 count down from the auto-logout code, and the invalid password code is 8.
     * Each is compared against a numeric code.
     */
    public static final int AUTO_LOGOUT_ERROR_CODE = 5;
    public static final int USER_INACTIVE_PHONE_ERROR_CODE = 4;
    public static final int INVALID_LOGIN_TOKEN_ERROR_CODE = 3;
    public static final int USER_INVALID_ERROR_CODE = 2;
    public static final int EMAIL_USER_NOT_ACTIVE_ERROR_CODE = 1;
    //After Login
    public static final int LOGIN_TWIGME = 0;
    /**
     * Login method: 0 for the app's own account, 1 for a third-party sign-in.
     */
    public static final int LOGIN_GOOGLE = 1;
    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";


    //Push Type
    public static final int PUSH_TYPE_CHATROOM = 1;
    /**
     * Push types that split chat room messages from user-directed messages.
     */
    public static final int PUSH_TYPE_USER = 2;

    //Intent keys
    public static String NOTIFICATION_BUSINESS_TAG_ID = "NOTIFICATION_BUSINESS_TAG_ID";
    /**
     * Non-final, although its value is only an intent key.
     */
    public static final String DO_NOT_STORE_IN_HISTORY = "do_not_store_in_history";

    //Boolean
    public static final String SCAN_PERFORM_IN_LOCK_MODE = "scan_perform_in_lock_mode";

    /**
     * Intent extra keys holding boolean flags for lock-mode behaviour.
     */
    public static final String SHOW_ATTENDANCE_MARKED_UNMARKED_IN_LOCK_MODE = "show_attendance_marked_unmarked_in_lock_mode";

    //Page Type
    public static final int PAGE_TYPE_LIST = 1;
    /**
     * Page layout types run from 1 to 15, each used once, so a layout switch can tell every kind
     * apart.
     */
    public static final int PAGE_TYPE_PAGER = 2;
    public static final int PAGE_TYPE_MAP = 3;
    public static final int PAGE_TYPE_CUSTOMIZE_CARDS = 4;
    public static final int PAGE_TYPE_LIST_WITH_COLLAPSING_TOOLBAR = 5;
    public static final int PAGE_TYPE_GRID = 6;
    public static final int PAGE_TYPE_GRID_WITH_COLLAPSING_TOOLBAR = 7;
    public static final int PAGE_TYPE_CALENDAR = 8;
    public static final int PAGE_TYPE_HOME = 9;
    public static final int PAGE_TYPE_SEARCH = 10;
    public static final int PAGE_TYPE_CHAT = 11;
    public static final int PAGE_TYPE_NOTIFICATIONS_PAGER = 12;
    public static final int PAGE_TYPE_TABLES = 13;
    public static final int PAGE_TYPE_GANTT_VIEW = 14;
    public static final int PAGE_TYPE_GANNT_VIEW_FROM_BAR_CHART = 15;

    //Side Bar
    public static final int SIDEBAR_INBOX = 1;
    /**
     * Menu ids are identifiers, not positions: their values are not consecutive, so the display
     * order cannot be derived from them.
     */
    public static final int SIDEBAR_SETTINGS = 2;
    public static final int SIDEBAR_LOGOUT = 3;
    public static final int SIDEBAR_FEEDBACK = 4;
    public static final int SIDEBAR_ABOUT = 5;
    public static final int SIDEBAR_SCAN_QR = 29;
    public static final int SIDEBAR_SCAN_OPTIONS = 28;
    public static final int SIDEBAR_HOME = 24;
    public static final int SIDEBAR_MY_CONNECTION = 27;
    public static final int SIDEBAR_MYTASK = 26;
    public static final int SIDEBAR_NOTIFICATIONS = 7;
    public static final int SIDEBAR_TEST = 9;
    public static final int SIDEBAR_HELP = 8;
    public static final int SIDEBAR_WORKFLOW_SWITCH = 101;
    public static final int SIDEBAR_REFER_FRIEND = 801;
    public static final int SIDEBAR_STORE_MANAGER = 802;
    public static final int SIDEBAR_MY_POINTS = 803;
    public static final int SIDEBAR_POWERED_BY = 999;

    public static final int ENABLE_LOCATION_TRACKING = 23;
    public static final int SHOW_IDENTITY = 6;

    //  my tags menu sidebar items
    public static final int FAVORITE_TAGS = 11;
    /**
     * Larger than the other tag menu ids, which sit between 10 and 16.
     */
    public static final int MANUAL_TAG_REQUEST = 10240;

    public static final int RECENT_TAGS = 10;
    public static final int OWNED_TAGS = 12;
    public static final int FOLLOWING_TAGS = 13;
    public static final int SHARED_TAGS = 14;
    public static final int REGISTERED_TAGS = 15;
    public static final int NEARBY_TAGS = 16;

    //  my Users menu sidebar items
    public static final int FAVORITE_USERS = 21;
    /**
     * User list ids 20 to 22, next to the tag list ids 10 to 16.
     */
    public static final int FOLLOWING_USERS = 22;
    public static final int RECENT_USERS = 20;



    //Locations Result
    public static final int SET_LOCATION_REQUEST = 1000;
    //File attachment
    public static final int REQUEST_RETURN = 918;
    //Notification type
    public static final int NOTIFICATION_MESSAGE = 1;
    /**
     * Notification type codes and notification ids share the values 1 and 2, but they are separate
     * constants.
     */
    public static final int NOTIFICATION_GENERAL = 2;

    public static final int NOTIFICATION_MESSAGE_ID = 1;
    public static final int NOTIFICATION_GENERAL_ID = 2;

    public static final String MESSAGE_SENT_UPDATE_STATUS = "message_sent_update_status";
    public static final String PUSH_NOTIFICATION = "push_message_notification";

    // app's notification ids
    public static final int NOTIFICATION_ID = 100;
    /**
     * Fixed ids; posting again with the same id replaces the earlier notification instead of
     * adding a new one.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;


    /**
     * Sits next to the login error codes 1 to 5, not in the request code range.
     */
    public static final int INVALID_PASSWORD_ERROR_CODE = 8;

    //request result
    public static final int RESULT_SETTINGS = 1;
    /**
     * Request result codes, mostly in the 900s. Each result is routed by exact equality with the
     * code it was started with.
     */
    public static final int INVALID_SYSTEM_TIME = 901;
    public static final int REQUEST_INTERACTION_FROM_INTERACTION = 933;
    public static final int REQUEST_RESULT_INTERACTION = 911;
    public static final int REQUEST_RESULT_FILE_PICK = 920;
    public static final int REQUEST_RESULT_MULTIPLE_ATTACHMENT = 925;
    public static final int REQUEST_RESULT_PRODUCT_INPUT = 924;
    public static final int REQUEST_RESULT_FORM_SUBMIT_AND_FETCH = 928;
    public static final int REQUEST_RESULT_INTERACTION_INPUT = 909;
    public static final int REQUEST_RESULT_INTERACTION_INPUT_FETCH = 910;





    // SCAN_CONFIGURATION
    public static final int SCAN_ALL = 0;
    /**
     * Scan scope: 0 scans every channel, and 1 and 2 limit the scan to one channel.
     */
    public static final int SCAN_BLUETOOTH_ONLY = 1;
    public static final int SCAN_WIFI_ONLY = 2;

    /**
     * Submit type and sync type names, matched as exact strings.
     */
    public static final String SUBMIT_TYPE_INPUT = "INTERACTION_TO_INTERACTION";

    // Sync type
    public static final String SYNC_TYPE_INTERACTION = "interaction";

    //request Code
    public static final int REQUEST_SCAN_QR = 0xC0DE;
    /**
     * Activity request codes; the result handler routes on these exact values.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 916;
    public static final int REQUEST_INBOX = 921;
    public static final int REQUEST_ISBN_IDENTITY = 917;
    public static final int REQUEST_NOTIFICATIONS = 919;
    public static final int REQUEST_CONTACTS_READ = 923;
    public static final int REQUEST_LANGUAGE_SET = 931;
    public static final int REQUEST_USER_IDENTITY_QR = 913;
    public static final int REQUEST_LOCATION_SAVE_SETTINGS = 932;
    public static final int REQUEST_RESULT_RAZOR_PAY_SUCCESS = 929;
    public static final int REQUEST_PAYU_REQUEST_CODE = 930;
    public static final int REQUEST_LOCATION_TRACK_SETTINGS = 922;
    public static final int REQUEST_USER_IDENTITY = 912;
    public static final int REQUEST_LOCATIONS_GEOFENCE = 926;
    public static final int REQUEST_USER_IDENTITY_BT = 914;
    public static final int REQUEST_USER_IDENTITY_WIFI = 915;
    public static final int SET_GEOFENCE_REQUEST = 927;
    public static final int REQUEST_REFRESH_NEEDED = 921;

    //Permission Type
    public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Permission request codes from 200 upward, plus one in the 500s, each tied to one permission
     * prompt.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 201;
    public static final int PERMISSION_REQUEST_CALL_PHONE = 202;
    public static final int PERMISSION_REQUEST_LOCATION = 203;
    public static final int PERMISSION_REQUEST_LOCATION_FOR_WIFI = 204;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 205;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK = 206;
    public static final int PERMISSION_REQUEST_LOCATION_TRACK = 207;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 208;
    public static final int PERMISSION_REQUEST_LOCATION_SAVE = 209;
    public static final int PERMISSION_REQUEST_AUDIO_RECORD = 210;
    public static final int PERMISSION_REQUEST_PHONE_STATE = 501;
    /**
     * Standard MIME type for plain text sharing.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";

    //Other Codes
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Non-final margin allowed between login time and server time; callers may change it at
     * runtime.
     */
    public static int LOGIN_TIME_AND_SERVER_TIME_MARGIN = 5;

    //Offline Sync Fail retry count
    public static final int OFFLINE_SYNC_FAIL_RETRY_COUNT = 5;
    /**
     * Retry limit for failed offline sync and a length limit for toast messages.
     */
    public static final int TOAST_MESSAGE_LENGTH = 300;

    /**
     * 5 * 1000 = 5000 milliseconds, so the offline snackbar stays visible for five seconds.
     */
    public static final int OFFLINE_SNACKBAR_VISIBLE_DURATION = 5 * 1000;

    /**
     * String name for card type 11 (NEXT_CARD_TYPE).
     */
    public static final String NEXT_CARD = "nextcard";

    public static final String NOTIFICATION_CHANNEL_NAME = "Business";
    /**
     * Built as APP_NAME + "_" + "Business"; an app named "App" gets the channel id "App_Business".
     * Changing the app name therefore creates a new channel id.
     */
    public static final String NOTIFICATION_CHANNEL_ID = APP_NAME.concat("_").concat(NOTIFICATION_CHANNEL_NAME);

    /**
     * Config flags are read once, at class load. Later config changes are not seen unless these
     * fields are reassigned.
     */
    public static boolean isFlatLayout = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_FLAT_LAYOUT);
    public static boolean showFlatLayoutWithBorder = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_FLAT_LAYOUT_WITH_BORDER);
    public static boolean SHOW_THREE_DOTS_ACTION = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_SHOW_THREE_DOTS_ACTION);
    public static String THREE_DOTS_ICON_NAME = ConfigHelper.getConfigValue(ConfigHelper.KEY_THREE_DOTS_ICON_NAME);
    public static boolean SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT);
    public static boolean FORM_CARD_EXPAND_COLLAPSE_TYPE = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_CARD_EXPAND_COLLAPSE_TYPE);
    public static boolean FORM_CARD_IS_EXPAND = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_CARD_IS_EXPAND);
    public static boolean SHOW_QR_ON_MENU = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_QR_ON_MENU);
    public static boolean NEW_CARD_ON_TOPBAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.NEW_CARD_ON_TOPBAR);
    public static boolean CONFIG_CARD_ON_TOPBAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.CONFIG_CARD_ON_TOPBAR);
    public static boolean TOOL_BAR_EXPAND_LOCK = ConfigHelper.getConfigValueBoolean(ConfigHelper.TOOL_BAR_EXPAND_LOCK);
    public static boolean TITLE_BAR_TO_HOME_NAVIGATION = ConfigHelper.getConfigValueBoolean(ConfigHelper.TITLE_BAR_TO_HOME_NAVIGATION);
    public static boolean IS_WORKFLOW_TYPE_BUSINESS = ConfigHelper.getConfigValueBoolean(ConfigHelper.IS_WORKFLOW_TYPE_BUSINESS);
    public static boolean IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION = ConfigHelper.getConfigValueBoolean(ConfigHelper.IS_BOTTOMBAR_WITH_HOME_AND_NOTIFICATION);
    public static boolean IS_GROUP_TYPE_NOTIFICATIONS = ConfigHelper.getConfigValueBoolean(ConfigHelper.KEY_IS_GROUP_TYPE_NOTIFICATIONS);
    public static boolean NOTIFICATION_ON_TOP_BAR = ConfigHelper.getConfigValueBoolean(ConfigHelper.NOTIFICATION_ON_TOPBAR);
    public static boolean GOOGLE_LOGIN = ConfigHelper.getConfigValueBoolean(ConfigHelper.GOOGLE_LOGIN);
    public static boolean ALLOW_LOGIN_ONLY_BUSINESS_USER = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_ONLY_BUSINESS_USER);
    public static boolean SHOW_LOGGED_IN_USERNAME_AS_TITLE_IN_APP = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LOGGED_IN_USERNAME_AS_TITLE_IN_APP);
    public static boolean ALLOW_LOGIN_WITH_ONLY_EMAIL = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_WITH_ONLY_EMAIL);
    public static boolean ALLOW_LOGIN_WITH_ONLY_MOBILE = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_LOGIN_WITH_ONLY_MOBILE);
    public static boolean SHOW_LOGGEDIN_USER_DETAILS = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LOGGEDIN_USER_DETAILS);
    public static boolean BY_PASS_CROP_IMAGE = ConfigHelper.getConfigValueBoolean(ConfigHelper.BY_PASS_CROP_IMAGE);
    public static boolean BY_PASS_COMPRESS_POPUP = ConfigHelper.getConfigValueBoolean(ConfigHelper.BY_PASS_COMPRESS_POPUP);
    public static boolean SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER);
    public static boolean SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER);
    public static boolean SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_LANGUAGE_SELECTION_SCREEN_FIRST_TIME);
    public static boolean FORM_ELEMENT_SHOW_HIDDEN_ELEMENT_ON_FORM_CARD = ConfigHelper.getConfigValueBoolean(ConfigHelper.FORM_ELEMENT_SHOW_HIDDEN_ELEMENT_ON_FORM_CARD);
    /**
     * Parsed as an int while the class initializes. A missing or non-numeric config value makes
     * parseInt throw, and that failure aborts the initialization of Constants.
     */
    public static int PROJECT_TO_BE_CACHED = Integer.parseInt(ConfigHelper.getConfigValue(ConfigHelper.PROJECT_TO_BE_CACHED));
    public static boolean ALLOW_BUSINESS_SWITCH = ConfigHelper.getConfigValueBoolean(ConfigHelper.ALLOW_BUSINESS_SWITCH);
    /**
     * Stored as a raw config string, not a boolean, so callers can read a message from it.
     */
    public static String SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN = ConfigHelper.getConfigValue(ConfigHelper.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN);
    public static boolean SHOW_RECORD_MENU_BUTTON = ConfigHelper.getConfigValueBoolean(ConfigHelper.SHOW_RECORD_MENU_BUTTON);
    public static String SCAN_QR_BUTTON_SEARCH_ADD_FORM = ConfigHelper.getConfigValue(ConfigHelper.SCAN_QR_BUTTON_SEARCH_ADD_FORM);
    /**
     * String-valued settings passed on exactly as they appear in the config.
     */
    public static String WORKFLOW_SWITCHER = ConfigHelper.getConfigValue(ConfigHelper.WORKFLOW_SWITCHER);

    public static String GET_USER_DETAILS_FROM_USER = ConfigHelper.getConfigValue(ConfigHelper.GET_USER_DETAILS_FROM_USER);
    public static String ADD_USER_IN_USER_GROUP = ConfigHelper.getConfigValue(ConfigHelper.ADD_USER_IN_USER_GROUP);

    /**
     * Id of the drawer header profile picture, outside the sidebar item ranges above.
     */
    public static final int DRAWER_HEADER_PROFILE_PIC = 25;
}
