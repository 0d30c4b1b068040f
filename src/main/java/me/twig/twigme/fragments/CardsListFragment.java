/*
 * Shows a scrolling grid of cards built from a server JSON response, with a tab strip, search,
 * filter and sort, and offline caching of card interactions. The JSON arrives in one of three
 * ways: the arguments Bundle, a source object handed to a factory method, or a deferred request
 * made in fetchAndLoadDataFromAPI. Each route ends in initializeCards, which turns elements into
 * CardModel objects, adjusts them for the current pageContext and pushes them into CardAdapter
 * while mirroring them in cardArrayListMain. Tab clicks go through filterListFromHorizontalFilter,
 * which shows a cached response first and then compares it with a fresh one. Search text is
 * debounced on timeoutHandler before it filters locally or calls a search URL. Two further
 * Handlers poll project-cache progress and re-fetch a task page while unsynced interactions
 * remain; onPause and onResume stop and restart that refresh.
 */
package me.twig.twigme.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.adapters.CardAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DividerItemDecoration;
import me.twig.twigme.helpers.FilterSortDialog;
import me.twig.twigme.helpers.GetProjectDetailsHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.OfflineStoreProjectTaskForm;
import me.twig.twigme.helpers.OfflineStoreProjectTaskFormDbHelper;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.helpers.ProjectTaskFormUrls;
import me.twig.twigme.listeners.MenuItemActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.CustomThemeModel;
import me.twig.twigme.models.FormMetaDataModel;
import me.twig.twigme.models.FormSearchSubmissionModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.ProjectProgressFetchedModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.SearchModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.TaskScreenTopBarFilter;
import me.twig.twigme.models.WFMetadataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseCardPagerSource;
import me.twig.twigme.providers.CardListDataSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared by the lifecycle callbacks, the two initializeCards overloads and
 * the network callbacks, so their values carry over from one reload of the list to the next.
 */
public class CardsListFragment extends Fragment {
    /**
     * Set once setupHorizontalFilter has built tabs. initializeCards checks it so the default
     * "myProjects" and "myTasks" tabs are built only once per fragment instance and are not
     * rebuilt on later reloads.
     */
    public boolean horizontalFilterMade;
    RecyclerView cardsRecyclerView;
    GridLayoutManager mLayoutManager;
    /**
     * First completely visible adapter position, captured before a same-page reload and restored
     * afterwards by scrollToLastVisibleCard. The value -1 means there is nothing to restore.
     */
    int visiblePosition = -1;
    CardAdapter cardAdapter;
    Target backgroundImageTarget;
    FrameLayout cardListSubFragment;
    LinearLayout layCardListSubFragment, layRootListView, laySearchFilterSort;
    /**
     * Span count for the grid and the span given to full-width cards. onCreateView replaces it
     * with the "numColumns" argument, and an argument of 0 also falls back to 2.
     */
    int numColumns = 2;                     //number of columns
    /**
     * Copied into each CardModel through setIsShowActions. onCreateView overwrites it from the
     * "showActions" argument, defaulting to true when the key is absent.
     */
    boolean showActions = Constants.isFlatLayout;                  //whether to show actions or not
    boolean isFlatLayout = Constants.isFlatLayout;                  //whether to show in flat layout
    boolean showFlatLayoutWithBorder = true;         //if flat layout then shows with border
    /**
     * cardArrayListMain mirrors the cards that initializeCards adds to the adapter, dummy card
     * included, so in-app search can filter it without reparsing. cardArrayListTemp holds the
     * matches of the last in-app search.
     */
    ArrayList<CardModel> cardArrayListTemp, cardArrayListMain;
    /**
     * One entry per tab in the horizontal filter strip, in display order. The selected tab is
     * found by scanning for isSelected.
     */
    ArrayList<CustomTextView> allFilterTextViews;
    SearchFilterSortModel searchFilterSortModel;
    /**
     * Search payload. Its "searchQuery" key is read by the typingTimeout runnable, and its full
     * text is sent as the body of remote search requests.
     */
    JSONObject jsonObject;
    /**
     * Index of the pager tab, taken from the "index" argument. The value -1 selects the
     * single-list parse path; any other value selects the ApiResponseCardPagerSource path.
     */
    int tabPageNumber = -1;
    CustomEditText txt_search;
    public String bgImgUrl = null;
    public String toolbarbgimgurl = null;
    public String toolBarThemeData = null;
    public String businesstagid = null;
    public String orgZviceID = null;
    public boolean showFavPromptOnExit = false;
    /**
     * True while the adapter shows search results instead of the full list. Clearing the search
     * box restores the list only when this is set.
     */
    boolean isSearchResult = false;
    CustomInformationDialog customShowHelpPopup;
    ProgressBar progress_spinner;
    private MenuInflater menuInflater;
    private Button btnFilterAndSort;
    private Menu menu;
    private LinearLayout layNoResultFound;
    private TextView no_results_pri_text;
    private String auto_complete_url;
    private String auto_complete_method;
    ArrayList<ProjectTaskFormUrlDetails> arrProjectsOnClickUrl;
    /**
     * isTyping, TYPING_TIMEOUT and timeoutHandler form a debounce: every change removes the
     * pending typingTimeout and posts it again, so a search runs 1000 ms after the last keystroke.
     */
    private boolean isTyping = false;
    private final int TYPING_TIMEOUT = 1000;
    private final Handler timeoutHandler = new Handler();
    /**
     * Search runnable built in initializeSearchFilterSortElements. It stays null until that method
     * runs.
     */
    private Runnable typingTimeout;
    private TextView no_results_sec_text;
    /**
     * Page kind such as "myTasks", "myProjects" or "submissions". It switches the special card
     * handling, the default tabs and the no-result texts.
     */
    private String pageContext;
    /**
     * Base URL used to build the default tab URLs for "myTasks" and "myProjects". A "?" or "&" is
     * added depending on whether it already has query parameters.
     */
    private String pageContextURL;
    APIContext apiContext;
    ArrayList<String> projectIds;
    private HorizontalScrollView hScrollFilter;
    private LinearLayout hScrollFilterLayout;
    private Context context;
    /**
     * JSON from which the visible list was last built. Search reset, the filter dialog and state
     * saving all read it, so each code path that renders new data also stores it here.
     */
    String cardsJsonMain;
    /**
     * Source object set by the first factory method. initializeCards falls back to it when the
     * JSON string parses to null.
     */
    ApiResponseCardListSource apiResponseCardListSource;
    String fetchAfterLoadUrl;
    String fetchAfterLoadMethod;
    String fetchAfterLoadJsonData;
    /**
     * Deferred-load flags from the arguments. loadDataInitially starts the request from
     * onCreateView; dataLoadedInsideList records that data is present, so a recreated view can
     * render saved JSON instead of fetching again.
     */
    boolean loadDataInitially = false;
    boolean samePage = false;
    boolean retainState = false;
    boolean dataLoadedInsideList = false;
    public CardsListFragment() {
        // Required empty public constructor
    }

    /**
     * Sets fields directly rather than filling an arguments Bundle, so onCreateView skips its
     * argument block. The view is then built from the given source object through initializeCards
     * with a null JSON string, which Gson parses to null.
     */
    public static CardsListFragment createInstance(ApiResponseCardListSource apiResponseCardListSource, boolean isOfTypeWrapHeight, boolean doNotChangeMenu) {
        CardsListFragment page = new CardsListFragment();
        page.apiResponseCardListSource = apiResponseCardListSource;
        page.isOfTypeWrapHeight = isOfTypeWrapHeight;
        page.doNotChangeMenu = doNotChangeMenu;
        page.showActions = true;
        return page;
    }

    /**
     * Pager variant: "index" becomes tabPageNumber, so onCreateView renders through the tab-page
     * overload of initializeCards on the first load.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int index) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pager variant that also carries the column count, background and toolbar image URLs and the
     * org id. onCreateView reads all of these back from the Bundle.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int numColumns,
                                                   String bgimgurl, String toolbarbgimgurl, String orgZviceID, int index) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgimgurl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("orgZviceID", orgZviceID);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deferred variant with no card JSON. onCreateView either fetches at once (loadDataInitially)
     * or leaves an empty adapter. The URL, method and body are kept so fetchAndLoadDataFromAPI and
     * redirects can rewrite them.
     */
    public static CardsListFragment createInstance(String fetchAfterLoadUrl, String fetchAfterLoadMethod, String fetchAfterLoadJsonData, boolean samePage, boolean retainState, int numColumns,
                                                   String bgimgurl, String toolbarbgimgurl, String orgZviceID, int index, boolean loadDataInitially, boolean isTimeLineView, Context context) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("fetchAfterLoadUrl", fetchAfterLoadUrl);
        args.putString("fetchAfterLoadMethod", fetchAfterLoadMethod);
        args.putString("fetchAfterLoadJsonData", fetchAfterLoadJsonData);
        args.putBoolean("loadDataInitially", loadDataInitially);
        args.putBoolean("isTimeLineView", isTimeLineView);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgimgurl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("orgZviceID", orgZviceID);
        args.putInt("index", index);
        fragment.setArguments(args);
        // The context is held on the field only, not in the Bundle. fetchAndLoadDataFromAPI
        // prefers it over getActivity() when it is non-null.
        fragment.context = context;
        return fragment;
    }

    /**
     * Carries no "index", so tabPageNumber stays -1 and the single-list path is used;
     * toolBarThemeData travels only in this variant.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int numColumns,
                                                   String bgimgurl, String toolbarbgimgurl, String toolBarThemeData,
                                                   String orgZviceID) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgimgurl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("toolBarThemeData", toolBarThemeData);
        args.putString("orgZviceID", orgZviceID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selects the wrap-height layout. initializeCards then skips the trailing dummy card and sets
     * reduced chart height on each card.
     */
    boolean isOfTypeWrapHeight = false ;
    /**
     * When true, neither onCreateOptionsMenu nor generatePageLevelMenu touches the host's menu.
     */
    boolean doNotChangeMenu = false;
    /**
     * Clears and re-inflates menu_main, then keeps the Menu and MenuInflater so
     * generatePageLevelMenu can rebuild the menu later, when a same-page reload brings new JSON.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (doNotChangeMenu)
            return;
        this.menu = menu;
        super.onCreateOptionsMenu(this.menu, inflater);
        this.menu.clear();
        inflater.inflate(R.menu.menu_main, this.menu);
        this.menuInflater = inflater;
        // Only argument-based pages have JSON ready this early. Deferred pages get their
        // page-level menu through initializeCards with samePage once the data arrives.
        Bundle args = getArguments();
        if (args != null && args.getString("cardsJson") != null)
            generatePageLevelMenu(args.getString("cardsJson"));
    }

    /**
     * Rebuilds the whole menu from scratch for the given JSON. It needs the menu captured in
     * onCreateOptionsMenu and returns quietly before that has happened.
     */
    private void generatePageLevelMenu(String cardsJson) {
        if(doNotChangeMenu)
            return;
        if(menu==null)
            return;
        // Clearing and inflating again makes repeated calls idempotent: items added for an earlier
        // response do not pile up.
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_progress).setVisible(false);
        menu.findItem(R.id.action_map_view).setVisible(false);
        menu.findItem(R.id.action_me).setVisible(false);

        // The QR item is shown whenever the scan form constant is non-blank; otherwise
        // SHOW_QR_ON_MENU decides.
        menu.findItem(R.id.action_scan_qr).setVisible(Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM.trim().length() > 0?true:Constants.SHOW_QR_ON_MENU);
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(getContext(), menu.findItem(R.id.action_record), R.color.md_white_1000);
        }
        // Resets the list/Gantt switch item before the rest of the menu is set up.
        setupShowListGridTaskView();
        // Search is offered only on the app dashboard. The activity is also handed the menu so it
        // can wire its own search view.
        if (getActivity()instanceof MainActivity) {
            if (((MainActivity) getActivity()).isDashBoardOfApp())
                menu.findItem(R.id.action_search).setVisible(true);
            else
                menu.findItem(R.id.action_search).setVisible(false);

            ((MainActivity) getActivity()).setSearchViewMenu(menu);
            // Top-bar notifications depend on businesstagid, which is read from the arguments in
            // onCreateView.
            if(Constants.NOTIFICATION_ON_TOP_BAR)
                ((MainActivity) getActivity()).setupNotificationOnTopBar(menu, businesstagid);
        }
        // A parse or lookup failure below is caught and printed, leaving only the base items
        // inflated above.
        if(cardsJson!=null){
            try{
                ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(cardsJson,ApiResponseCardListSource.class);
                if(apiResponseCardListSource!=null&&apiResponseCardListSource.data!=null&&apiResponseCardListSource.data.actions!=null){
                    for(int i=0;i<apiResponseCardListSource.data.actions.size();i++){
                        InputWidgetDataSource inputWidgetDataSource = apiResponseCardListSource.data.actions.get(i);
                        // Each page-level action becomes a text item titled by the action and
                        // handled by MenuItemActionsListener with that same action.
                        MenuItem menuItemAdd = menu.add(inputWidgetDataSource.title);
                        menuItemAdd.setOnMenuItemClickListener(new MenuItemActionsListener(getContext(),getActivity(),apiResponseCardListSource.data.actions.get(i)));
                    }
                }
                // With either top-bar flag on, cards titled like the "new" string (exact match) or
                // containing the "config" string become icon items. The card's index in elements
                // is used as the menu item id.
                if(Constants.NEW_CARD_ON_TOPBAR||Constants.CONFIG_CARD_ON_TOPBAR) {
                    for (int i = 0; i < apiResponseCardListSource.data.elements.size(); i++) {
                        if (checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.newString), false))
                            addMenuFromCardOnTopBar(apiResponseCardListSource.data.elements.get(i), i, R.mipmap.ic_action_add_circle_outline);
                        if (checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.config), true))
                            addMenuFromCardOnTopBar(apiResponseCardListSource.data.elements.get(i), i, R.mipmap.ic_action_settings);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * For "myTasks" only: puts the Gantt/list switch back into its "switch to Gantt" state.
     * handleSwitchView reads this title to decide which way to toggle, so the title and the
     * visible view must stay in step.
     */
    private void setupShowListGridTaskView() {
        if (menu != null && pageContext != null && pageContext.equals("myTasks")) {
            MenuItem mi = menu.findItem(R.id.action_gannt_and_list_view_switch);
            // The switch stays hidden even though its title and icon are prepared.
            mi.setVisible(false);

            mi.setTitle(getContext().getString(R.string.switch_gantt_view_menu));
            mi.setIcon(ContextCompat.getDrawable(getContext(), R.mipmap.ic_action_insert_chart));
            Utils.tintMenuIcon(getContext(), mi, R.color.md_white_1000);
        }
    }


    /**
     * Bundle key for the RecyclerView layout manager's saved scroll state.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";
    /**
     * Marks the screen paused, which makes checkAndPerformAutoRefresh a no-op, and cancels any
     * pending auto refresh of unsynced data.
     */
    @Override
    public void onPause() {
        super.onPause();
        screenOnPaused = true;
        // Only pages that found unsynced offline card data ever schedule a refresh, so only they
        // need it cancelled.
        if(foundUnSyncedDataOnPage) {
            Log.e("TwigMe", "On paused stopped auto refresh");
            stopAutoRefreshPage();
        }
    }

    /**
     * Restarts the unsynced-data refresh after autoRefreshPageDefaultAfter (100 ms) when the page
     * still holds unsynced cards.
     */
    @Override
    public void onResume() {
        // Cleared before super.onResume so that any callback reaching checkAndPerformAutoRefresh
        // during resume is not blocked.
        screenOnPaused = false;
        super.onResume();
        if(foundUnSyncedDataOnPage){
            Log.e("TwigMe", "On resumed started auto refresh");
            autoRefreshPage(autoRefreshPageDefaultAfter);
        }
    }

    /**
     * Workflow view flags from the arguments. They decide entry/exit card ordering, form-card
     * skipping and whether submission cards keep their edit action.
     */
    boolean isWorkflowTaskView = false;
    boolean isWorkflowTaskSubmissionView = false;
    boolean isWorkflowTaskSubmissionViewAndShowEditAction = true;

    /**
     * Turns on the options menu, loads the stored workflow type id and restores the state saved by
     * onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Used by addTaskScreenUrl to append the workflow type to the project URLs that are cached
        // offline.
        workflowTypeId = StoredData.get(getContext(),"workflow_type_id");
        // The gzip-compressed JSON is saved only for deferred-fetch pages; with it, onCreateView
        // can render the last response without another request.
        if (savedInstanceState != null) {
            if (savedInstanceState.getByteArray("cardsJsonMain") != null) {
                try {
                    cardsJsonMain = Utils.ungzip(savedInstanceState.getByteArray("cardsJsonMain"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When true, onCreateView renders the restored cardsJsonMain instead of calling
            // fetchAndLoadDataFromAPI.
            dataLoadedInsideList = savedInstanceState.getBoolean("dataLoadedInsideList", false);
        }
    }
    /**
     * Timeline flag from the arguments. A response's custom_theme may also switch it on, and it
     * adds "light=true" to deferred requests.
     */
    boolean isTimeLineView = false;
    String workflowTypeId;
    /**
     * Binds views, reads the arguments into fields and picks one of three render paths: immediate
     * JSON, deferred request, or the source object passed to the first factory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // The wrap-height layout is for lists embedded in another scroll container.
        if(isOfTypeWrapHeight)
            view = inflater.inflate(R.layout.fragment_cards_wrap_height, container, false);
        else
            view = inflater.inflate(R.layout.fragment_cards, container, false);
        hScrollFilter = (HorizontalScrollView) view.findViewById(R.id.hScrollFilter);
        hScrollFilterLayout = (LinearLayout) view.findViewById(R.id.hScrollFilterLayout);
        laySearchFilterSort = view.findViewById(R.id.laySearchFilterSort);
        txt_search = (CustomEditText) view.findViewById(R.id.txt_search);
        progress_spinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
        btnFilterAndSort = view.findViewById(R.id.btnFilterAndSort);
        layNoResultFound = (LinearLayout) view.findViewById(R.id.layNoResultFound);
        no_results_pri_text = view.findViewById(R.id.no_results_pri_text);
        no_results_sec_text = view.findViewById(R.id.no_results_sec_text);
        cardsRecyclerView = (RecyclerView) view.findViewById(R.id.cards_recycler_view);
        layCardListSubFragment = (LinearLayout) view.findViewById(R.id.lay_card_list_sub_fragment);
        layRootListView = (LinearLayout) view.findViewById(R.id.layRootListView);
        cardListSubFragment = view.findViewById(R.id.card_list_sub_fragment);
        // Any touch on the list shows the activity's floating header. Returning false lets the
        // RecyclerView go on handling the scroll.
        cardsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFloatHeaderView();
                }
                return false;
            }
        });
        // Fixed size lets the RecyclerView skip relayout when adapter contents change.
        cardsRecyclerView.setHasFixedSize(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Zero or missing counts both become 2. For example, an argument of 3 gives 3 columns,
            // and 0 gives 2.
            numColumns = arguments.getInt("numColumns",2)!=0?arguments.getInt("numColumns",2):2;
            showActions = arguments.getBoolean("showActions",true);
        }
        // The adapter starts empty and is filled only by initializeCards, the in-app search
        // runnable and the order-details helpers.
        cardAdapter = new CardAdapter(getContext(), getActivity(), new ArrayList<CardModel>(), true);
        // Kept in a field because Picasso references a Target only weakly; a local variable could
        // be collected before the image arrives.
        backgroundImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The bitmap may arrive after the fragment is detached, when getActivity() returns
                // null, so every reference is checked before use.
                if(bitmap!=null && cardsRecyclerView != null && getActivity() != null && getActivity().getResources() != null) {
                    Drawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardsRecyclerView.setBackground(drawable);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Bundle args = getArguments();
        if (args != null) {
            bgImgUrl = args.getString("bgimgurl");
            // The background image is loaded from a local cache file, downloaded into it, or
            // loaded straight from the URL, depending on what checkAndShowBackgroundImage finds.
            if (bgImgUrl != null) {
                checkAndShowBackgroundImage(bgImgUrl);
            }
            toolbarbgimgurl = args.getString("toolbarbgimgurl");
            toolBarThemeData = args.getString("toolBarThemeData");
            orgZviceID = args.getString("orgZviceID");
            showFavPromptOnExit = args.getBoolean("showFavPromptOnExit");
            businesstagid = args.getString("businesstagid");
            tabPageNumber = args.getInt("index", -1);
            fetchAfterLoadUrl = args.getString("fetchAfterLoadUrl");
            // Deferred pages keep whatever onCreate restored (possibly null). Static pages take
            // their JSON from the arguments.
            cardsJsonMain = fetchAfterLoadUrl == null ? args.getString("cardsJson") : cardsJsonMain;
            fetchAfterLoadMethod = args.getString("fetchAfterLoadMethod");
            fetchAfterLoadJsonData = args.getString("fetchAfterLoadJsonData");
            samePage = args.getBoolean("samePage");
            retainState = args.getBoolean("retainState");
            loadDataInitially = args.getBoolean("loadDataInitially");
            isTimeLineView = args.getBoolean("isTimeLineView", false);
            isWorkflowTaskView = args.getBoolean("isWorkflowTaskView", false);
            isWorkflowTaskSubmissionView = args.getBoolean("isWorkflowTaskSubmissionView", false);
            isWorkflowTaskSubmissionViewAndShowEditAction = args.getBoolean("isWorkflowTaskSubmissionViewAndShowEditAction", true);
            pageContext = args.getString("pageContext");
            pageContextURL = args.getString("pageContextURL");
            apiContext = (APIContext) args.getSerializable("apiContext");
            // Renders immediately when saved data exists or the page is static. Otherwise it
            // attaches the empty adapter and a layout manager and leaves loading to
            // fetchAndLoadDataFromAPI.
            if (dataLoadedInsideList || fetchAfterLoadUrl == null) {
                // The pager overload is used only for a first render of a tab page. Restored
                // deferred data always goes through the single-list overload.
                if (tabPageNumber != -1 && !dataLoadedInsideList)
                    initializeCards(cardsJsonMain, samePage, retainState, tabPageNumber, /*isSearch*/false);
                else
                    initializeCards(cardsJsonMain, samePage, retainState, /*isSearch*/false);
                // Marking the data as loaded here means a later state save and restore renders
                // from JSON rather than fetching again.
                dataLoadedInsideList = true;
                setupDecorationAndSearchFilterSort();
            } else {
                // Attaching the adapter and layout manager now lets later initializeCards calls
                // fill a list that is already on screen.
                cardsRecyclerView.setAdapter(cardAdapter);
                setLayoutManagerForRecyclerView(numColumns);
                // Without loadDataInitially the list stays empty until fetchAndLoadDataFromAPI is
                // called.
                if (loadDataInitially)
                    fetchAndLoadDataFromAPI();
            }
        }
        // Fragments from the first factory have no arguments. Their cardsJsonMain is null, so
        // initializeCards falls back to the source object.
        if(apiResponseCardListSource!=null)
            initializeCards(cardsJsonMain, false ,false, false);
        return view;
    }

    /**
     * Shows a cancelable information dialog with the window behind it dimmed to 0.75.
     */
    public void showHelpInformationPopup(String title, String message) {
        customShowHelpPopup = new CustomInformationDialog(getActivity(), title, message);
        customShowHelpPopup.setCancelable(true);
        WindowManager.LayoutParams wm0 = customShowHelpPopup.getWindow().getAttributes();
        wm0.dimAmount = 0.75f;
        customShowHelpPopup.getWindow().setAttributes(wm0);
        customShowHelpPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        customShowHelpPopup.show();

    }


    /**
     * Requests the deferred page. It follows server redirects recursively, then stores and renders
     * the final JSON.
     */
    public void fetchAndLoadDataFromAPI() {
        // Only with MainActivity is the selected user context added to the URL. The appended value
        // is the raw JSON text of {"selected": ...}.
        if(getActivity() instanceof  MainActivity){
            JSONObject json = new JSONObject() ;
            try {
                json.put("selected",((MainActivity) getActivity()).getCurrentSelectedContextData());
                Uri uri = Uri.parse(fetchAfterLoadUrl);
                // Picks the separator from the existing query. For example, "/list" becomes
                // "/list?users={...}", while "/list?a=1" becomes "/list?a=1&users={...}"; timeline
                // pages then get "&light=true".
                if (uri.getQueryParameterNames().size() == 0) {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("?users=").concat(json.toString());
                    if (isTimeLineView)
                        fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&light=").concat("true");
                } else {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&users=").concat(json.toString());
                    if (isTimeLineView)
                        fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&light=").concat("true");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        // Caching is off because this is the initial live load. The context captured by the
        // factory method is used when one was given.
        TwigmeAPI.fetch(context==null?getActivity():context, fetchAfterLoadUrl, fetchAfterLoadMethod, fetchAfterLoadJsonData, /*useCache*/false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                try {
                    // Set before parsing, so even a redirect or a parse failure counts as loaded
                    // for state saving.
                    dataLoadedInsideList = true;
                    JSONObject jObj = new JSONObject(callResult.getResponseText());
                    // A redirect response replaces URL, method and body and calls this method
                    // again. The users parameter is appended afresh to the redirect target.
                    if (jObj.has("is_redirect") && jObj.getBoolean("is_redirect")) {
                        fetchAfterLoadUrl = jObj.getString("redirect_url");
                        fetchAfterLoadMethod = jObj.getString("redirect_method");
                        fetchAfterLoadJsonData = jObj.has("redirect_json_data") ? jObj.getString("redirect_json_data") : null;
                        fetchAndLoadDataFromAPI();
                    } else {
                        // The response is kept in cardsJsonMain so search reset, filter setup and
                        // state saving all see the same JSON that is rendered.
                        cardsJsonMain = callResult.getResponseText();
                        initializeCards(callResult.getResponseText(), samePage, retainState, /*isSearch*/false);
                        setupDecorationAndSearchFilterSort();
                        Utils.hideKeyboard(getActivity());
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).expandToolBar(/*forceExpandDueToSearchEdit*/false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the list stays as it was; only the spinner is hidden and the server's
            // failure message is shown.
            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                progress_spinner.setVisibility(View.GONE);
                Utils.showToast(getContext(), "" + callResult.getFailureMessage());
            }
        }
        );
    }

    /**
     * Adds the flat-layout divider, wires the filter-and-sort button and reloads the search
     * configuration from cardsJsonMain. It is called after every full render, so each step must be
     * repeatable.
     */
    private void setupDecorationAndSearchFilterSort() {
        // The count check stops a second divider being stacked on each reload.
        if (isFlatLayout && cardsRecyclerView.getItemDecorationCount() == 0) {
            cardsRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 2,numColumns,showFlatLayoutWithBorder, false));
        }
        // Re-setting the listener on every call replaces the old one, so one click opens one
        // dialog.
        btnFilterAndSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSortDialog dialog = new FilterSortDialog(getActivity(), searchFilterSortModel);
                dialog.setCancelable(true);
                WindowManager.LayoutParams wm0 = dialog.getWindow().getAttributes();
                wm0.dimAmount = 0.75f;
                dialog.getWindow().setAttributes(wm0);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCallback(new FilterSortDialog.FilterSortDialogListener() {
                    @Override
                    public void onApplyFilterPressed(SearchFilterSortModel searchFilterSortModel) {
                        // The model returned by deepClone is kept rather than the dialog's own
                        // instance. It becomes the state used for the next search URL (filter and
                        // sort values).
                        CardsListFragment.this.searchFilterSortModel = searchFilterSortModel.deepClone();
                        try {
                            // The search model's JSON body seeds the payload; a null body or the
                            // literal text "null" means start from an empty object.
                            if (CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata() != null && !CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                                jsonObject = new JSONObject(CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata());
                            } else {
                                jsonObject = new JSONObject();
                            }
                            // The current search box text rides along, so applying a filter
                            // re-runs the active query.
                            jsonObject.put("searchQuery", txt_search.getText().toString());
                            // Runs the search runnable almost at once (100 ms) instead of waiting
                            // out the typing debounce.
                            timeoutHandler.postDelayed(typingTimeout, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();

            }
        });
        // Search configuration is looked up for the current tab index and then applied to the
        // search bar.
        initSearchFilterSortVariables(tabPageNumber);
        initializeSearchFilterSortElements();
    }

    /**
     * Finds the list in the activity's view tree rather than this fragment's view, and does
     * nothing when it is absent.
     */
    private void initViews() {
        cardsRecyclerView = getActivity().findViewById(R.id.cards_recycler_view);
        if (cardsRecyclerView == null) {
            return;
        }
        cardsRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        // Full-width cards and adapter types 1 and 2 span every column; every other card takes one
        // cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                CardModel cardModel = cardAdapter.getItem(position);
                if (cardModel.isFullWidthCard()) {
                    return numColumns;
                }
                switch (cardAdapter.getCardType(cardModel)) {
                    case 1:
                        return numColumns;
                    case 2:
                        return numColumns;
                    default:
                        return 1;
                }
            }
        });
        cardsRecyclerView.setLayoutManager(gridLayoutManager);

        // The slide-in animator runs every add, remove, move and change in 10 ms, so list swaps
        // look almost instant.
        RecyclerView.ItemAnimator animator = new SlideInUpAnimator();
        cardsRecyclerView.setItemAnimator(animator);
        cardsRecyclerView.getItemAnimator().setAddDuration(10);
        cardsRecyclerView.getItemAnimator().setRemoveDuration(10);
        cardsRecyclerView.getItemAnimator().setMoveDuration(10);
        cardsRecyclerView.getItemAnimator().setChangeDuration(10);
        if (cardsRecyclerView.getAdapter() == null) {
            cardAdapter = new CardAdapter(getContext(), getActivity(), new ArrayList<CardModel>(), true);
            cardsRecyclerView.setAdapter(cardAdapter);
        }
    }

    /**
     * Single-list render path. It parses the JSON into ApiResponseCardListSource, applies
     * page-specific rules to each element, builds CardModel objects in entry/middle/exit order,
     * adds them to the adapter and records offline interaction rows. isSearch means the JSON is a
     * search or tab result that replaces the list.
     */
    public void initializeCards(String cardsJson, final boolean samePage, final boolean retainState, boolean isSearch) {
        // Hides the no-result panel first, so a render that does find elements shows the list
        // again.
        noResultFoundVisibility(false, null, null);
        // A same-page reload saves the scroll position, rebuilds the page menu from the new JSON
        // and returns from the Gantt view to the list.
        if (samePage) {
            getCurrentVisiblePosition();
            generatePageLevelMenu(cardsJson);
            setupShowListGridTaskView();
            switchToListView();
        }
        // retainState keeps the current layout manager, and with it the scroll offset, when the
        // new cards are appended to the existing list.
        if (!retainState)
            setLayoutManagerForRecyclerView(numColumns);
        // Wrap-height lists never get the trailing blank card; a nextcard in the response also
        // turns it off below.
        boolean showDummyCard = !isOfTypeWrapHeight;
        // Reset here and set again while cards are stored offline, so the flag reflects only the
        // data just rendered.
        foundUnSyncedDataOnPage = false;
        if (cardAdapter == null) {
            return;
        }
        try {
            // Gson returns null for a null string, which is what the first factory method relies
            // on to reach the source-object fallback below.
            ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(cardsJson, ApiResponseCardListSource.class);
            if (apiResponseCardListSource == null)
                apiResponseCardListSource = this.apiResponseCardListSource;
            // Search responses carry their cards in searchResult instead of elements, so they are
            // moved over before the shared code runs.
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null&&apiResponseCardListSource.data.elements==null) {
                apiResponseCardListSource.data.elements = apiResponseCardListSource.data.searchResult;
            }
            // Project lists always get a locally built "new" card at the top.
            if(pageContext!=null&&pageContext.equals("myProjects")){
                apiResponseCardListSource.data.elements.add(0,createAddNewProjectCard());
            }
            // Submission lists switch to submission view and fetch the form's metadata, which may
            // install a form search bar asynchronously.
            if(pageContext!=null&&pageContext.equals("submissions")){
                isWorkflowTaskSubmissionView = true;
                handleFormSubmissionListView(apiResponseCardListSource.formID);
            }
            // The help popup appears only on a first load (neither samePage nor retainState) of a
            // "myTasks" list that has at least one element.
            if (Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN != null && Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN.trim().length() > 0
                    && !samePage && !retainState) {
                if (pageContext != null && pageContext.equals("myTasks")&&apiResponseCardListSource!=null && apiResponseCardListSource.data!=null&& apiResponseCardListSource.data.elements != null && apiResponseCardListSource.data.elements.size() > 0)
                    showHelpInformationPopup(getString(R.string.menu_help), Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN.replace("\n", "<br>"));
            }
            // On a first load, a tab list sent by the server is used as is. Otherwise default tabs
            // are built for projects or tasks, and the method returns because selecting the first
            // tab triggers a reload. On a same-page reload that is not a search, the selected tab
            // is fetched again instead.
            if (!samePage && !retainState) {
                if (apiResponseCardListSource.data.horizontalFilterArr != null) {
                    setupHorizontalFilter(apiResponseCardListSource.data.horizontalFilterArr);
                }
                else{
                    // Two default project tabs are built. Their URLs differ only in the encoded
                    // status filter, and each carries the selected user context.
                    if (pageContext != null && pageContext.equals("myProjects") && !horizontalFilterMade) {
                        ArrayList<HorizontalTopFilterModel> horizontalTopFilterModelArrayList = new ArrayList<>();
                        String character = "?";
                        // Chooses "?" or "&" by whether the base URL already has query parameters;
                        // the user context part always starts with "&".
                        if (Uri.parse(pageContextURL).getQueryParameterNames().size() > 0)
                            character = "&";
                        String userContextParam = "";
                        if (getActivity() instanceof MainActivity)
                            userContextParam = "&" + Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData());
                        HorizontalTopFilterModel horizontalTopFilterModelActive = new HorizontalTopFilterModel();
                        horizontalTopFilterModelActive.setLabel(getContext().getString(R.string.active));
                        horizontalTopFilterModelActive.setValue("activeProject");
                        // The "Active" tab's filter includes the completed statuses as well; the
                        // "Completed" tab lists only the two completed ones.
                        horizontalTopFilterModelActive.setUrl(pageContextURL.concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Active\",\"Active (Delayed)\",\"Completed\",\"Completed (Delayed)\"]}"))
                                .concat(userContextParam));
                        horizontalTopFilterModelActive.setMethod("GET");
                        horizontalTopFilterModelArrayList.add(horizontalTopFilterModelActive);
                        HorizontalTopFilterModel horizontalTopFilterModelCompleted = new HorizontalTopFilterModel();
                        horizontalTopFilterModelCompleted.setLabel(getContext().getString(R.string.completed));
                        horizontalTopFilterModelCompleted.setValue("completedProject");
                        horizontalTopFilterModelCompleted.setUrl(pageContextURL.concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\"]}")).concat(userContextParam));
                        horizontalTopFilterModelCompleted.setMethod("GET");
                        horizontalTopFilterModelArrayList.add(horizontalTopFilterModelCompleted);
                        setupHorizontalFilter(horizontalTopFilterModelArrayList);
                        // Returning skips rendering this response: setupHorizontalFilter selects
                        // the first tab and that tab's reload renders the list.
                        return;
                    }
                    // Task tabs come from the configured list when there is one, or from three
                    // defaults otherwise; createTaskScreenTopBarFilter decides.
                    if (pageContext != null && pageContext.equals("myTasks") && !horizontalFilterMade) {
                        ArrayList<HorizontalTopFilterModel> horizontalTopFilterModelArrayList = createTaskScreenTopBarFilter();
                        setupHorizontalFilter(horizontalTopFilterModelArrayList);
                        return;
                    }
                }
            } else if (samePage && !retainState && !isSearch && hScrollFilterLayout!=null&&hScrollFilterLayout.getChildCount() > 0)
                filterListFromHorizontalFilter(/*autoRefresh*/false);
            // A task search inside a project context (wid above 0) also starts a helper that loads
            // that project's details.
            if (pageContext != null && pageContext.equals("myTasks") && isSearch && apiContext != null && apiContext.getWid() > 0)
                new GetProjectDetailsHelper((MainActivity) getContext(), this, String.valueOf(apiContext.getWid())).start();
            //get card theme flags
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.custom_theme != null) {
                // Theme flags can only switch layouts on. A response without a theme, or with a
                // flag false, leaves the earlier value unchanged.
                CustomThemeModel theme = apiResponseCardListSource.data.custom_theme;
                if (theme.isFlat())
                    isFlatLayout = true;
                if (theme.isShowBorder())
                    showFlatLayoutWithBorder = true;
                if (theme.isTimeLineView())
                    isTimeLineView = true;
            }
            // In append mode the old nextcard is removed, so only the nextcard from the new page
            // remains at the end.
            if (retainState) {
                cardAdapter.removeNextCard();
            }
            // Clearing rules: a normal load clears unless it is both samePage and retainState (an
            // append); a search or tab result always clears.
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.elements != null) {
                if (!isSearch) {
                    if (!retainState || !samePage) {
                        cardAdapter.removeAll();
                    }
                } else {
                    cardAdapter.removeAll();
                    isSearchResult = true;
                    // Submission searches report their count in a toast, or show the no-result
                    // panel with a search-specific message when nothing matched.
                    if(pageContext!=null && pageContext.equals("submissions")){
                        if (apiResponseCardListSource.data.elements.size() == 0)
                            noResultFoundVisibility(true,getContext().getString(R.string.noSearchResultFound),null);
                        else
                            Utils.showToast(getContext(),getContext().getString(R.string.numberOfSearchResultFound,apiResponseCardListSource.data.elements.size()));
                    }
                }
                // cards placed between the entry and exit cards
                ArrayList<CardModel> middleCardList = new ArrayList<>();
                // In workflow task views the ENTRY card is forced first and the EXIT card last,
                // whatever their position in the response.
                CardModel exitCard = null;
                CardModel entryCard = null;
                // Cleared on every call, so after an append it holds only the cards added by this
                // call.
                if (cardArrayListMain == null)
                    cardArrayListMain = new ArrayList<>();
                else
                    cardArrayListMain.clear();
                // Project ids and cacheable URLs restart on each same-page fresh load;
                // addTaskScreenUrl appends to both.
                if (samePage && !retainState) {
                    projectIds = new ArrayList<>();
                    arrProjectsOnClickUrl = new ArrayList<>();
                }
                // For business workflow types, cards that the top bar already shows ("new" or
                // "config" cards when those flags are on) are dropped. In task view, form cards
                // whose title does not start with ENTRY or EXIT are dropped too.
                for (int i = 0; i < apiResponseCardListSource.data.elements.size(); i++) {
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && (Constants.NEW_CARD_ON_TOPBAR && checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.newString), false) ||
                            (Constants.CONFIG_CARD_ON_TOPBAR && checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.config), true)
                                    // ignore cards
                                    || (isWorkflowTaskView && apiResponseCardListSource.data.elements.get(i).getCardType().equals("formcard") &&
                                    !(apiResponseCardListSource.data.elements.get(i).getTitle().toUpperCase().startsWith("ENTRY") ||
                                            apiResponseCardListSource.data.elements.get(i).getTitle().toUpperCase().startsWith("EXIT"))))))
                        continue;
                    // In timeline view, business text cards that have actions and workflow
                    // metadata get all their actions replaced by one hidden action that fetches
                    // the workflow task view when the card is clicked.
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && isTimeLineView && apiResponseCardListSource.data.elements.get(i).getCardType().equals("textcard")) {
                      if (apiResponseCardListSource.data.elements.get(i).getInputWidgetDataSources() != null &&
                              apiResponseCardListSource.data.elements.get(i).getWfMetaData()!= null) {
                          // callOnCardClick "1" with visibility false means the action runs on a
                          // tap of the card and draws no button.
                          InputWidgetDataSource action = new InputWidgetDataSource();
                          action.setActionType("FETCH");
                          action.setTitle("");
                          // The resulting URL is WORKFLOW_VIEW_TASKS followed directly by
                          // "isWorkFlowTasksView=true".
                          action.setActionUrl(Constants.WORKFLOW_VIEW_TASKS.concat("isWorkFlowTasksView")+"=true");
                          action.setMethod("POST");
                          action.setCallOnCardClick("1");
                          action.setVisibility(false);

                          try {
                              // The tag payload is "task,estimate" with the "estimate::" prefix
                              // removed. For example, task "t1" and estimate "estimate::3d" give
                              // "t1,3d". With no task the payload starts with a comma, such as
                              // ",3d".
                              WFMetadataModel wfMetadataModel = new Gson().fromJson(apiResponseCardListSource.data.elements.get(i).getWfMetaData(), WFMetadataModel.class);
                              if (wfMetadataModel.getTags()!=null) {
                                  String tagsPayload = "";
                                  if(wfMetadataModel.getTags().getTask()!=null)
                                      tagsPayload =  wfMetadataModel.getTags().getTask();
                                  if(wfMetadataModel.getTags().getEstimate()!=null)
                                      tagsPayload = tagsPayload.concat(",").concat(wfMetadataModel.getTags().getEstimate().replace("estimate::",""));
                                  // The payload is keyed by the metadata's own tags key and sent
                                  // as the action's POST body. With no tags the action has no
                                  // data.
                                  JSONObject jsonData = new JSONObject();
                                  jsonData.put(wfMetadataModel.getTagsObjectKey(), tagsPayload);
                                  action.setData(jsonData.toString());
                              }
                          }
                          catch (Exception e){
                              e.printStackTrace();
                          }
                          // Set on the source element rather than on the new CardModel; the
                          // actions are copied across further down, when they are not hidden.
                          InputWidgetDataSource[] inputWidgetDataSources = {action};
                          apiResponseCardListSource.data.elements.get(i).setInputWidgetDataSources(inputWidgetDataSources);
                      }
                    }

                    // A fresh CardModel is built from the parsed element, and many properties are
                    // copied one by one below, so any new element property has to be copied here
                    // as well.
                    CardModel cardModel = new CardModel(apiResponseCardListSource.data.elements.get(i).getTagId(),
                            apiResponseCardListSource.data.elements.get(i).getCardType(),
                            apiResponseCardListSource.data.elements.get(i).getTitle(),
                            apiResponseCardListSource.data.elements.get(i).getTitleIcon(),
                            apiResponseCardListSource.data.elements.get(i).getSubTitle(),
                            apiResponseCardListSource.data.elements.get(i).getShowContent(),
                            apiResponseCardListSource.data.elements.get(i).getContent(),
                            apiResponseCardListSource.data.elements.get(i).getYouTubeUrl(),
                            apiResponseCardListSource.data.elements.get(i).getYouTubeThumbnailUrl(),
                            apiResponseCardListSource.data.elements.get(i).getVideoUrl(),
                            apiResponseCardListSource.data.elements.get(i).getImageThumbsUrls(),
                            apiResponseCardListSource.data.elements.get(i).getImageUrls(),
                            apiResponseCardListSource.data.elements.get(i).getUrl(),
                            apiResponseCardListSource.data.elements.get(i).getMethod(),
                            apiResponseCardListSource.data.elements.get(i).getCardsJsonUrl(),
                            apiResponseCardListSource.data.elements.get(i).getShowHeader(),
                            apiResponseCardListSource.data.elements.get(i).getBackgroundImageUrl(),
                            apiResponseCardListSource.data.elements.get(i).getLatLong(),
                            apiResponseCardListSource.data.elements.get(i).getAddress(),
                            apiResponseCardListSource.data.elements.get(i).getImageCaptions());

                    // Decides whether the element's actions are copied onto the card. For business
                    // "myTasks" pages this also renames the title through getTaskTitle.
                    boolean hideCardActions;
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && pageContext != null && pageContext.equals("myTasks")) {
                        cardModel.setTitle(getTaskTitle(cardModel.getTitle()));
                          hideCardActions = false;
                          // This loop relies on allFilterTextViews having been built. The
                          // "upcomingTask" tab hides actions; on other tabs a card whose metadata
                          // status is "locked" is told not to show its edit action.
                          for (CustomTextView textView : allFilterTextViews) {
                              if (textView.isSelected() && textView.getHorizontalTopFilterModel().getValue().equals("upcomingTask")) {
                                hideCardActions = true;
                              }
                              else if (apiResponseCardListSource.data.elements.get(i).getCardMetaModel() != null&&apiResponseCardListSource.data.elements.get(i).getCardMetaModel().getStatus()!=null && apiResponseCardListSource.data.elements.get(i).getCardMetaModel().getStatus().equalsIgnoreCase("locked"))
                               apiResponseCardListSource.data.elements.get(i).setWorkflowTaskSubmissionViewAndShowEditAction(false);
                          }
                    } else {
                        // Outside task pages, actions are hidden only when submission cards are
                        // set up without an edit action.
                        hideCardActions = !isWorkflowTaskSubmissionViewAndShowEditAction;
                    }
                    // The element's actions are rewritten before they are copied to the card, so
                    // the copy made below carries the rewritten actions.
                    if(!hideCardActions) {
                        // On the "completedTask" tab this replaces the card's actions with a
                        // hidden fetch of the submitted card.
                        setOnClickActionForCompletedTaskListCard(apiResponseCardListSource.data.elements.get(i));
                        if(isWorkflowTaskSubmissionView)
                            setActionsOnFormSubmissionCardInTaskSubmissionView(apiResponseCardListSource.data.elements.get(i));
                        if(pageContext !=null && pageContext.equals("myProjects"))
                            setApiContextOnProjectCard(apiResponseCardListSource.data.elements.get(i));
                        // Only this branch copies actions; when actions are hidden the card keeps
                        // none.
                        cardModel.setInputWidgetDataSources(apiResponseCardListSource.data.elements.get(i).getInputWidgetDataSources());
                        // Caches project screens offline only for a "saveOffline" response on the
                        // "activeProject" tab, skipping nextcards.
                        if (apiResponseCardListSource.saveOffline && pageContext != null && pageContext.equals("myProjects")&&getCurrentlySelectTabFilter()!=null &&getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getValue().equals("activeProject")) {
                            // PROJECT_TO_BE_CACHED caps how many projects are queued. projectIds
                            // grows by one per project added, so the cap counts projects, not
                            // URLs.
                            if (projectIds.size() < Constants.PROJECT_TO_BE_CACHED) {
                                if(apiResponseCardListSource.data.elements.get(i).getCardType() != null && !apiResponseCardListSource.data.elements.get(i).getCardType().equals("nextcard"))
                                    addTaskScreenUrl(apiResponseCardListSource.data.elements.get(i),arrProjectsOnClickUrl);
                            }
                        }
                    }
                    cardModel.setWid(apiResponseCardListSource.data.elements.get(i).getWid());
                    cardModel.setImageActions(apiResponseCardListSource.data.elements.get(i).getImageActions());
                    cardModel.setShifted(apiResponseCardListSource.data.elements.get(i).isShifted());
                    cardModel.setValidity(apiResponseCardListSource.data.elements.get(i).getValidity());
                    cardModel.setFullWidthCard(apiResponseCardListSource.data.elements.get(i).isFullWidthCard());
                    cardModel.setCardIcon(apiResponseCardListSource.data.elements.get(i).getCardIcon());
                    cardModel.setCardColor(apiResponseCardListSource.data.elements.get(i).getCardColor());
                    cardModel.setCtUrl(apiResponseCardListSource.data.elements.get(i).getCtUrl());
                    cardModel.setCtMethod(apiResponseCardListSource.data.elements.get(i).getCtMethod());
                    cardModel.setCtJsonData(apiResponseCardListSource.data.elements.get(i).getCtJsonData());
                    // Flat layouts run cards edge to edge, so the element's own margin is ignored.
                    if (isFlatLayout)
                        cardModel.setMargin("0");
                    else
                        cardModel.setMargin(apiResponseCardListSource.data.elements.get(i).getMargin());
                    // The next lines copy view state and the remaining element properties onto the
                    // card, followed by the page-specific overrides.
                    cardModel.setInTimeLineView(isTimeLineView);
                    cardModel.setJsonData(apiResponseCardListSource.data.elements.get(i).getJsonData());
                    cardModel.setIsShowActions(showActions);
                    cardModel.setColumns(numColumns);
                    cardModel.setIsBusiness(apiResponseCardListSource.data.elements.get(i).getIsBusiness());
                    cardModel.setData(apiResponseCardListSource.data.elements.get(i).getData());
                    cardModel.setSamePage(samePage);
                    cardModel.setRetainState(retainState);
                    cardModel.setCardHeaderModel(apiResponseCardListSource.data.elements.get(i).getCardHeaderModel());
                    cardModel.setCardFooterModel(apiResponseCardListSource.data.elements.get(i).getCardFooterModel());
                    cardModel.setCarouselPlaceHolderMessage(apiResponseCardListSource.data.elements.get(i).getCarouselPlaceHolderMessage());
                    cardModel.setCarouselCardNumberOfVisibleColumns(apiResponseCardListSource.data.elements.get(i).getCarouselCardNumberOfVisibleColumns());
                    cardModel.setCardPercentageWidth(apiResponseCardListSource.data.elements.get(i).getCardPercentageWidth());
                    cardModel.setCardPercentageHeight(apiResponseCardListSource.data.elements.get(i).getCardPercentageHeight());
                    cardModel.setGroupActions(apiResponseCardListSource.data.elements.get(i).getGroupActions());
                    cardModel.setLayoutType(apiResponseCardListSource.data.elements.get(i).getLayoutType());
                    cardModel.setLabels(apiResponseCardListSource.data.elements.get(i).getLabels());
                    cardModel.setQrData(apiResponseCardListSource.data.elements.get(i).getQrData());
                    cardModel.setCommentsSection(apiResponseCardListSource.data.elements.get(i).getCommentsSection());
                    cardModel.setLocTracCheckLastNPoints(apiResponseCardListSource.data.elements.get(i).getLocTracCheckLastNPoints());
                    cardModel.setSections(apiResponseCardListSource.data.elements.get(i).getSections());
                    cardModel.setMoreContent(apiResponseCardListSource.data.elements.get(i).getMoreContent());
                    cardModel.setUpperGroupActions(apiResponseCardListSource.data.elements.get(i).getUpperGroupActions());
                    cardModel.setLowerGroupActions(apiResponseCardListSource.data.elements.get(i).getLowerGroupActions());
                    cardModel.setTextCardHorizontal(apiResponseCardListSource.data.elements.get(i).isTextCardHorizontal());
                    cardModel.setlIndicatorColor(apiResponseCardListSource.data.elements.get(i).getlIndicatorColor());
                    cardModel.setTitleSize(apiResponseCardListSource.data.elements.get(i).getTitleSize());
                    cardModel.setChartData(apiResponseCardListSource.data.elements.get(i).getChartData());
                    cardModel.setCardInteraction(apiResponseCardListSource.data.elements.get(i).getCardInteraction());
                    cardModel.setVerticalActions(apiResponseCardListSource.data.elements.get(i).getVerticalActions());
                    cardModel.setVerticalActionsCardType(apiResponseCardListSource.data.elements.get(i).isVerticalActionsCardType());
                    cardModel.setvActionsDefVisible(apiResponseCardListSource.data.elements.get(i).getvActionsDefVisible());
                    cardModel.setToplndicatorColor(apiResponseCardListSource.data.elements.get(i).getToplndicatorColor());
                    // Submission views never show cards as expand/collapse cards.
                    cardModel.setExpandCollapseType(isWorkflowTaskSubmissionView?false:apiResponseCardListSource.data.elements.get(i).isExpandCollapseType());
                    cardModel.setCardExpand(apiResponseCardListSource.data.elements.get(i).isCardExpand());
                    cardModel.setTimeLineActive(apiResponseCardListSource.data.elements.get(i).getTimeLineActive());
                    cardModel.setShowMoreLessLowerCards(apiResponseCardListSource.data.elements.get(i).isShowMoreLessLowerCards());
                    cardModel.setWfMetaData(apiResponseCardListSource.data.elements.get(i).getWfMetaData());
                    cardModel.setCardInTabTableIndex(apiResponseCardListSource.data.elements.get(i).getCardInTabTableIndex());
                    cardModel.setWorkflowTaskView(isWorkflowTaskView);
                    cardModel.setWorkflowTaskSubmissionView(isWorkflowTaskSubmissionView);
                    cardModel.setSaveCardOffline(apiResponseCardListSource.data.elements.get(i).isSaveCardOffline());
                    cardModel.setCardId(apiResponseCardListSource.data.elements.get(i).getCardId());
                    cardModel.setTitleOnlyCard(apiResponseCardListSource.data.elements.get(i).isTitleOnlyCard());
                    // Text cards on task pages are restyled as full-width, centred, title-only
                    // cards in the primary pink colour, with their subtitle, content, labels and
                    // left indicator removed.
                    if (pageContext != null && pageContext.equals("myTasks") && cardModel.getCardType().equals("textcard")) {
                        cardModel.setSubTitle(null);
                        cardModel.setContent(null);
                        cardModel.setCardType("textcard");
                        cardModel.setTextCardHorizontal(true);
                        cardModel.setTitleSubtitleAlign("center");
                        cardModel.setShowHeader("true");
                        cardModel.setShowContent("true");
                        cardModel.setFullWidthCard(true);
                        cardModel.setTitleOnlyCard(true);
                        cardModel.setlIndicatorColor(null);
                        cardModel.setLabels(null);
                        // toHexString on an ARGB colour int gives the alpha digits first. For
                        // example, 0xFF112233 becomes "#ff112233".
                        String color = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorPrimaryPink));
                        cardModel.setCardColor(color);

                    }
                    // Embedded wrap-height lists ask chart cards to draw at a reduced height.
                    if(isOfTypeWrapHeight)
                        cardModel.setReduceChartCardHeight(true);
                    // Cards remember their pager tab so the adapter can tell which page they
                    // belong to.
                    if (tabPageNumber != -1) {
                        cardModel.setTabPageNumber(tabPageNumber);
                    }
                    // A nextcard loads the following page. setNextCard adds the selected tab's
                    // filter to its URL, and no blank trailing card is needed.
                    if (cardModel.getCardType().equals("nextcard")) {
                        setNextCard(cardModel);
                        showDummyCard = false;
                    }
                    // Carousel cards draw their own inner cards, so they receive the flat-layout
                    // and border settings directly.
                    if (apiResponseCardListSource.data.elements.get(i).getCardType().equals("carouselcard")) {
                        cardModel.setFlatLayout(isFlatLayout);
                        cardModel.setShowFlatLayoutWithBorder(showFlatLayoutWithBorder);
                    }
                    // The check uses the response's element count, so a lone card fills the row
                    // even when other elements were skipped above.
                    if (apiResponseCardListSource.data.elements.size() == 1) {
                        cardModel.setFullWidthCard(true);
                    }
                    // The same ENTRY/EXIT title test as in the skip rule; only the last card of
                    // each kind is kept if several match.
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && isWorkflowTaskView && cardModel != null && cardModel.getTitle() != null && cardModel.getTitle().toUpperCase().startsWith("ENTRY")) {
                        entryCard = cardModel;
                    } else if (Constants.IS_WORKFLOW_TYPE_BUSINESS && isWorkflowTaskView && cardModel != null && cardModel.getTitle() != null && cardModel.getTitle().toUpperCase().startsWith("EXIT")) {
                        exitCard = cardModel;
                    } else {
                        middleCardList.add(cardModel);
                    }
                    /*-----------start--saving cards offline------------------*/
                    String pageUrl = null;
                    // The offline key is the selected tab's URL, or the activity's current URL
                    // when there are no tabs.
                    if (getCurrentTabURL() != null)
                        pageUrl = getCurrentTabURL();
                    else {
                        pageUrl = getPageURL();
                    }
                    // Only cards flagged saveCardOffline with a positive card id, and with a known
                    // page URL, are stored.
                    String cardId = String.valueOf(apiResponseCardListSource.data.elements.get(i).getCardId());
                    // The database is opened and closed around each card, so nothing stays open if
                    // a later card throws.
                    if (cardModel.isSaveCardOffline() && pageUrl != null && apiResponseCardListSource.data.elements.get(i).getCardId() > 0) {
                        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
                        offlineDbHelper.open();
                        // The card's whole model is stored as Gson JSON, inserted when no row
                        // exists for this page and card, and updated otherwise.
                        long cardInteractionTable = offlineDbHelper.checkEntryAlreadyExists("table_card_interaction_offline_table", pageUrl, null, null, cardId);
                        if (cardInteractionTable <= 0) {
                            offlineDbHelper.createOfflineCardInteractionEntry(String.valueOf(cardModel.getWid()), cardId, getCardValue(cardModel), "", "", "");
                        } else {
                            offlineDbHelper.updateOfflineCardInteractionEntry(pageUrl, String.valueOf(cardModel.getWid()), cardId, getCardValue(cardModel), "", "", "");
                            // Existing rows may hold interactions not yet synced. Those are
                            // attached to the card so the adapter can show them.
                            SyncDataModel syncDataModel = offlineDbHelper.getCardUnSyncDataInteractionEntry(pageUrl, cardId);
                            if(syncDataModel!=null) {
                                cardModel.setOfflineUnSyncDataOnCard(syncDataModel);
                                // An unsynced status with fewer than 5 retries marks the page for
                                // auto refresh; at 5 retries the card no longer counts.
                                if(syncDataModel.getSyncStatus()==OfflineDbHelper.getSyncStatusCardInteractionUnSynced()&&syncDataModel.getSyncRetryCount()<5)
                                    foundUnSyncedDataOnPage = true;
                            }
                        }
                        // Closed inside the if, so it is only reached when open was called.
                        offlineDbHelper.close();
                    }
                }
                // Adapter order and the search mirror both follow entry, middle cards, exit.
                if (entryCard != null) {
                    cardAdapter.add(entryCard, -1);
                    cardArrayListMain.add(entryCard);
                }
                for (CardModel model : middleCardList) {
                    cardAdapter.add(model, -1);
                    cardArrayListMain.add(model);
                }
                if (exitCard != null) {
                    cardAdapter.add(exitCard, -1);
                    cardArrayListMain.add(exitCard);
                }
                // Queued project URLs are fetched in the background, and the top bar shows the
                // percentage already cached.
                if(arrProjectsOnClickUrl!=null && arrProjectsOnClickUrl.size()>0) {
                    showProgressPercentage = true;
                    showNumberOfProjectsCachedPercentageOnTopBar();
                    ProjectTaskFormUrls projectTaskFormUrls = new ProjectTaskFormUrls(arrProjectsOnClickUrl);
                    new OfflineStoreProjectTaskForm(getContext()).execute(projectTaskFormUrls);
                }
            } else {
                // A response with no data or elements shows the no-result panel with its default
                // or page-specific text.
                noResultFoundVisibility(true, null, null);
            }
            // A blank full-width card is added after the list unless a nextcard, wrap height or
            // the global flat layout rules it out. The adapter is told the last card is a dummy.
            if (showDummyCard && !Constants.isFlatLayout) {
                CardModel dummyCard = getNewDummyCard();
                cardAdapter.add(dummyCard, -1);
                cardArrayListMain.add(dummyCard);
                cardAdapter.setLastCardIsDummyCard(true);
            }
            // Only same-page reloads captured a position to restore.
            if (samePage)
                scrollToLastVisibleCard(visiblePosition);
        } catch (Exception e) {
            // Any failure is logged and leaves whatever cards were added before the exception.
            Log.e("TwigMe", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Adds the selected tab's status filter to a nextcard's URL so the next page stays on the same
     * tab. It returns when the URL already has a "filter" parameter (any letter case) or no tab is
     * selected.
     */
    private void setNextCard(CardModel cardModel){
        if(cardModel!=null&&cardModel.getUrl()!=null){
            String character = "?";
            Uri uri = Uri.parse(cardModel.getUrl());
            // For example, "/list?page=2" on the active project tab becomes
            // "/list?page=2&filter=<encoded status JSON>", while "/list" gets "?filter=".
            if (uri.getQueryParameterNames().size() > 0) {
                character = "&";
                for(String param : uri.getQueryParameterNames()){
                    if(param.equalsIgnoreCase("filter")){
                        return;
                    }
                }
            }
            // Without tabs there is no filter to carry.
            CustomTextView customTextView = getCurrentlySelectTabFilter();
            if(customTextView==null){
                return;
            }
            // Project pages map the two project tab values to the same status lists as their
            // default tabs.
            if(pageContext!=null&&pageContext.equals("myProjects")) {
                if (customTextView.getHorizontalTopFilterModel().getValue().equals("activeProject"))
                    cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Active\",\"Active (Delayed)\",\"Completed\",\"Completed (Delayed)\"]}")));
                else if (customTextView.getHorizontalTopFilterModel().getValue().equals("completedProject"))
                    cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\"]}")));
            }
            else if(pageContext!=null&&pageContext.equals("myTasks")){
                // Task pages use the first configured filter whose value equals the selected tab's
                // value; unmatched tabs leave the URL unchanged.
                if(Constants.TASK_SCREEN_TOP_BAR_FILTER!=null && Constants.TASK_SCREEN_TOP_BAR_FILTER.length>0){
                    for (TaskScreenTopBarFilter taskScreenTopBarFilter : Constants.TASK_SCREEN_TOP_BAR_FILTER) {
                        if(customTextView.getHorizontalTopFilterModel().getValue().equals(taskScreenTopBarFilter.value)){
                            cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString(getStatusFrom(taskScreenTopBarFilter.getStatus()))));
                            break;
                        }
                    }
                }
                else {
                    // Without a configured list, the three default task tab values map to fixed
                    // status lists.
                    if (customTextView.getHorizontalTopFilterModel().getValue().equals("activeTask"))
                        cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}")));
                    else if (customTextView.getHorizontalTopFilterModel().getValue().equals("upcomingTask"))
                        cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}")));
                    else if (customTextView.getHorizontalTopFilterModel().getValue().equals("completedTask"))
                        cardModel.setUrl(cardModel.getUrl().concat(character).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}")));
                }
            }
        }
    }

    /**
     * On the "completedTask" tab, a card with a positive id gets all its actions replaced by one
     * hidden action that fetches that card's submission. It also records an offline card
     * interaction.
     */
    private void setOnClickActionForCompletedTaskListCard(CardModel cardModel){
        if(getCurrentlySelectTabFilter()!=null && getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getValue().equals("completedTask")) {
            if(cardModel.getCardId()>0) {
                InputWidgetDataSource action = new InputWidgetDataSource();
                action.setActionType("FETCH");
                action.setTitle("");
                action.setMethod("GET");
                // For example, card id 42 with editing allowed gives
                // "<WORKFLOW_GET_CARD>42?isWorkFlowTasksFormSubmissionFromAppView=true"; without
                // editing, "&isWorkFlowTasksFormSubmissionWithoutActionFromAppView=true" follows.
                action.setActionUrl(Constants.WORKFLOW_GET_CARD.concat(String.valueOf(cardModel.getCardId())).concat("?isWorkFlowTasksFormSubmissionFromAppView").concat("=true").concat(!cardModel.isWorkflowTaskSubmissionViewAndShowEditAction()?"&isWorkFlowTasksFormSubmissionWithoutActionFromAppView=true":""));
                action.setCallOnCardClick("1");
                action.setVisibility(false);
                action.setWid(cardModel.getWid());
                action.setClickedCardId(cardModel.getCardId());
                action.setCheckAndInsertOfflineCardInteraction(true);
                InputWidgetDataSource[] inputWidgetDataSources = {action};
                cardModel.setInputWidgetDataSources(inputWidgetDataSources);
            }
        }
    }

    /**
     * Keeps only the first action titled exactly "Edit": its icon is removed and it gets an
     * APIContext that goes two screens back after the form is submitted. Cards without such an
     * action keep all their actions.
     */
    private void setActionsOnFormSubmissionCardInTaskSubmissionView(CardModel cardModel){
        if(cardModel!=null && cardModel.getInputWidgetDataSources()!=null && cardModel.getInputWidgetDataSources().length>0){
            for(InputWidgetDataSource inputWidgetDataSource : cardModel.getInputWidgetDataSources()){
                // The title is compared without a null check, so every action reaching this loop
                // needs a title.
                if(inputWidgetDataSource.title.equals("Edit")){
                    inputWidgetDataSource.setIcon(null);
                    APIContext apiContext = new APIContext();
                    apiContext.setCardDetails(cardModel);
                    apiContext.setAction(inputWidgetDataSource);
                    apiContext.setOnFormSubmitGetTwoScreenBack(true);
                    inputWidgetDataSource.setApiContext(apiContext);
                    InputWidgetDataSource[] inputWidgetDataSources = {inputWidgetDataSource};
                    cardModel.setInputWidgetDataSources(inputWidgetDataSources);
                    return;
                }
            }
        }
    }

    /**
     * Returns the activity's current URL, but only when hosted in MainActivity; otherwise it
     * returns null, which turns off offline card storage.
     */
    private String getPageURL() {
        if (getActivity() instanceof MainActivity)
            if (MainActivity.getCurrentUrl() != null)
                return MainActivity.getCurrentUrl();
        return null;
    }

    /**
     * The whole CardModel, serialised with Gson, is the value stored for an offline card
     * interaction.
     */
    private String getCardValue(CardModel cardModel) {
        Gson gson = new Gson();
        String cardInteraction = gson.toJson(cardModel); // serializes target to Json
        return cardInteraction;
    }

    /**
     * Swaps the list for the no-result panel or back. Texts are replaced only when non-blank, and
     * hiding resets both texts so the next show starts from the defaults.
     */
    private void noResultFoundVisibility(boolean layoutVisibility, String txtNoResultPriText, String txtNoResultSecText) {
        if (layoutVisibility) {
            layNoResultFound.setVisibility(View.VISIBLE);
            cardsRecyclerView.setVisibility(View.GONE);
            // Blank or null arguments keep whatever text the panel already holds.
            if (txtNoResultPriText != null && txtNoResultPriText.trim().length() > 0)
                no_results_pri_text.setText(txtNoResultPriText);
            if (txtNoResultSecText != null && txtNoResultSecText.trim().length() > 0)
                no_results_sec_text.setText(txtNoResultSecText);
            else {
                // Without an explicit secondary text, task pages name the selected tab, and
                // project pages use a message for the active or the completed tab.
                if (pageContext != null && pageContext.equals("myTasks")) {
                    CustomTextView customTextView = getCurrentlySelectTabFilter();
                    if (customTextView != null)
                        no_results_sec_text.setText(getContext().getString(R.string.noTasksFoundGenericMessage, customTextView.getHorizontalTopFilterModel().getLabel()));
                } else if (pageContext != null && pageContext.equals("myProjects")) {
                    CustomTextView customTextView = getCurrentlySelectTabFilter();
                    if (customTextView != null) {
                        if (customTextView.getHorizontalTopFilterModel().getValue().equals("activeProject"))
                            no_results_sec_text.setText(getContext().getString(R.string.noProjectsFoundActive));
                        else if (customTextView.getHorizontalTopFilterModel().getValue().equals("completedProject"))
                            no_results_sec_text.setText(getContext().getString(R.string.noProjectsFoundCompleted));
                    }
                }
            }
        } else {
            // Restoring the default strings here stops a custom message from leaking into the next
            // empty state.
            layNoResultFound.setVisibility(View.GONE);
            cardsRecyclerView.setVisibility(View.VISIBLE);
            no_results_pri_text.setText(getContext().getString(R.string.no_results_pri_text));
            no_results_sec_text.setText(getContext().getString(R.string.no_results_sec_text));
        }
    }

    /**
     * Needs a layout manager created by setLayoutManagerForRecyclerView; otherwise visiblePosition
     * is left unchanged.
     */
    private void getCurrentVisiblePosition() {
        if (mLayoutManager != null)
            visiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Skips when no position was captured (-1) or no layout manager exists.
     */
    private void scrollToLastVisibleCard(int currentPostion) {
        if (mLayoutManager == null || currentPostion == -1)
            return;
        cardsRecyclerView.scrollToPosition(currentPostion);
    }

    /**
     * Pager render path. data.elements is an array of tab pages, and tabPage picks the one whose
     * cards are shown. Unlike the list overload, it applies no page-context rules and keeps no
     * offline records.
     */
    public void initializeCards(String cardsJson, final boolean samePage, final boolean retainState, int tabPage, boolean isSearch) {
        if (samePage)
            {
                getCurrentVisiblePosition();
                generatePageLevelMenu(cardsJson);
            }
        // As in the list path, retainState keeps the current layout manager, but the call at the
        // end of this method replaces it anyway.
        if (!retainState)
            setLayoutManagerForRecyclerView(numColumns);
        // Here only a nextcard suppresses the blank trailing card; wrap height does not.
        boolean showDummyCard = true;
        if (cardAdapter == null) {
            return;
        }
        try {
            // Unlike the list path, there is no fallback to the source object when parsing returns
            // null.
            ApiResponseCardPagerSource apiResponseCardPagerSource = new Gson().fromJson(cardsJson, ApiResponseCardPagerSource.class);
            // Runs before the emptiness check, so an empty append still loses the old nextcard.
            if (retainState) {
                cardAdapter.removeNextCard();
            }
            // Renders only when the selected page exists and has at least one card. An index
            // beyond the array throws and is caught below, leaving just the dummy card.
            if (apiResponseCardPagerSource != null &&
                    apiResponseCardPagerSource.data != null &&
                    apiResponseCardPagerSource.data.elements != null &&
                    apiResponseCardPagerSource.data.elements.length > 0 && apiResponseCardPagerSource.data.elements[tabPage] != null
                    && apiResponseCardPagerSource.data.elements[tabPage].elements.size() > 0) {
                // Same clearing rules as the list path: only an append (samePage with retainState)
                // keeps the old cards, and searches always clear.
                if (!isSearch) {
                    if (!retainState || !samePage) {
                        cardAdapter.removeAll();
                    }
                } else {
                    cardAdapter.removeAll();
                    isSearchResult = true;
                }
                // Each page carries CardModel objects already; new models are still built so
                // page-wide settings can be added without changing the parsed ones.
                LinkedList<CardModel> cardModelList = apiResponseCardPagerSource.data.elements[tabPage].elements;

                // The search mirror is rebuilt from this page only.
                if (cardArrayListMain == null)
                    cardArrayListMain = new ArrayList<>();
                else
                    cardArrayListMain.clear();
                // Unlike the list path, actions are copied for every card, and nothing is skipped
                // or reordered.
                for (int i = 0; i < cardModelList.size(); i++) {
                    CardModel cardModel = new CardModel(cardModelList.get(i).getTagId(),
                            cardModelList.get(i).getCardType(),
                            cardModelList.get(i).getTitle(),
                            cardModelList.get(i).getTitleIcon(),
                            cardModelList.get(i).getSubTitle(),
                            cardModelList.get(i).getShowContent(),
                            cardModelList.get(i).getContent(),
                            cardModelList.get(i).getYouTubeUrl(),
                            cardModelList.get(i).getYouTubeThumbnailUrl(),
                            cardModelList.get(i).getVideoUrl(),
                            cardModelList.get(i).getImageThumbsUrls(),
                            cardModelList.get(i).getImageUrls(),
                            cardModelList.get(i).getUrl(),
                            cardModelList.get(i).getMethod(),
                            cardModelList.get(i).getCardsJsonUrl(),
                            cardModelList.get(i).getShowHeader(),
                            cardModelList.get(i).getBackgroundImageUrl(),
                            cardModelList.get(i).getLatLong(),
                            cardModelList.get(i).getAddress(),
                            cardModelList.get(i).getImageCaptions());
                    cardModel.setInputWidgetDataSources(cardModelList.get(i).getInputWidgetDataSources());
                    cardModel.setImageActions(cardModelList.get(i).getImageActions());
                    cardModel.setShifted(cardModelList.get(i).isShifted());
                    cardModel.setValidity(cardModelList.get(i).getValidity());

                    cardModel.setFullWidthCard(cardModelList.get(i).isFullWidthCard());
                    cardModel.setCardIcon(cardModelList.get(i).getCardIcon());
                    cardModel.setCardColor(cardModelList.get(i).getCardColor());
                    cardModel.setCtUrl(cardModelList.get(i).getCtUrl());
                    cardModel.setCtMethod(cardModelList.get(i).getCtMethod());
                    cardModel.setCtJsonData(cardModelList.get(i).getCtJsonData());
                    if (isFlatLayout)
                        cardModel.setMargin("0");
                    else
                        cardModel.setMargin(cardModelList.get(i).getMargin());
                    cardModel.setColumns(numColumns);
                    cardModel.setJsonData(cardModelList.get(i).getJsonData());
                    cardModel.setIsBusiness(cardModelList.get(i).getIsBusiness());
                    cardModel.setIsShowActions(showActions);
                    cardModel.setData(cardModelList.get(i).getData());
                    cardModel.setSamePage(samePage);
                    cardModel.setRetainState(retainState);
                    cardModel.setCardHeaderModel(cardModelList.get(i).getCardHeaderModel());
                    cardModel.setCardFooterModel(cardModelList.get(i).getCardFooterModel());
                    cardModel.setCarouselPlaceHolderMessage(cardModelList.get(i).getCarouselPlaceHolderMessage());
                    cardModel.setCarouselCardNumberOfVisibleColumns(cardModelList.get(i).getCarouselCardNumberOfVisibleColumns());
                    cardModel.setCardPercentageWidth(cardModelList.get(i).getCardPercentageWidth());
                    cardModel.setCardPercentageHeight(cardModelList.get(i).getCardPercentageHeight());

                    cardModel.setGroupActions(cardModelList.get(i).getGroupActions());
                    cardModel.setLayoutType(cardModelList.get(i).getLayoutType());
                    cardModel.setLabels(cardModelList.get(i).getLabels());
                    cardModel.setQrData(cardModelList.get(i).getQrData());
                    cardModel.setCommentsSection(cardModelList.get(i).getCommentsSection());
                    cardModel.setLocTracCheckLastNPoints(cardModelList.get(i).getLocTracCheckLastNPoints());
                    cardModel.setSections(cardModelList.get(i).getSections());
                    cardModel.setMoreContent(cardModelList.get(i).getMoreContent());
                    cardModel.setUpperGroupActions(cardModelList.get(i).getUpperGroupActions());
                    cardModel.setLowerGroupActions(cardModelList.get(i).getLowerGroupActions());
                    cardModel.setTextCardHorizontal(cardModelList.get(i).isTextCardHorizontal());
                    cardModel.setlIndicatorColor(cardModelList.get(i).getlIndicatorColor());
                    cardModel.setToplndicatorColor(cardModelList.get(i).getToplndicatorColor());
                    cardModel.setTitleSize(cardModelList.get(i).getTitleSize());
                    cardModel.setChartData(cardModelList.get(i).getChartData());
                    cardModel.setCardInteraction(cardModelList.get(i).getCardInteraction());
                    cardModel.setVerticalActions(cardModelList.get(i).getVerticalActions());
                    cardModel.setVerticalActionsCardType(cardModelList.get(i).isVerticalActionsCardType());
                    cardModel.setvActionsDefVisible(cardModelList.get(i).getvActionsDefVisible());
                    cardModel.setExpandCollapseType(cardModelList.get(i).isExpandCollapseType());
                    cardModel.setCardExpand(cardModelList.get(i).isCardExpand());
                    cardModel.setTimeLineActive(cardModelList.get(i).getTimeLineActive());
                    cardModel.setShowMoreLessLowerCards(cardModelList.get(i).isShowMoreLessLowerCards());
                    cardModel.setWfMetaData(cardModelList.get(i).getWfMetaData());
                    cardModel.setCardInTabTableIndex(cardModelList.get(i).getCardInTabTableIndex());


                    // tabPage is never -1 here in practice, since callers pass tabPageNumber only
                    // when it is not -1; the check mirrors the list path.
                    if (tabPage != -1) {
                        cardModel.setTabPageNumber(tabPage);
                    }
                    if (cardModel.getCardType().equals("nextcard")) {
                        showDummyCard = false;
                    }
                    if (cardModelList.get(i).getCardType().equals("carouselcard")) {
                        cardModel.setFlatLayout(isFlatLayout);
                        cardModel.setShowFlatLayoutWithBorder(showFlatLayoutWithBorder);
                    }
                    // A single card on the page fills the row.
                    if (cardModelList.size() == 1)
                        cardModel.setFullWidthCard(true);
                    // Each card goes to the adapter and the search mirror in the same step,
                    // keeping the two in the same order.
                    cardAdapter.add(cardModel, -1);
                    cardArrayListMain.add(cardModel);
                }
            }
            // The blank trailing card is added even when the page was empty or failed to parse,
            // unless the global flat layout is on.
            if (showDummyCard && !Constants.isFlatLayout) {
                CardModel dummyCard = getNewDummyCard();
                cardAdapter.add(dummyCard, -1);
                cardArrayListMain.add(dummyCard);
            }
            if (samePage)
                scrollToLastVisibleCard(visiblePosition);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", e.toString());
        }
        // Always runs last, resetting the grid to numColumns and reattaching the adapter after
        // every pager render.
        setLayoutManagerForRecyclerView(numColumns);
    }

    /**
     * Creates a new grid layout manager with the given span count and attaches it together with
     * the adapter. This also resets the scroll position.
     */
    private void setLayoutManagerForRecyclerView(final int columns) {
        mLayoutManager = new GridLayoutManager(getActivity(), columns);

        // Span rule: full-width cards and adapter card types 1 and 2 take all columns, others one
        // cell. With 2 columns, two regular cards share a row and a full-width card fills one by
        // itself.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position of -1 has no item, so it is given a full row instead of being looked
                // up.
                if(position==-1)
                    return numColumns;
                CardModel cardModel = cardAdapter.getItem(position);
                // A null item falls through to the type switch, which receives the null model.
                if ((cardModel != null) && cardModel.isFullWidthCard()) {
                    return columns;
                }
                switch (cardAdapter.getCardType(cardModel)) {
                    case 1:
                        return columns;
                    case 2:
                        return columns;
                    default:
                        return 1;
                }
            }
        });
        // Setting the adapter before the layout manager keeps the grid bound to the same adapter
        // instance that initializeCards fills.
        cardsRecyclerView.setAdapter(cardAdapter);
        cardsRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Restores the scroll state saved under BUNDLE_RECYCLER_LAYOUT into whatever layout manager
     * onCreateView attached.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore state
        if (savedInstanceState != null) {
            // A missing key gives null, which is passed on to the layout manager as is.
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            cardsRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }


    /**
     * Saves the scroll state, the gzip-compressed JSON of deferred pages and the loaded flag.
     * Static pages keep their JSON in the arguments Bundle, so only deferred pages need it stored
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (cardsRecyclerView != null) {
            // Save list state
            Parcelable listState = cardsRecyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, listState);
        }
        try {
            // Compression keeps large responses smaller in the saved state. A compression failure
            // is printed and leaves the JSON out, so the page fetches again.
            if (fetchAfterLoadUrl != null) {
                outState.putByteArray("cardsJsonMain", Utils.gzip(cardsJsonMain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read back in onCreate, where it decides whether onCreateView renders restored JSON or
        // requests new data.
        outState.putBoolean("dataLoadedInsideList", dataLoadedInsideList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a blank full-width header card appended at the end of lists.
     */
    public CardModel getNewDummyCard() {
        CardModel dummyCard = new CardModel();
        dummyCard.setCardType("headercard");
        // Title and subtitle are single spaces rather than empty text, so the header still lays
        // out.
        dummyCard.setTitle(" ");
        dummyCard.setSubTitle(" ");
        dummyCard.setContent(null);
        dummyCard.setShowHeader("true");
        dummyCard.setFullWidthCard(true);
        return dummyCard;
    }

    /**
     * Loads the list background: from a cached file when one exists, otherwise by downloading it
     * into the cache when storage write permission is granted, otherwise straight from the URL.
     */
    private void checkAndShowBackgroundImage(String remote_img_path) {
        // The cache file is named by the URL's last path segment. For example, ".../img/bg.jpg" is
        // cached as "bg.jpg", so two URLs ending in the same file name share one file.
        String imageName = FilenameUtils.getName(remote_img_path);
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "files" + File.separator + "images" + File.separator + "BusinessBackgroundImageTemp" + File.separator + imageName);

        // The path is external storage, then
        // Android/data/<package>/files/images/BusinessBackgroundImageTemp/<name>, and must match
        // the one the download task writes.
        if (mediaStorageDir.exists()) {
            Uri uri = Uri.fromFile(new File(mediaStorageDir.getAbsolutePath()));
            Picasso.with(getActivity()).load(uri).into(backgroundImageTarget);
        } else {
            // Without write permission nothing is cached, and Picasso loads the remote image every
            // time.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                //run code to download then create file in some folder
                new DownloadBusinessBackgroundImageForCache(getActivity()).execute(remote_img_path);
            } else {
                //run code to display image without storing
                Picasso.with(getActivity()).load(remote_img_path).into(backgroundImageTarget);
            }
        }
    }

    /**
     * Downloads one image URL into the background cache folder on a worker thread and then shows
     * it. A failed download falls back to loading the remote URL.
     */
    public class DownloadBusinessBackgroundImageForCache extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
         * thread afterwards.
         */
        boolean success = false;
        String download_img_remote_path, downloaded_img_local_path;

        Activity parentActivity;

        public DownloadBusinessBackgroundImageForCache(Activity parent) {
            this.parentActivity = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_urls) {
            // Copies the response body to the cache file with a 30 s connect timeout, an 8 KiB
            // buffered input and 1 KiB writes. Any exception leaves success false.
            HttpURLConnection conn = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                download_img_remote_path = f_urls[0];
                URL url = new URL(f_urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Only connecting is limited; reading has no timeout set here.
                conn.setConnectTimeout(30000);
                conn.connect();
                conn.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(conn.getInputStream(), 8192);
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "files" + File.separator + "images" + File.separator + "BusinessBackgroundImageTemp");

                // mkdirs also returns false when the folder already exists, so a false result is
                // only logged and the write is still tried.
                if (!mediaStorageDir.mkdirs()) {
                    Log.i( "TwigMe", "Unable to create directory. Either it exists or no SD card or no permissions.");
                }
                String imageName = FilenameUtils.getName(f_urls[0]);
                File returnedFileObj = new File(mediaStorageDir, imageName);
                output = new FileOutputStream(returnedFileObj);
                // The copy loop ends when read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // The local path is recorded only after both streams closed without error.
                downloaded_img_local_path = returnedFileObj.getAbsolutePath();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // Closing again in finally is harmless after the normal closes and releases the
                // streams when an exception skipped them.
                try { if (output != null) output.close(); } catch (Exception ignored) {}
                try { if (input != null) input.close(); } catch (Exception ignored) {}
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * Shows the cached file when the download succeeded, or loads the remote URL otherwise.
         */
        @Override
        protected void onPostExecute(String file_url) {
            if (success) {
                Uri uri = Uri.fromFile(new File(downloaded_img_local_path));
                Picasso.with(getActivity()).load(uri).into(backgroundImageTarget);
            } else {
                Picasso.with(getActivity()).load(download_img_remote_path).into(backgroundImageTarget);
            }
        }
    }

    /**
     * Finds the search/filter/sort configuration in cardsJsonMain: first data.searchAndFilter in
     * the list shape, then the tab page at tabPageNumber in the pager shape. The filter button is
     * shown only when a filter model exists.
     */
    private void initSearchFilterSortVariables(int tabPageNumber) {
        try {
            // Cleared first, so a response without configuration leaves no stale model from an
            // earlier one.
            searchFilterSortModel = null;
            JSONObject jsonObject;
            jsonObject = new JSONObject(cardsJsonMain);
            if (jsonObject.has("data")) {
                CardListDataSource cardListDataSource = new Gson().fromJson(jsonObject.getString("data"), CardListDataSource.class);
                // The list shape wins whenever it carries a configuration.
                if (cardListDataSource != null && cardListDataSource.searchAndFilter != null) {
                    searchFilterSortModel = cardListDataSource.searchAndFilter;
                    if (searchFilterSortModel.getFilterModel() != null) {
                        btnFilterAndSort.setVisibility(View.VISIBLE);
                    } else {
                        btnFilterAndSort.setVisibility(View.GONE);
                    }
                } else {
                    // With tabPageNumber -1 the array index throws, and the catch below hides the
                    // button.
                    ApiResponseCardPagerSource apiResponseCardPagerSource = new Gson().fromJson(cardsJsonMain, ApiResponseCardPagerSource.class);
                    if (apiResponseCardPagerSource != null &&
                            apiResponseCardPagerSource.data != null &&
                            apiResponseCardPagerSource.data.elements != null &&
                            apiResponseCardPagerSource.data.elements.length > 0 && apiResponseCardPagerSource.data.elements[tabPageNumber] != null
                            ) {
                        if (apiResponseCardPagerSource.data.elements[tabPageNumber].getSearchAndFilter() != null) {
                            searchFilterSortModel = apiResponseCardPagerSource.data.elements[tabPageNumber].getSearchAndFilter();
                            if (searchFilterSortModel.getFilterModel() != null) {
                                btnFilterAndSort.setVisibility(View.VISIBLE);
                            } else {
                                btnFilterAndSort.setVisibility(View.GONE);
                            }
                        } else {
                            btnFilterAndSort.setVisibility(View.GONE);
                        }
                    } else {
                        btnFilterAndSort.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON and bad indexes both end with the button hidden.
            e.printStackTrace();
            btnFilterAndSort.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tab strip from the given models, selects the first tab and loads it. An empty
     * list does nothing and keeps the previous strip.
     */
    private void setupHorizontalFilter(final ArrayList<HorizontalTopFilterModel> horizontalFilterArr) {
        // The strip is shown before being rebuilt; task and project pages hide it again at the
        // end.
        if (horizontalFilterArr.size() > 0) {
            hScrollFilter.setVisibility(View.VISIBLE);
            hScrollFilterLayout.removeAllViews();
            if(allFilterTextViews==null)
                allFilterTextViews = new ArrayList<>();
            else
                allFilterTextViews.clear();
            for (int i = 0; i < horizontalFilterArr.size(); i++) {
                // Only the first label is created selected, because the layout is still empty at
                // that moment.
                hScrollFilterLayout.addView(createLabel(horizontalFilterArr.get(i), hScrollFilterLayout.getChildCount() == 0));
            }
            // Set before the first load, so the reload rendering through initializeCards does not
            // build the default tabs again.
            horizontalFilterMade = true;
            if(hScrollFilterLayout.getChildCount()>0)
                filterListFromHorizontalFilter(/*autoRefresh*/false);

            // Task and project pages keep their tabs working but hidden, along with the search
            // bar; tab selection still drives the data.
            if (pageContext != null && (pageContext.equals("myTasks") || pageContext.equals("myProjects"))) {
                laySearchFilterSort.setVisibility(View.GONE);
                hScrollFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one tab label sized in dp and styled as selected or not, with a click handler. The
     * label is also added to allFilterTextViews, so strip order and list order match.
     */
    private TextView createLabel(HorizontalTopFilterModel horizontalTopFilterModel, boolean selected) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Sizes scale by the screen density. At density 3.0, margins are 6 px with a 1 px bottom
        // ((int) 1.5), padding is 12 by 6 px, and the minimum width is 300 px.
        params.setMargins((int) (2 * Utils.getPixelDensity(getContext())), (int) (2 * Utils.getPixelDensity(getContext())), (int) (2 * Utils.getPixelDensity(getContext())), (int) (.5 * Utils.getPixelDensity(getContext())));
        CustomTextView textView = new CustomTextView(getContext());
        textView.setLayoutParams(params);
        textView.setPadding((int) (4 * Utils.getPixelDensity(getContext())), (int) (2 * Utils.getPixelDensity(getContext())), (int) (4 * Utils.getPixelDensity(getContext())), (int) (2 * Utils.getPixelDensity(getContext())));
        textView.setMinWidth((int) (100 * Utils.getPixelDensity(getContext())));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(Utils.getValueFromHtml(horizontalTopFilterModel.getLabel()).toString());
        textView.setHorizontalTopFilterModel(horizontalTopFilterModel);
        // Selected tabs are filled with the app primary colour and show bold white text; others
        // are white with a black outline and black text.
        if (selected) {
            textView.setSelected(true);
            textView.setBackground(makeDrawable(false));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setBackground(makeDrawable(true));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            textView.setTypeface(Typeface.DEFAULT);
        }
        // A click restyles every sibling in the layout as unselected, selects this one and reloads
        // the list for it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextView clickedTextView = (CustomTextView) v;
                // Clicking the tab that is already selected does nothing and starts no request.
                if (clickedTextView.isSelected())
                    return;
                LinearLayout parent = (LinearLayout) clickedTextView.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (v != parent.getChildAt(i)) {
                        CustomTextView textView = (CustomTextView) parent.getChildAt(i);
                        textView.setBackground(makeDrawable(true));
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                }
                clickedTextView.setSelected(true);
                clickedTextView.setBackground(makeDrawable(false));
                clickedTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                clickedTextView.setTypeface(Typeface.DEFAULT_BOLD);
                filterListFromHorizontalFilter(/*autoRefresh*/false);
            }
        });
        // The tab's model travels with the view, which is how later code reads the selected tab's
        // value, URL and method.
        allFilterTextViews.add(textView);
        return textView;
    }

    /**
     * Builds a tab background: isstroke true gives white with a black outline (unselected), false
     * gives primary colour with a white outline (selected).
     */
    private GradientDrawable makeDrawable(boolean isstroke) {
        if (!isstroke) {
            int[] colors = {Utils.getAttributeColor(getContext(), R.attr.appColorPrimary), Utils.getAttributeColor(getContext(), R.attr.appColorPrimary)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            // The cast applies only to 4, so the radius is 4 times the density as a float. For
            // example, density 2.75 gives 11 px.
            gd.setCornerRadius((int) 4 * Utils.getPixelDensity(getContext()));
            // The stroke is half a dp truncated to an int, so at density 1.0 it is 0 px.
            gd.setStroke((int) (0.5 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.md_white_1000));
            return gd;
        } else {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.md_white_1000), ContextCompat.getColor(getContext(), R.color.md_white_1000)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gd.setCornerRadius((int) 4 * Utils.getPixelDensity(getContext()));
            gd.setStroke((int) (0.5 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.black));
            return gd;
        }
    }

    /**
     * Returns the first selected tab, or null when no tabs exist or none is selected.
     */
    private CustomTextView getCurrentlySelectTabFilter(){
        CustomTextView customTextView = null;
        if(allFilterTextViews!=null){
            for (CustomTextView customTextView1 : allFilterTextViews) {
                if(customTextView1.isSelected()){
                    customTextView = customTextView1;
                    break;
                }
            }
        }
        return customTextView;
    }

    /**
     * Loads the selected tab. A cached response is shown first when there is one, then a live
     * request runs, and its result is compared with the cache. With autoRefresh the cache is not
     * redrawn, and only changes or sync state are refreshed.
     */
    public void filterListFromHorizontalFilter( final boolean autoRefresh) {
        CustomTextView customTextView = getCurrentlySelectTabFilter();
        // Without a selected tab there is nothing to load.
        if(customTextView==null||(customTextView!=null&&!customTextView.isSelected()))
            return;
        // Shared with the request callbacks below, which compare the live response against it and
        // fall back to it on failure.
        offline_response = null;
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
        offlineDbHelper.open();
        // GET tabs match the cache on method as well as URL and body; other methods are looked up
        // without matching the method.
        if(customTextView.getHorizontalTopFilterModel().getMethod().equalsIgnoreCase("GET"))
            offline_response = offlineDbHelper.getOfflineEntry(customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), /*doNotMatchMethod*/false, getContext());
        else
            offline_response = offlineDbHelper.getOfflineEntry(customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), /*doNotMatchMethod*/true, getContext());
        offlineDbHelper.close();
        // The tab URL becomes the key for offline card interactions recorded while this tab is
        // shown.
        setCurrentTabURL(customTextView.getHorizontalTopFilterModel().getUrl());
        // On a user-driven load the cached JSON is rendered at once as a search-style replace. A
        // check for unsynced data is scheduled, starting after 100 ms.
        if (offline_response != null && !autoRefresh) {
            cardsJsonMain = offline_response;
            setCurrentScreenHasOfflineData(true);
            initializeCards(offline_response, /*samePage*/true, /*retainState*/false, /*isSearch*/true);
            checkAndPerformAutoRefresh(autoRefreshPageDefaultAfter);
            setupDecorationAndSearchFilterSort();
        }
        // Caching is allowed when a cached copy exists or when this is an auto refresh; a first
        // load with no cache asks for live data only.
        boolean useCache = offline_response != null?true:autoRefresh?true:false;
        // The helper carries the tab URL and the auto-refresh flag through the request, so the
        // callbacks know which tab and mode it belongs to.
        APILocalHelper apiLocalHelper = new APILocalHelper();
        apiLocalHelper.setHorizontalFilterClickUrl(customTextView.getHorizontalTopFilterModel().getUrl());
        apiLocalHelper.setAutoRefresh(autoRefresh);
        TwigmeAPI.fetch(getContext(), 1L, customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), useCache, apiLocalHelper, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                // Every success clears the offline marker and hides the spinner, even when the
                // response is then discarded as stale.
                progress_spinner.setVisibility(View.GONE);
                setCurrentScreenHasOfflineData(false);
                // The mode is read back from the helper rather than from the method parameter.
                boolean autoRefresh = false;
                if(callResult.getApiLocalHelper()!=null)
                    autoRefresh = callResult.getApiLocalHelper().isAutoRefresh();
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).dismissSnackBar(/*isNoInternetSnackBar*/false);
                try {
                    // A response for a tab that is no longer selected is dropped, so a slow
                    // request cannot overwrite a newer tab's list.
                    if(callResult.getApiLocalHelper()!= null && getCurrentlySelectTabFilter()!=null && callResult.getApiLocalHelper().getHorizontalFilterClickUrl()!=null && !callResult.getApiLocalHelper().getHorizontalFilterClickUrl().equals(getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getUrl()))
                        return;
                    // Stored before comparing, so whichever path renders later uses the live data.
                    cardsJsonMain = callResult.getResponseText();
                    if (offline_response != null) {
                        if (getActivity() instanceof MainActivity) {
                            // contentEquals compares the full text; any byte difference counts as
                            // a change.
                            if (!offline_response.contentEquals(cardsJsonMain)) {
                                // An auto refresh shows the change at once; a user load asks
                                // through a snackbar first.
                                if(autoRefresh)
                                    showUpdatedDataWhenChangesFoundWithOfflineData();
                                else {
                                    // The snackbar is made with an indefinite length, but
                                    // setDuration below limits it to 5 s.
                                    Snackbar snackbar = Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(), getResources().getString(R.string.snack_bar_offline_message), Snackbar.LENGTH_INDEFINITE)
                                            .setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    showUpdatedDataWhenChangesFoundWithOfflineData();
                                                }
                                            });
                                    // After 5 s the snackbar times out, and the timeout event also
                                    // applies the new data. Pressing OK gives a different dismiss
                                    // event, so the data is not applied twice.
                                    snackbar.setDuration(5000);
                                    snackbar.addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT)
                                                showUpdatedDataWhenChangesFoundWithOfflineData();
                                        }

                                        @Override
                                        public void onShown(Snackbar snackbar) {
                                        }
                                    });
                                    snackbar.show();
                                }
                            }
                            else if(autoRefresh) {
                                // Nothing changed, so only the sync badges are re-read, and
                                // another check is scheduled after autoRefreshPageAfter (5 s).
                                reDrawCards();
                                checkAndPerformAutoRefresh(autoRefreshPageAfter);
                            }
                        }
                    } else {
                        // Without a cached copy the live response is rendered directly as a
                        // replace.
                        initializeCards(cardsJsonMain, true, false, true);
                        setupDecorationAndSearchFilterSort();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An auto refresh that fails only redraws the sync badges and tries again after 5 s. A
            // user load falls back to the cached copy or shows a no-internet panel.
            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                progress_spinner.setVisibility(View.GONE);
                if(callResult.getApiLocalHelper()!=null && callResult.getApiLocalHelper().isAutoRefresh()) {
                    reDrawCards();
                    checkAndPerformAutoRefresh(autoRefreshPageAfter);
                }
                else {
                    // The failure toast is skipped when cached data is already on screen.
                    if(offline_response == null)
                        Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).dismissSnackBar(/*isNoInternetSnackBar*/false);
                    // The rendered cache is put back as the current JSON, because the live text
                    // was never received.
                    cardsJsonMain = offline_response;
                    if (cardsJsonMain != null) {
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).createSnackBar(getResources().getString(R.string.snack_bar_offline_message_for_offline_mode), true, 0);
                    } else {
                        // Both branches show the same no-internet panel with the reconnect and
                        // swipe-to-refresh hint.
                        if (callResult.getFailureMessage() != null && (callResult.getFailureMessage().equalsIgnoreCase(CardsListFragment.this.getResources().getString(R.string.no_internet_connection_message)) || callResult.getFailureMessage().equalsIgnoreCase(CardsListFragment.this.getResources().getString(R.string.not_connect_to_internet_or_slow)))) {
                            noResultFoundVisibility(true, getResources().getString(R.string.no_internet_connection_message), getResources().getString(R.string.please_connect_to_internet).concat(getResources().getString(R.string.and)).concat(getResources().getString(R.string.swipe_down_to_refresh_screen)));
                        } else {
                            noResultFoundVisibility(true, getResources().getString(R.string.no_internet_connection_message), getResources().getString(R.string.please_connect_to_internet).concat(getResources().getString(R.string.and)).concat(getResources().getString(R.string.swipe_down_to_refresh_screen)));
                        }
                    }
                }
            }
        });
    }

    /**
     * Renders the live JSON held in cardsJsonMain over the cached list, schedules the next
     * unsynced check after 5 s and reapplies decoration and search setup.
     */
    private void showUpdatedDataWhenChangesFoundWithOfflineData(){
        setCurrentScreenHasOfflineData(false);
        initializeCards(cardsJsonMain, true, false, true);
        checkAndPerformAutoRefresh(autoRefreshPageAfter);
        setupDecorationAndSearchFilterSort();
    }

    /**
     * Builds the search runnable and configures the search box from searchFilterSortModel. Without
     * a model the search layout is just hidden.
     */
    private void initializeSearchFilterSortElements() {
        if (searchFilterSortModel != null) {

            // The layout is hidden in both branches; the search logic is still wired so that the
            // filter dialog and programmatic text changes work.
            laySearchFilterSort.setVisibility(View.GONE);

            // URL and method are kept in fields; the runnable copies the URL before adding
            // parameters, so the base stays clean for the next search.
            auto_complete_url = searchFilterSortModel.getSearchModel().getUrl();
            auto_complete_method = searchFilterSortModel.getSearchModel().getMethod();
            // Runs after the typing debounce or the filter dialog. In-app search filters
            // cardArrayListMain locally; otherwise the search URL is called and its response
            // replaces the list.
            typingTimeout = new Runnable() {
                @Override
                public void run() {
                    isTyping = false;
                    progress_spinner.setVisibility(View.VISIBLE);
                    String searchText = "";
                    // The local query is the "searchQuery" value from jsonObject, lowercased. An
                    // empty query matches every card, because contains("") is true.
                    if (searchFilterSortModel.getSearchModel().isInAppSearch()) {
                        try {
                            if (jsonObject != null && jsonObject.has("searchQuery")) {
                                searchText = jsonObject.getString("searchQuery").toLowerCase();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Filters only when a mirror of the list exists.
                        if (cardAdapter != null && cardArrayListMain != null) {
                            if (cardArrayListTemp == null)
                                cardArrayListTemp = new ArrayList<>();
                            else
                                cardArrayListTemp.clear();
                            // A card matches when its lowercased title, subtitle or content
                            // contains the query, or failing that when any of its labels' titles
                            // does. Each card is added at most once.
                            for (int i = 0; i < cardArrayListMain.size(); i++) {
                                if (cardArrayListMain.get(i).getTitle() != null && cardArrayListMain.get(i).getTitle().toLowerCase().contains(searchText) || (cardArrayListMain.get(i).getSubTitle() != null && cardArrayListMain.get(i).getSubTitle().toLowerCase().contains(searchText) ||
                                        cardArrayListMain.get(i).getContent() != null && cardArrayListMain.get(i).getContent().toLowerCase().contains(searchText))) {
                                    cardArrayListTemp.add(cardArrayListMain.get(i));
                                }
                                else if(cardArrayListMain.get(i).getLabels() != null){
                                        // The first matching label adds the card and stops
                                        // checking further labels.
                                        for(LabelsModel labelsModel : cardArrayListMain.get(i).getLabels()) {
                                            if (labelsModel.getTitle() != null && labelsModel.getTitle().toLowerCase().contains(searchText)) {
                                                cardArrayListTemp.add(cardArrayListMain.get(i));
                                                break;
                                            }
                                        }

                                }
                            }
                            // The adapter is cleared and refilled with the matches only, so no
                            // dummy card follows search results.
                            cardAdapter.removeAll();
                            // The toast gives the count: 0 gives "No search result found", 1 the
                            // singular wording, and more the plural.
                            if (cardArrayListTemp.size() == 0)
                                Utils.showToast(getContext(), "No search result found");
                            else if (cardArrayListTemp.size() > 1)
                                Utils.showToast(getContext(), cardArrayListTemp.size() + " search results found");
                            else
                                Utils.showToast(getContext(), cardArrayListTemp.size() + " search result found");
                            Utils.hideKeyboard(getActivity());
                            progress_spinner.setVisibility(View.GONE);
                            for (CardModel cardModel : cardArrayListTemp) {
                                cardAdapter.add(cardModel, -1);
                            }
                            // Marks the list as filtered, so clearing the search box rebuilds the
                            // full list.
                            isSearchResult = true;
                        }
                    } else {
                        // Remote search starts from the base URL each time.
                        String auto_complete_url1 = auto_complete_url;

                        Uri uri = Uri.parse(auto_complete_url1);
                        // Form searches send a field-label payload built from the search box text
                        // in place of query parameters.
                        if (searchFilterSortModel.getSearchModel() != null && searchFilterSortModel.getSearchModel().getFormSearchSubmissionModel() != null) {
                            FormSearchSubmissionModel formSearchSubmissionModel = searchFilterSortModel.getSearchModel().getFormSearchSubmissionModel();
                            jsonObject = getFormSearchPayload(txt_search.getText().toString(), formSearchSubmissionModel);
                        }
                        else {
                            // Filter, sort and query are added as URL-encoded parameters, each
                            // with "?" or "&". For example, "/search" with filter "a:b", sort
                            // "name" and query "x y" gives
                            // "/search?fns_filter=a%3Ab&fns_sort=name&searchQuery=x+y".
                            String filter = searchFilterSortModel.getKeyValueTypeFilter();
                            if (filter != null)
                                try {
                                    if (uri.getQueryParameterNames().size() == 0)
                                        auto_complete_url1 = auto_complete_url1.concat("?fns_filter=").concat(URLEncoder.encode(filter, "UTF-8"));
                                    else
                                        auto_complete_url1 = auto_complete_url1.concat("&fns_filter=").concat(URLEncoder.encode(filter, "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            // The URI is parsed again after each step, so the separator reflects
                            // parameters added just before.
                            String sortValue = searchFilterSortModel.getSelectedSort();
                            if (sortValue != null) {
                                uri = Uri.parse(auto_complete_url1);
                                try {
                                    if (uri.getQueryParameterNames().size() == 0)
                                        auto_complete_url1 = auto_complete_url1.concat("?fns_sort=").concat(URLEncoder.encode(sortValue, "UTF-8"));
                                    else
                                        auto_complete_url1 = auto_complete_url1.concat("&fns_sort=").concat(URLEncoder.encode(sortValue, "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The query comes from jsonObject when it holds one; otherwise
                            // searchText, which is still empty on this path, is used.
                            uri = Uri.parse(auto_complete_url1);
                            try {
                                if (uri.getQueryParameterNames().size() == 0)
                                    auto_complete_url1 = auto_complete_url1.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : searchText, "UTF-8"));
                                else
                                    auto_complete_url1 = auto_complete_url1.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : searchText, "UTF-8"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The request body is the payload's text, and caching is allowed for
                        // search calls.
                        TwigmeAPI.fetch(getContext(), auto_complete_url1, auto_complete_method, jsonObject.toString(), true, new TwigmeAPI.IAPICallback() {

                            @Override
                            public void success(TwigmeAPI.CallResult callResult) {

                                try {
                                    // Search results replace the list and mark it as a search
                                    // result through the isSearch argument.
                                    initializeCards(callResult.getResponseText(), true, false, true);
                                    Utils.hideKeyboard(getActivity());
                                    if (getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).expandToolBar(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                progress_spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult callResult) {
                                progress_spinner.setVisibility(View.GONE);
                                Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                            }
                        }
                        );
                    }

                }

            };
            // Failures while configuring the search box are logged and leave the runnable in
            // place.
            try {
                // Removing before adding keeps a single watcher when this method runs again after
                // reloads.
                txt_search.removeTextChangedListener(searchBarTextWatcher);
                txt_search.addTextChangedListener(searchBarTextWatcher);
                // The search key is consumed so the keyboard action does nothing; searches run
                // only from the text watcher.
                txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                // The setText call just below fires onTextChanged, which this flag makes the
                // watcher skip once, so resetting the box does not start a search.
                txt_search.setFirstTimeTopLevelSearch(true);
                txt_search.setText("");
                // The hint and default text come from the search model; a default text does
                // trigger the watcher, because the skip flag was used up just above.
                if (searchFilterSortModel.getSearchModel().getHint() != null)
                    txt_search.setHint(searchFilterSortModel.getSearchModel().getHint());
                if (searchFilterSortModel.getSearchModel().getDefaultText() != null) {
                    txt_search.setText(searchFilterSortModel.getSearchModel().getDefaultText());
                }
            } catch (Exception e) {
                Log.e("TwigMe", "JSON syntax error");
            }
            // The search bar takes the toolbar colour, with a light or dark filter icon chosen by
            // setSearchFilterSortBackgroundColor.
            if(getActivity() instanceof MainActivity)
                setSearchFilterSortBackgroundColor(((MainActivity) getActivity()).toolbarBackGroundColor);
        } else {
            laySearchFilterSort.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to search box edits: it toggles the clear icon, debounces searches and restores the
     * full list when the box is emptied after a search.
     */
    TextWatcher searchBarTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Skips the single change caused by resetting the box in
            // initializeSearchFilterSortElements.
            if(txt_search.isFirstTimeTopLevelSearch()) {
                txt_search.setFirstTimeTopLevelSearch(false);
                return;
            }

            String text = s.toString();

            // With text present, a right-side close icon appears; tapping it empties the box,
            // which this watcher then treats as a reset.
            if (text.length() > 0) {
                txt_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                txt_search.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                    @Override
                    public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                txt_search.setText("");
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                txt_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Any pending search is cancelled first, so only the last edit's search runs.
            timeoutHandler.removeCallbacks(typingTimeout);
            // In-app search runs for any non-blank text; remote search needs at least two
            // non-space characters.
            if(searchFilterSortModel.getSearchModel().isInAppSearch()){
                if (text.trim().length() == 0) {
                    if (isSearchResult) {
                        // The list is rebuilt with the overload matching how it was first built:
                        // single-list for non-pager or deferred pages, the tab-page overload
                        // otherwise.
                        if(tabPageNumber == -1 || fetchAfterLoadUrl != null)
                            initializeCards(cardsJsonMain, true, false, false);
                        else
                            initializeCards(cardsJsonMain, true, false, tabPageNumber, false);
                        isSearchResult = false;
                        Utils.hideKeyboard(getActivity());
                    }
                }
                else {
                    try {
                        // A fresh payload holds only the query; the runnable reads it 1000 ms
                        // later.
                        jsonObject = new JSONObject();
                        jsonObject.put("searchQuery", text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
                    if (!isTyping)
                        isTyping = true;
                }
            }
            else if (text.trim().length() > 1) {
                // For remote search the payload starts from the search model's JSON body. For
                // example, typing "a" sends nothing, while "ab" sends a request 1 s after the last
                // keystroke.
                try {
                    if (searchFilterSortModel.getSearchModel().getJsondata() != null && !searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                        jsonObject = new JSONObject(searchFilterSortModel.getSearchModel().getJsondata());
                    } else {
                        jsonObject = new JSONObject();
                    }
                    jsonObject.put("searchQuery", text);
                    timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
                    if (!isTyping)
                        isTyping = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // One or zero characters cancel the search. An empty box also restores the list
                // when it was showing results; unlike the in-app branch, this reset does not check
                // for a deferred URL.
                isTyping = false;
                if (text.trim().length() == 0) {
                    if (isSearchResult) {
                        if(tabPageNumber == -1)
                            initializeCards(cardsJsonMain, true, false, false);
                        else
                            initializeCards(cardsJsonMain, true, false, tabPageNumber, false);
                        isSearchResult = false;
                        Utils.hideKeyboard(getActivity());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A tapped suggestion is handed to MainActivity together with its URL, method and body; other
     * hosts ignore it.
     */
    public void showResultOnSuggestionClick(SearchSuggestionModel searchSuggestionModel){
        if(getActivity() instanceof  MainActivity) {
            ((MainActivity) getActivity()).fetchSearchFilterSortData(searchSuggestionModel.getUrl(),searchSuggestionModel.getMethod(),searchSuggestionModel.getJsondata(),true,true,null);
        }
    }

    /**
     * Applies only when a search model exists. The tune icon is white on dark colours and dark
     * grey on light ones.
     */
    public void setSearchFilterSortBackgroundColor(int color) {
        if(searchFilterSortModel!=null) {
            laySearchFilterSort.setBackgroundColor(color);
            if (Utils.isColorDark(color))
                btnFilterAndSort.setBackground(Utils.changeDrawableColor(getContext(), R.mipmap.ic_action_tune, Color.WHITE));
            else
                btnFilterAndSort.setBackground(Utils.changeDrawableColor(getContext(), R.mipmap.ic_action_tune, Color.DKGRAY));
        }
    }

    /**
     * Builds the form search body: one {FieldLabel, Value} entry per configured label, all with
     * the same text, plus the exact_match and show_cards flags. For example, labels Name and City
     * with "ab" give two entries whose Value is "ab".
     */
    private JSONObject getFormSearchPayload(String searchText, FormSearchSubmissionModel formSearchSubmissionModel){
        try {
            JSONObject jsonData = new JSONObject();
            JSONArray jFieldLabel = new JSONArray();
            // A null label array throws, and the catch returns null.
            for(String fieldLabel : formSearchSubmissionModel.getFieldLabels()){
                JSONObject json_fieldType_0 = new JSONObject();
                json_fieldType_0.put("FieldLabel", fieldLabel);
                json_fieldType_0.put("Value", searchText);
                jFieldLabel.put(json_fieldType_0);
            }
            jsonData.put("search_filter", jFieldLabel);
            jsonData.put("exact_match", formSearchSubmissionModel.isExactMatch());
            jsonData.put("show_cards", formSearchSubmissionModel.isShowCards());
        return jsonData;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null on failure.
            return null;
        }
    }

    /**
     * After a configuration change, the adapter is reattached so every card is rebound for the new
     * configuration, and the list scrolls back to the first fully visible card.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cardAdapter != null) {
            // The cast works because the grid layout manager used here extends
            // LinearLayoutManager.
            int flvip = ((LinearLayoutManager) cardsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            cardsRecyclerView.setAdapter(cardAdapter);
            ((LinearLayoutManager) cardsRecyclerView.getLayoutManager()).scrollToPosition(flvip);
        }
    }

    /**
     * Compares the card's trimmed, lowercased title with the lowercased cardTitle, either for
     * equality or containment. For example, " New " equals "new", and "Config Tasks" contains
     * "config".
     */
    private boolean checkTitleOnCard(CardModel cardModel, String cardTitle, boolean checkWithContains) {
        if (cardModel != null && checkWithContains == false && cardModel.getTitle() != null && cardModel.getTitle().trim().toLowerCase().equals(cardTitle.toLowerCase()) ||
                (cardModel != null && checkWithContains == true && cardModel.getTitle() != null && cardModel.getTitle().trim().toLowerCase().contains(cardTitle.toLowerCase()))) {
            return true;
        }
        return false;
    }

    /**
     * Adds an always-visible, white-tinted icon item for a card that has actions. The item runs
     * the first card-click action ("1"), or failing that a fetch of the card's ct URL.
     */
    private void addMenuFromCardOnTopBar(CardModel cardModel, int menuId, int iconId) {
        if (cardModel != null && cardModel.getInputWidgetDataSources() != null) {
            // The card's index in the response is the item id, so two pages with overlapping
            // indexes still get separate items in a menu rebuilt from scratch.
            MenuItem menuItem = menu.add(0, menuId, 0, cardModel.getTitle());
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            final int MENU_ICON_COLOR = -1;
            Drawable icon = ResourcesCompat.getDrawable(getResources(), iconId, /*theme=*/null);
            Drawable wrapIcon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrapIcon, MENU_ICON_COLOR);
            menuItem.setIcon(wrapIcon);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            boolean actionAdded = false;
            // Only the first card-click action is bound; later ones are ignored.
            for (InputWidgetDataSource inputWidgetDataSource : cardModel.getInputWidgetDataSources()) {
                if(inputWidgetDataSource.getCallOnCardClick().equals("1")) {
                    menuItem.setOnMenuItemClickListener(new MenuItemActionsListener(getContext(), getActivity(), inputWidgetDataSource));
                    actionAdded=true;
                    break;
                }
            }
            // With no card-click action and no ct URL, the item is shown with no click listener.
            if(!actionAdded&&cardModel.getCtUrl()!=null) {
                InputWidgetDataSource inputWidgetDataSource = new InputWidgetDataSource();
                inputWidgetDataSource.setActionType("FETCH");
                inputWidgetDataSource.setActionUrl(cardModel.getCtUrl());
                inputWidgetDataSource.setMethod(cardModel.getCtMethod());
                inputWidgetDataSource.setData(cardModel.getCtJsonData());
                menuItem.setOnMenuItemClickListener(new MenuItemActionsListener(getContext(), getActivity(), inputWidgetDataSource));
            }
        }
    }


    /**
     * Read and set by the host to decide whether a deferred page still needs fetching.
     */
    public boolean isDataLoadedInsideList() {
        return dataLoadedInsideList;
    }

    public void setDataLoadedInsideList(boolean dataLoadedInsideList) {
        this.dataLoadedInsideList = dataLoadedInsideList;
    }

    /**
     * The value is in dp, converted to pixels and applied as bottom padding of the list. For
     * example, 56 at density 2.0 gives 112 px.
     */
    public void addBottomMarginToCardListView(int bottomMargin) {
        cardsRecyclerView.setPadding(cardsRecyclerView.getPaddingLeft(),
                cardsRecyclerView.getPaddingTop(),
                cardsRecyclerView.getPaddingRight(),
                (int) (bottomMargin * Utils.getPixelDensity(getContext())));
    }

    /**
     * Shows the cached-project percentage on the toolbar and polls the cache database until it
     * reaches 100 %. The first check runs after 100 ms, later ones every projectCachedCheckedAfter
     * ms.
     */
    public void showNumberOfProjectsCachedPercentageOnTopBar(){
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).getToolbarHeaderView().setVisibilityOfTxtToolBarProgressPercentage(true);
            // Any earlier poll is cancelled, so only one runs at a time.
            stopCheckingProjectCachedPercentage();
            projectCachedProgressTimeOut = new Runnable() {
                @Override
                public void run() {
                    // Stops polling once the fragment is detached.
                    if(getContext()==null)
                        return;
                    OfflineStoreProjectTaskFormDbHelper offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(getContext());
                    offlineStoreProjectTaskFormDbHelper.open();
                    // Progress rows are fetched for every queued project id, joined with ", ".
                    ArrayList<ProjectProgressFetchedModel> fetchProgressList = offlineStoreProjectTaskFormDbHelper.getProjectFetchProgress(TextUtils.join(", ", projectIds));
                    offlineStoreProjectTaskFormDbHelper.close();
                    if (fetchProgressList != null) {
                        // Rows are grouped by project id, with each row adding 1 to its project's
                        // total, 1 to fetched when its response is stored, and its task count.
                        Map<String, ProjectProgressFetchedModel> projectFetchProgressMap = new HashMap<>();
                        for (ProjectProgressFetchedModel fetchProgress : fetchProgressList) {
                            if (projectFetchProgressMap.get(fetchProgress.getProjectId()) == null)
                                projectFetchProgressMap.put(fetchProgress.getProjectId(), new ProjectProgressFetchedModel());
                            ProjectProgressFetchedModel progressFetchedModel = projectFetchProgressMap.get(fetchProgress.getProjectId());
                            progressFetchedModel.setTotal(progressFetchedModel.getTotal() + 1);
                            if (fetchProgress.getIsResponseFetched() == 1)
                                progressFetchedModel.setFetched(progressFetchedModel.getFetched() + 1);
                            progressFetchedModel.setTasksCount(progressFetchedModel.getTasksCount() + fetchProgress.getTasksCount());
                        }
                        // The percentage sums all projects. For example, 8 rows with 6 fetched
                        // give 600 / 8 = 75; integer division rounds down.
                        int overAllTotal = 0, overAllFetched = 0;
                        for (Map.Entry<String, ProjectProgressFetchedModel> projectFetchProgress : projectFetchProgressMap.entrySet()) {
                            ProjectProgressFetchedModel progressFetchedModel = projectFetchProgress.getValue();
                            overAllTotal += progressFetchedModel.getTotal();
                            overAllFetched += progressFetchedModel.getFetched();
                        }
                        // No rows, or a null result, stops the polling instead of dividing by
                        // zero.
                        if(overAllTotal > 0) {
                            int progressPercentage = (overAllFetched * 100) / overAllTotal;
                            ((MainActivity) getActivity()).getToolbarHeaderView().setTxtToolBarProgressPercentage(progressPercentage);
                            // Polling stops at exactly 100; any lower value schedules the next
                            // check.
                            if (progressPercentage == 100)
                                projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
                            else
                                projectsCachedTimeoutHandler.postDelayed(projectCachedProgressTimeOut, projectCachedCheckedAfter);
                        }
                        else
                            projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);

                    }
                    else
                        projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
                }
            };
            // The short first delay shows the initial percentage almost at once.
            projectsCachedTimeoutHandler.postDelayed(projectCachedProgressTimeOut, 100);
        }
    }

    /**
     * Safe to call before any poll was built: removing a null runnable removes nothing.
     */
    public void stopCheckingProjectCachedPercentage() {
        if (projectsCachedTimeoutHandler != null) {
            projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
        }
    }

    /**
     * The page kind must be set before onCreateView and initializeCards run, since both read it.
     */
    public String getPageContext() {
        return pageContext;
    }

    public void setPageContext(String pageContext) {
        this.pageContext = pageContext;
    }

    /* ---------------------------- Offline --------------------------- */
    Handler projectsCachedTimeoutHandler = new Handler();
    /**
     * Project-cache polling state. The interval is 2000 ms.
     */
    Runnable projectCachedProgressTimeOut = null;
    long projectCachedCheckedAfter = 2000;
    /**
     * foundUnSyncedDataOnPage is set while storing and redrawing cards; screenOnPaused is set in
     * onPause and cleared in onResume. Together they decide whether auto refresh runs.
     */
    boolean foundUnSyncedDataOnPage, screenOnPaused;

    public boolean isFoundUnSyncedDataOnPage() {
        return foundUnSyncedDataOnPage;
    }

    public void setFoundUnSyncedDataOnPage(boolean foundUnSyncedDataOnPage) {
        this.foundUnSyncedDataOnPage = foundUnSyncedDataOnPage;
    }

    /**
     * Set when initializeCards starts caching projects.
     */
    public boolean isShowProgressPercentage() {
        return showProgressPercentage;
    }

    public void setShowProgressPercentage(boolean showProgressPercentage) {
        this.showProgressPercentage = showProgressPercentage;
    }

    /**
     * Auto-refresh state: 5000 ms between follow-up checks, and 100 ms before the first check
     * after a load or a resume.
     */
    Handler autoRefreshPageTimeoutHandler = new Handler();
    Runnable autoRefreshPageTimeOut = null;
    long autoRefreshPageAfter = 5000;
    public long autoRefreshPageDefaultAfter = 100;

    /**
     * Only task pages auto-refresh. While unsynced data remains, a refresh is scheduled after the
     * given delay; otherwise any pending one is cancelled.
     */
    public void checkAndPerformAutoRefresh(long autoRefreshAfter){
        if(screenOnPaused)
            return;
        // Nothing is scheduled while paused, and onResume restarts it.
        if (pageContext != null && pageContext.equals("myTasks")){
            if(foundUnSyncedDataOnPage)
                autoRefreshPage(autoRefreshAfter);
            else
                stopAutoRefreshPage();
        }
    }

    /**
     * Replaces any pending refresh with a one-shot runnable. The tab request's callbacks schedule
     * the next one through checkAndPerformAutoRefresh, so refreshes chain instead of repeating on
     * a timer.
     */
    private void autoRefreshPage(long autoRefreshAfter){
        if(getActivity() instanceof MainActivity){
            stopAutoRefreshPage();
            // When it runs, the runnable re-fetches the selected tab in auto-refresh mode only if
            // unsynced data is still flagged.
            autoRefreshPageTimeOut = new Runnable() {
                @Override
                public void run() {
                    if(foundUnSyncedDataOnPage)
                        filterListFromHorizontalFilter(/*autoRefresh*/true);
                    else
                        autoRefreshPageTimeoutHandler.removeCallbacks(autoRefreshPageTimeOut);
                }
            };
            // Refresh needs MainActivity; other hosts never schedule it.
            startAutoRefreshPage(autoRefreshAfter);
        }
    }

    /**
     * The delay is in milliseconds; the log shows it divided into whole seconds, so 100 ms logs as
     * 0.
     */
    public void startAutoRefreshPage(long autoRefreshAfter){
        if (autoRefreshPageTimeoutHandler != null) {
            autoRefreshPageTimeoutHandler.postDelayed(autoRefreshPageTimeOut, autoRefreshAfter);
        }
        Log.e("TwigMe", "Auto Refresh started after " + (autoRefreshAfter / 1000) + " Seconds");
    }

    /**
     * Cancels only a pending run; a request already in flight still completes.
     */
    public void stopAutoRefreshPage(){
        if (autoRefreshPageTimeoutHandler != null) {
            autoRefreshPageTimeoutHandler.removeCallbacks(autoRefreshPageTimeOut);
        }
        Log.e("TwigMe", "Auto Refresh Stopped");
    }

    /**
     * Set on each tab load and used, before the activity URL, as the offline key for card
     * interactions.
     */
    public String getCurrentTabURL() {
        return currentTabURL;
    }

    public void setCurrentTabURL(String currentTabURL) {
        this.currentTabURL = currentTabURL;
    }

    /**
     * True while the list shows cached data that the live response has not yet replaced.
     */
    public boolean isCurrentScreenHasOfflineData() {
        return currentScreenHasOfflineData;
    }

    public void setCurrentScreenHasOfflineData(boolean currentScreenHasOfflineData) {
        this.currentScreenHasOfflineData = currentScreenHasOfflineData;
    }

    // offline
    private boolean currentScreenHasOfflineData = false;
    /**
     * currentTabURL stays null on pages without tabs, which sends offline keys to the activity
     * URL.
     */
    private String currentTabURL = null;
    /**
     * Stays set once project caching has started.
     */
    private boolean showProgressPercentage = false;
    /**
     * Re-reads each adapter card's unsynced interaction from the database, attaches it and
     * recomputes the page flag, then redraws every card.
     */
    private void reDrawCards(){
        if(cardAdapter!=null){
            // One entry per card, true when that card still has unsynced data below the retry
            // limit.
            ArrayList<Boolean> foundUnSyncedData = new ArrayList<>();
            for(CardModel cardModel : cardAdapter.getCardArrayList()){
                String currentTab = null;
                if (getCurrentTabURL() != null)
                    currentTab = getCurrentTabURL();
                else
                    currentTab = getPageURL();
                String cardId = String.valueOf(cardModel.getCardId());
                // Uses the same key and eligibility rules as when the cards were stored.
                if (cardModel.isSaveCardOffline() && currentTab != null && cardModel.getCardId() > 0) {
                    OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
                    offlineDbHelper.open();
                    SyncDataModel syncDataModel = offlineDbHelper.getCardUnSyncDataInteractionEntry(currentTab,cardId);
                    offlineDbHelper.close();
                    cardModel.setOfflineUnSyncDataOnCard(syncDataModel);
                    if(syncDataModel!=null) {
                        // A card at exactly 5 retries clears the page flag outright. The final
                        // check below can only clear the flag, never set it, so it stays false for
                        // this pass.
                        if(syncDataModel.getSyncRetryCount()==5)
                            foundUnSyncedDataOnPage = false;
                        else
                            foundUnSyncedData.add(true);
                    }
                    else
                        foundUnSyncedData.add(false);
                }
                else
                    foundUnSyncedData.add(false);
            }
            // The page flag is cleared when no card reported unsynced data.
            boolean anyUnSynced = false;
            for(boolean f : foundUnSyncedData){
                if(f){
                    anyUnSynced = true;
                    break;
                }
            }
            if(!anyUnSynced)
                foundUnSyncedDataOnPage = false;
            // Redraws every card, so the badges reflect the attached sync data.
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached JSON of the selected tab, or null; it is written by filterListFromHorizontalFilter
     * and read by its request callbacks.
     */
    String offline_response = null;
    /**
     * For a submission list, fetches the form definition and, when its metadata has searchable
     * field labels, installs a form search that POSTs to the master search URL. A null form id
     * does nothing.
     */
    private void handleFormSubmissionListView(String formID){
        if(formID!=null) {
            // The URL is PROTOCOL + DOMAIN + "/v17/org/<business
            // tag>/workflow/forms/all/<formID>".
            String url = Constants.PROTOCOL
                    .concat(Constants.DOMAIN)
                    .concat("/")
                    .concat("v17")
                    .concat("/org")
                    .concat("/"+Constants.BUSINESS_LEGACY_TAG_ID)
                    .concat("/workflow")
                    .concat("/forms/all")
                    .concat("/" + formID);
            // Cached responses are allowed; failures only show a toast.
            TwigmeAPI.fetch(getContext(), url, "GET", null, true, new TwigmeAPI.IAPICallback() {

                @Override
                public void success(TwigmeAPI.CallResult callResult) {

                    try {
                        JSONObject jObj = new JSONObject(callResult.getResponseText());
                        // The metadata sits at data.value.<formID>.MetaData; any missing level
                        // skips the search setup.
                        if (jObj.has("data") && jObj.getJSONObject("data").has("value") && jObj.getJSONObject("data").getJSONObject("value").has(formID)
                                && jObj.getJSONObject("data").getJSONObject("value").getJSONObject(formID).has("MetaData")
                                ) {
                            FormMetaDataModel formMetaDataModel = new Gson().fromJson(jObj.getJSONObject("data").getJSONObject("value").getJSONObject(formID).getJSONObject("MetaData").toString(), FormMetaDataModel.class);
                            // At least one field label is needed, because the search payload
                            // repeats the text once per label.
                            if (formMetaDataModel != null && formMetaDataModel.getFormSearchSubmissionModel() != null && formMetaDataModel.getFormSearchSubmissionModel().getFieldLabels() != null && formMetaDataModel.getFormSearchSubmissionModel().getFieldLabels().length > 0) {
                                searchFilterSortModel = new SearchFilterSortModel();
                                SearchModel searchModel = new SearchModel();
                                // Both placeholders in the master search URL template are replaced
                                // with the business tag and this form's id.
                                searchModel.setUrl(TwigmeAPI.SCAN_QR_MASTER_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", formID));
                                searchModel.setMethod("POST");
                                searchModel.setFormSearchSubmissionModel(formMetaDataModel.getFormSearchSubmissionModel());
                                searchFilterSortModel.setSearchModel(searchModel);
                                initializeSearchFilterSortElements();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(TwigmeAPI.CallResult callResult) {
                    Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                }
            }
            );
        }
    }

    /**
     * Builds task tabs from the configured filter list, or three defaults (active, upcoming,
     * completed). Each tab URL is pageContextURL plus "page=" with the URL-encoded status JSON and
     * the user context.
     */
    private ArrayList<HorizontalTopFilterModel> createTaskScreenTopBarFilter(){
        ArrayList<HorizontalTopFilterModel> horizontalTopFilterModelArrayList = new ArrayList<>();
        String character = "?";
        // For example, "/tasks" gives "/tasks?page=<encoded>&<context>", and "/tasks?x=1" gives
        // "/tasks?x=1&page=<encoded>&<context>".
        if(Uri.parse(pageContextURL).getQueryParameterNames().size()>0)
            character = "&";
        String userContextParam = "";
        // The context part always starts with "&", since "page=" is already in place before it.
        if(getActivity() instanceof MainActivity)
            userContextParam = "&".concat(Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData()));
        // Configured filters keep their own values and labels, and setNextCard looks them up by
        // value.
        if(Constants.TASK_SCREEN_TOP_BAR_FILTER!=null && Constants.TASK_SCREEN_TOP_BAR_FILTER.length > 0) {
            for (TaskScreenTopBarFilter taskScreenTopBarFilter : Constants.TASK_SCREEN_TOP_BAR_FILTER) {
                HorizontalTopFilterModel horizontalTopFilterModel = new HorizontalTopFilterModel();
                horizontalTopFilterModel.setValue(taskScreenTopBarFilter.getValue());
                horizontalTopFilterModel.setLabel(taskScreenTopBarFilter.getLabel());
                horizontalTopFilterModel.setUrl(pageContextURL.concat(character).concat("page=").concat(Utils.URLEncodeString(getStatusFrom(taskScreenTopBarFilter.getStatus()))).concat(userContextParam));
                horizontalTopFilterModel.setMethod("GET");
                horizontalTopFilterModelArrayList.add(horizontalTopFilterModel);
            }
        }
        else {
            // The default values "activeTask", "upcomingTask" and "completedTask" are the strings
            // that setNextCard, the no-result text, action hiding and the completed-card action
            // compare against.
            HorizontalTopFilterModel horizontalTopFilterModelActive = new HorizontalTopFilterModel();
            horizontalTopFilterModelActive.setLabel(getContext().getString(R.string.active));
            horizontalTopFilterModelActive.setValue("activeTask");
            horizontalTopFilterModelActive.setUrl(pageContextURL.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}")).concat(userContextParam));
            horizontalTopFilterModelActive.setMethod("GET");
            horizontalTopFilterModelArrayList.add(horizontalTopFilterModelActive);
            HorizontalTopFilterModel horizontalTopFilterModelUpcoming = new HorizontalTopFilterModel();
            horizontalTopFilterModelUpcoming.setLabel(getContext().getString(R.string.upcoming));
            horizontalTopFilterModelUpcoming.setValue("upcomingTask");
            horizontalTopFilterModelUpcoming.setUrl(pageContextURL.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}")).concat(userContextParam));
            horizontalTopFilterModelUpcoming.setMethod("GET");
            horizontalTopFilterModelArrayList.add(horizontalTopFilterModelUpcoming);
            HorizontalTopFilterModel horizontalTopFilterModelCompleted = new HorizontalTopFilterModel();
            horizontalTopFilterModelCompleted.setLabel(getContext().getString(R.string.completed));
            horizontalTopFilterModelCompleted.setValue("completedTask");
            horizontalTopFilterModelCompleted.setUrl(pageContextURL.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}")).concat(userContextParam));
            horizontalTopFilterModelCompleted.setMethod("GET");
            horizontalTopFilterModelArrayList.add(horizontalTopFilterModelCompleted);
        }
        return horizontalTopFilterModelArrayList;
    }

    /**
     * Wraps the statuses in a status object. For example, ["Active","Delayed"] gives
     * {"status":["Active","Delayed"]}.
     */
    private String getStatusFrom(String [] status){
        try {
            JSONArray jsonArray = new JSONArray();
            for(String st :status){
                jsonArray.put(st);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status",jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, including a null array, an empty string is returned and ends up
            // URL-encoded into the tab URL.
            return "";
        }
    }

    /**
     * Queues the project's own screen URL, then one URL per task tab for it, and records the
     * project id. The list is later cached offline and counted for progress.
     */
    private void addTaskScreenUrl(CardModel cardModel, ArrayList<ProjectTaskFormUrlDetails> arrProjectsOnClickUrl){
        ProjectTaskFormUrlDetails projectTaskFormUrlDetails = Utils.getOnClickProjectCardUrl(cardModel,String.valueOf(cardModel.getWid()));
        if(projectTaskFormUrlDetails!=null){
            String url = projectTaskFormUrlDetails.getUrl();
            String character = "?";
            // The separator is chosen by the original project URL and reused for both the context
            // and the tab parameters.
            if (Uri.parse(projectTaskFormUrlDetails.getUrl()).getQueryParameterNames().size() > 0)
                character = "&";
            String userContextParam = "";
            if(getActivity() instanceof MainActivity)
                userContextParam = character.concat(Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData()));
            // The project URL gets the user context directly. For example, "/p" with context "u=1"
            // gives "/p?u=1", and then the workflow type is appended.
            projectTaskFormUrlDetails.setUrl(Utils.appendWorkFlowTypeToUrl(getContext(),url.concat(userContextParam),workflowTypeId));
            // Tab URLs already contain "page=", so their context part is rewritten to start with
            // "&". This gives "/p?page=<encoded>&u=1".
            userContextParam = userContextParam.length() > 0 ? "&".concat(userContextParam.substring(1)) : userContextParam;
            arrProjectsOnClickUrl.add(projectTaskFormUrlDetails);
            // Configured tabs are all queued with the label "tasksActive"; the defaults use
            // "tasksActive", "tasksUpcoming" and "tasksCompleted".
            if(Constants.TASK_SCREEN_TOP_BAR_FILTER!=null && Constants.TASK_SCREEN_TOP_BAR_FILTER.length > 0) {
                for (TaskScreenTopBarFilter taskScreenTopBarFilter : Constants.TASK_SCREEN_TOP_BAR_FILTER) {
                    arrProjectsOnClickUrl.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(),url.concat(character).concat("page=").concat(Utils.URLEncodeString(getStatusFrom(taskScreenTopBarFilter.getStatus()))).concat(userContextParam),workflowTypeId), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksActive", projectTaskFormUrlDetails.getProjectId()));
                }
            }
            else {
                arrProjectsOnClickUrl.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(),url.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}").concat(userContextParam)),workflowTypeId), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksActive", projectTaskFormUrlDetails.getProjectId()));
                arrProjectsOnClickUrl.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(),url.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}").concat(userContextParam)),workflowTypeId), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksUpcoming", projectTaskFormUrlDetails.getProjectId()));
                arrProjectsOnClickUrl.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(),url.concat(character).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}").concat(userContextParam)),workflowTypeId), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksCompleted", projectTaskFormUrlDetails.getProjectId()));
            }
            // Each project added counts once toward PROJECT_TO_BE_CACHED and is included in the
            // progress query.
            projectIds.add(projectTaskFormUrlDetails.getProjectId());
        }
    }


    /**
     * Toggles the list/Gantt switch by comparing the item's title with the "switch to Gantt"
     * string, then flips the title and icon for the opposite action.
     */
    public void handleSwitchView(MenuItem menuItem){
        if(menuItem.getTitle().toString().equals(getContext().getString(R.string.switch_gantt_view_menu))){
            menuItem.setTitle(getContext().getString(R.string.switch_to_list_view_menu));
            menuItem.setIcon(ContextCompat.getDrawable(getContext(), R.mipmap.ic_action_dns));
            Utils.tintMenuIcon(getContext(), menuItem, R.color.md_white_1000);
            switchToGanttView();
        }
        else {
            menuItem.setTitle(getContext().getString(R.string.switch_gantt_view_menu));
            menuItem.setIcon(ContextCompat.getDrawable(getContext(), R.mipmap.ic_action_insert_chart));
            Utils.tintMenuIcon(getContext(), menuItem, R.color.md_white_1000);
            switchToListView();
        }
    }

    /**
     * Hides the list, shows the sub-fragment container and replaces it with a Gantt fragment built
     * from the API calls of every tab.
     */
    private void switchToGanttView() {
            layCardListSubFragment.setVisibility(View.VISIBLE);
            layRootListView.setVisibility(View.GONE);
        try {
            // collect the api calls of all filter tabs
            JSONArray jsonArray = new JSONArray();
            // Relies on the tab list; each tab adds one {url, method, jsonData} entry, and the
            // entries are wrapped as {"data":{"apis":[...]}}.
            for(CustomTextView customTextView : allFilterTextViews){
                JSONObject singleCall = new JSONObject();
                singleCall.put("url",customTextView.getHorizontalTopFilterModel().getUrl());
                singleCall.put("method",customTextView.getHorizontalTopFilterModel().getMethod());
                singleCall.put("jsonData",customTextView.getHorizontalTopFilterModel().getJsonData());
                jsonArray.put(singleCall);
            }
            JSONObject apiCalls = new JSONObject();
            apiCalls.put("apis",jsonArray);
            JSONObject jsonObject= new JSONObject();
            jsonObject.put("data",apiCalls);
            // Background, toolbar image and org id are passed through, so the Gantt view looks
            // like this page.
            GanntViewFragment ganntViewFragment = GanntViewFragment.createInstance(jsonObject.toString(), false, false, bgImgUrl, toolbarbgimgurl, orgZviceID);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.card_list_sub_fragment, ganntViewFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only swaps visibility; the child Gantt fragment stays attached in its hidden container.
     */
    private void switchToListView() {
            layCardListSubFragment.setVisibility(View.GONE);
            layRootListView.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the card's wid in the APIContext of its first FETCH action that runs on a card click,
     * creating the context if the action has none.
     */
    private void setApiContextOnProjectCard(CardModel cardModel){
        if(cardModel!=null && cardModel.getInputWidgetDataSources()!=null && cardModel.getInputWidgetDataSources().length>0){
            for(InputWidgetDataSource action : cardModel.getInputWidgetDataSources()){
                if(action.getActionType()!=null&&action.getActionType().equals("FETCH")&&action.getCallOnCardClick()!=null&&action.getCallOnCardClick().equals("1")) {
                    APIContext apiContext;
                    if (action.getApiContext() == null)
                        apiContext = new APIContext();
                    else
                        apiContext = action.getApiContext();
                    apiContext.setWid(cardModel.getWid());
                    action.setApiContext(apiContext);
                    break;
                }
            }
        }
    }

    /**
     * Inserts the card at the top with the "my order" title, no actions and expanded, then scrolls
     * to it.
     */
    public void showOrderDetailsCardUpper(CardModel cardModel){
        cardModel.setTitle(getContext().getString(R.string.myOrder));
        cardModel.setInputWidgetDataSources(null);
        cardModel.setCardExpand(true);
        cardAdapter.add(cardModel,0);

        cardsRecyclerView.scrollToPosition(0);
    }

    /**
     * Appends the card with the "order details" title, no actions and expanded, after removing the
     * nextcard so it ends the list.
     */
    public void showOrderDetailsCardLower(CardModel cardModel){
        cardModel.setTitle(getContext().getString(R.string.orderDetails));
        cardModel.setInputWidgetDataSources(null);
        cardModel.setCardExpand(true);
        cardAdapter.removeNextCard();
        cardAdapter.add(cardModel,-1);
    }

    /**
     * Builds the centred, pink, full-width "new" card placed at the top of project lists. Its
     * hidden card-click action opens a master form and submits it without waiting.
     */
    public CardModel createAddNewProjectCard(){
        CardModel orderDetails = new CardModel();
        // The title equals the "new" string, so with NEW_CARD_ON_TOPBAR on a business workflow
        // type the list loop skips this card and the top bar shows it instead.
        orderDetails.setTitle(getContext().getString(R.string.newString));
        orderDetails.setSubTitle(null);
        orderDetails.setContent(null);
        orderDetails.setCardType("textcard");
        orderDetails.setTextCardHorizontal(true);
        orderDetails.setTitleSubtitleAlign("center");
        orderDetails.setShowHeader("true");
        orderDetails.setShowContent("true");
        orderDetails.setFullWidthCard(true);
        orderDetails.setTitleOnlyCard(true);
        String color = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorPrimaryPink));
        orderDetails.setCardColor(color);
        InputWidgetDataSource action = new InputWidgetDataSource();
        action.setActionType("FETCH");
        action.setTitle("");
        action.setMethod("GET");
        // Both placeholders of the master form interaction URL template are filled: the business
        // tag id and a fixed form id.
        action.setActionUrl(TwigmeAPI.MASTER_FORM_INTERACTION_URL.replace("###BUSINESS_ID###",Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###","47590"));
        action.setCallOnCardClick("1");
        action.setDoNotStoreInHistory(true);
        action.setVisibility(false);

        // The context asks for submit-and-continue with a success message and cascade search; the
        // action is also kept out of history.
        APIContext apiContext = new APIContext();
        apiContext.setSubmitFormAndDoNotWait(true);
        apiContext.setSubmitFormAndDoNotWaitMessage(getString(R.string.orderPlacedSuccessfully));
        apiContext.setFormSearchCascadeSearch(true);
        action.setApiContext(apiContext);
        InputWidgetDataSource[] inputWidgetDataSources={action};
        orderDetails.setInputWidgetDataSources(inputWidgetDataSources);
        return orderDetails;
    }

    /**
     * Maps the two order confirmation titles to "Select and Pay"; any other title is returned
     * unchanged.
     */
    private String getTaskTitle(String title){
        switch (title){
            case "Order Confirmation (Express)":
            case "Order Confirmation (Standard)":
                return "Select and Pay";
        }
        return title;
    }
}
