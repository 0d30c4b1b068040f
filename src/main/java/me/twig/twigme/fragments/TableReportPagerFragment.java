/*
 * Builds a dashboard screen from server models: a flex row of widget cards, a collapsible tabbed
 * pager of single-card pages, a tabbed pager of table or gantt report pages, a horizontal strip of
 * date-range labels, and a toolbar filter button with a count badge. The factory methods fill
 * fields directly; onCreateView then reads the arguments and builds the widgets before both
 * pagers, because setupWidgets sets showOnlyWidgets, which hides the pagers and the date strip.
 * Picking a date label fetches date-limited cards and rebuilds the table pager from a clone whose
 * URLs carry the same range, while the All label rebuilds both pagers from the stored models.
 * Applying the filter dialog stores a cloned filter model and request body, then posts
 * typingTimeout, which adds filter, sort and search-query parameters to the search URL, fetches
 * it, and on success replaces the stored models and rebuilds the table pager. The last selected
 * tab of each pager is remembered so that rebuilds reopen it.
 */
package me.twig.twigme.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DashboardWidgetCard;
import me.twig.twigme.helpers.ExpandCollapseCustomAnimation;
import me.twig.twigme.helpers.FilterSortDialog;
import me.twig.twigme.helpers.HackyViewPager;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.listeners.MenuItemActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.DashboardWidgetsModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.providers.CardListDataSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

public class TableReportPagerFragment extends Fragment {
    TabLayout tabLayoutTable;
    TabLayout tabLayoutCards;
    HackyViewPager viewPagerCards;
    HackyViewPager viewPagerTable;
    TableReportTabsModel tableReportTabsModel;
    ArrayList<CardModel> cardModels;
    /**
     * Request body for the search fetch in typingTimeout; it is set from the filter model's
     * jsondata each time the filter dialog is applied, just before the runnable is posted.
     */
    JSONObject jsonObject;

    /**
     * Holds the search URL and method, the key-value filter, the selected sort and the
     * applied-filter count; it is replaced by a deep clone on dialog apply and by the server's
     * version after a successful search.
     */
    SearchFilterSortModel searchFilterSortModel;
    private HorizontalScrollView hScrollFilter;
    private LinearLayout hScrollFilterLayout;
    /**
     * Date-range labels built by createLabel, in strip order; getCurrentlySelectTabFilter scans
     * them for the selected one, and setupHorizontalFilter clears the list before each rebuild.
     */
    ArrayList<CustomTextView> allFilterTextViews;
    private TransparentProgressDialog transparentProgressDialog;
    private final int TYPING_TIMEOUT = 1000; // 1 sec
    /**
     * Posts typingTimeout with a 100 ms delay after the filter dialog's Apply, so the search fetch
     * starts outside the dialog callback.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Builds and sends the search request; it is created in initSearchAndFilterVariables only when
     * searchFilterSortModel is non-null, and recreated after each successful search.
     */
    private Runnable typingTimeout;
    boolean isSearchResult = false;
    private Menu menu;
    private MenuInflater menuInflater;
    private String auto_complete_url;
    private String auto_complete_method;
    private boolean isTyping = false;
    /**
     * bgImgUrl and toolbarbgimgurl are both read from the "bgimgurl" argument; with orgZviceID
     * they are passed to every gantt page built by setupPagerAndTabsForTables.
     */
    public String bgImgUrl = null;
    public String toolbarbgimgurl = null;
    /**
     * Passed to MainActivity when the notification item is set up on the top bar.
     */
    public String businesstagid = null;
    public String orgZviceID = null;
    private RelativeLayout layTabCards;
    private ImageView imgExpandCollapse;
    /**
     * True while the card region is expanded; each tap on the expand button flips it, and a card
     * pager rebuilt while it is false hides layTabCards without animation.
     */
    private boolean cardTabExpand = true;
    private TextView txtFilterBadge;
    private ImageView imgFilterMenu;
    private Handler filterHandler;
    private Runnable filterRunnable;
    private Animation filterShake;
    private int defaultTabSelectionNumber = 0;
    /**
     * Stored by the long factory method and exposed through its getter and setter; nothing shown
     * in this class reads it.
     */
    private boolean onRefreshRemoveTillTopAndThenRefresh = false;
    private LinearLayout layChartsNotFound;
    /**
     * Tab positions recorded by the tab listeners; the pager setup methods reopen these tabs after
     * rebuilding their adapters.
     */
    private int currentlySelectedTableTab = 0;
    private int currentlySelectedCardsTab = 0;
    /**
     * Each is replaced by a new adapter on every rebuild of its pager; getDataForTab reads the
     * current table adapter to reach the page instance behind a selected tab.
     */
    PagerAdapter pagerAdapterCards;
    PagerAdapter pagerAdapterTable;
    DashboardWidgetsModel dashboardWidgets;
    /**
     * Set from the widgets model in setupWidgets; when true, both pagers, the separator and the
     * date strip are hidden so only widget cards remain.
     */
    private boolean showOnlyWidgets = false;
    Button btnFilter;
    /**
     * Forwarded unchanged to every table page created for the table pager.
     */
    String userContext;

    /**
     * Divider above the card pager; it is shown only while cards are shown or while the
     * empty-result panel is shown.
     */
    View lineSeparator;

    public SearchFilterSortModel getSearchFilterSortModel() {
        return searchFilterSortModel;
    }

    public void setSearchFilterSortModel(SearchFilterSortModel searchFilterSortModel) {
        this.searchFilterSortModel = searchFilterSortModel;
    }

    /**
     * Creates the fragment with only a table model; cards, widgets and the filter model stay null,
     * so the widget row is left as laid out, the card pager and separator are hidden, and no
     * search runnable or filter menu item is set up.
     */
    public static TableReportPagerFragment createInstance(TableReportTabsModel tableReportTabsModel, String userContext) {
        TableReportPagerFragment fragment = new TableReportPagerFragment();
        fragment.tableReportTabsModel = tableReportTabsModel;
        fragment.userContext = userContext;
        return fragment;

    }

    /**
     * Fills every model the screen can show; the fields are assigned directly rather than through
     * arguments, so the image URLs, org id, business tag id and cardsJson still have to come from
     * setArguments.
     */
    public static TableReportPagerFragment createInstance(ArrayList<CardModel> cardModels, TableReportTabsModel tableReportTabsModel, SearchFilterSortModel searchFilterSortModel, DashboardWidgetsModel dashboardWidgetsModel, String userContext, int defaultTabSelectionNumber, boolean onRefreshRemoveTillTopAndThenRefresh) {
        TableReportPagerFragment fragment = new TableReportPagerFragment();
        fragment.cardModels = cardModels;
        fragment.tableReportTabsModel = tableReportTabsModel;
        fragment.dashboardWidgets = dashboardWidgetsModel;
        fragment.searchFilterSortModel = searchFilterSortModel;
        fragment.userContext = userContext;
        fragment.defaultTabSelectionNumber = defaultTabSelectionNumber;
        fragment.onRefreshRemoveTillTopAndThenRefresh = onRefreshRemoveTillTopAndThenRefresh;
        return fragment;

    }

    public TableReportPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Container and flex row for the widget cards; if the flex row is missing from the layout,
     * setupWidgets does nothing.
     */
    LinearLayout layMainDashboardWidgets;
    FlexboxLayout dashboardWidgetsFlexLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_report_pager, container, false);
        // Bound first because setupWidgets, run inside initViewPagerAndTabsViews, returns early
        // while dashboardWidgetsFlexLay is null.
        initWidgetsViews(view);
        // The arguments are read first, because the gantt pages built below take their image
        // URLs and org id.
        initVariables();
        initViewPagerAndTabsViews(view);
        // Runs last because setHorizontalDateFilter hides the strip when showOnlyWidgets is true,
        // a flag that only setupWidgets sets.
        initSearchAndFilterView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the optional string arguments; with no bundle, or a missing key, the fields keep or
     * get null.
     */
    private void initVariables() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bgImgUrl = bundle.getString("bgimgurl");
            toolbarbgimgurl = bundle.getString("bgimgurl");
            orgZviceID = bundle.getString("orgZviceID");
            businesstagid = bundle.getString("businesstagid");
        }
    }

    /**
     * Binds the date-strip views before initSearchAndFilterVariables builds the labels;
     * setHorizontalDateFilter returns early while hScrollFilter is null.
     */
    private void initSearchAndFilterView(View view) {
        hScrollFilter = (HorizontalScrollView) view.findViewById(R.id.hScrollFilter);
        hScrollFilterLayout = (LinearLayout) view.findViewById(R.id.hScrollFilterLayout);
        btnFilter = (Button) view.findViewById(R.id.btnFilter);
        initSearchAndFilterVariables();

    }

    /**
     * Runs once from onCreateView and again after each successful search; every run creates a new
     * progress dialog and rebuilds the date strip, which resets the selection to its first label.
     */
    public void initSearchAndFilterVariables() {
        transparentProgressDialog = new TransparentProgressDialog(getContext(), R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);
        // Show horizontal type top filter options
        setHorizontalDateFilter();

        // Without a filter model no runnable is made, so the search path is unavailable.
        if (searchFilterSortModel != null) {

            // The search model gives the base URL and HTTP method the runnable uses for every
            // request.
            auto_complete_url = searchFilterSortModel.getSearchModel().getUrl();
            auto_complete_method = searchFilterSortModel.getSearchModel().getMethod();

            // Appends up to three query parameters in a fixed order: fns_filter, then fns_sort,
            // then searchQuery. Each step re-parses the growing URL to choose between a question
            // mark and an ampersand. For example, a base URL /list with filter a:b and sort name
            // becomes /list?fns_filter=a%3Ab&fns_sort=name&searchQuery= when no search query is
            // set.
            typingTimeout = new Runnable() {
                @Override
                public void run() {
                    isTyping = false;

                    String url = auto_complete_url;
                    Uri uri;
                    // Processing filters
                    String keyValueTypeFilter = searchFilterSortModel.getKeyValueTypeFilter();
                    String fns_filter;
                    // The filter and sort parameters are added only when their values are
                    // non-null; an exception while parsing or encoding skips just that parameter
                    // and leaves the URL as it was.
                    if (keyValueTypeFilter != null) {
                        try {
                            uri = Uri.parse(url);
                            if (uri.getQueryParameterNames().size() == 0) {
                                fns_filter = "?fns_filter=";
                                url = url + fns_filter + URLEncoder.encode(keyValueTypeFilter, "UTF-8");
                            } else {
                                fns_filter = "&fns_filter=";
                                url = url + fns_filter + URLEncoder.encode(keyValueTypeFilter, "UTF-8");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Processing Sort filters
                    String fns_sort;
                    // Sort is handled like the filter above, so it joins with an ampersand when
                    // the filter parameter was added first.
                    String selectedSort = searchFilterSortModel.getSelectedSort();
                    if (selectedSort != null) {
                        try {
                            uri = Uri.parse(url);
                            if (uri.getQueryParameterNames().size() == 0) {
                                fns_sort = "?fns_sort=";
                                url = url + fns_sort + URLEncoder.encode(selectedSort, "UTF-8");
                            } else {
                                fns_sort = "&fns_sort=";
                                url = url + fns_sort + URLEncoder.encode(selectedSort, "UTF-8");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String q;
                    // Add search Query
                    try {
                        // searchQuery is appended even when empty, so the request carries the
                        // parameter with no value when the body has no searchQuery key.
                        uri = Uri.parse(url);
                        if (uri.getQueryParameterNames().size() == 0) {
                            q = "?searchQuery=";
                            url = url + q + URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8");
                        } else {
                            q = "&searchQuery=";
                            url = url + q + URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shows the non-cancelable progress dialog, which stays up until the success
                    // or failure callback dismisses it.
                    showScanProgress(true);
                    // The body sent is jsonObject as a string; on the dialog path it has just been
                    // built from the filter model's jsondata, or as an empty object.
                    TwigmeAPI.fetch(getContext(), url, auto_complete_method, jsonObject.toString(), true, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            showScanProgress(false);
                            try {
                                // The order matters: refreshVariables replaces the models from the
                                // response, initSearchAndFilterVariables then rebuilds the
                                // runnable and date strip from the new filter model, and only then
                                // is the table pager rebuilt from the new table model; the card
                                // pager is not rebuilt here.
                                refreshVariables(result.getResponseText());
                                initSearchAndFilterVariables();
                                setupPagerAndTabsForTables(tableReportTabsModel);
                                Utils.hideKeyboard(getActivity());
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).expandToolBar(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            showScanProgress(false);
                            // Prefixing an empty string turns a null failure message into the text
                            // "null" rather than passing null on.
                            Utils.showToast(getContext(), "" + result.getFailureMessage());
                        }
                    });
                }
            };


        }


    }

    private void initWidgetsViews(View view) {
        layMainDashboardWidgets = (LinearLayout) view.findViewById(R.id.layMainDashboardWidgets);
        dashboardWidgetsFlexLay = (FlexboxLayout) view.findViewById(R.id.dashboardWidgetsFlexLay);
    }

    /**
     * Binds every pager view before setup; setupWidgets must run before the two pager setups
     * because it sets showOnlyWidgets, which they check first.
     */
    private void initViewPagerAndTabsViews(View view) {
        layChartsNotFound = (LinearLayout) view.findViewById(R.id.layChartsNotFound);
        layTabCards = (RelativeLayout) view.findViewById(R.id.layTabCards);
        tabLayoutCards = (TabLayout) view.findViewById(R.id.tabLayoutCards);
        viewPagerCards = (HackyViewPager) view.findViewById(R.id.viewPagerCards);
        imgExpandCollapse = (ImageView) view.findViewById(R.id.imgExpandCollapse);
        tabLayoutTable = (TabLayout) view.findViewById(R.id.tabLayoutTable);
        viewPagerTable = (HackyViewPager) view.findViewById(R.id.viewPagerTable);
        lineSeparator = (View) view.findViewById(R.id.lineSeparator);
        // setupWidgets takes the widgets model passed by the factory; when that model is null
        // nothing is added and showOnlyWidgets stays false.
        setupWidgets(dashboardWidgets);
        setupPagerAndTabsForCards(cardModels);
        setupPagerAndTabsForTables(tableReportTabsModel);

    }

    /**
     * Rebinds only the card-region views and rebuilds the card pager from the stored cards.
     */
    private void initCardView(View view) {
        layTabCards = (RelativeLayout) view.findViewById(R.id.layTabCards);
        tabLayoutCards = (TabLayout) view.findViewById(R.id.tabLayoutCards);
        viewPagerCards = (HackyViewPager) view.findViewById(R.id.viewPagerCards);
        imgExpandCollapse = (ImageView) view.findViewById(R.id.imgExpandCollapse);
        lineSeparator = (View) view.findViewById(R.id.lineSeparator);
        setupPagerAndTabsForCards(cardModels);
    }

    /**
     * Rebinds the table views, re-adds the widget cards and rebuilds the table pager from the
     * stored table model.
     */
    private void initTableView(View view) {

        tabLayoutTable = (TabLayout) view.findViewById(R.id.tabLayoutTable);
        viewPagerTable = (HackyViewPager) view.findViewById(R.id.viewPagerTable);
        setupWidgets(dashboardWidgets);
        setupPagerAndTabsForTables(tableReportTabsModel);

    }

    /**
     * -1 means no toolbar color is set; only the table tab strip is tinted, the card tab strip
     * keeps its layout color.
     */
    public void setTabPagerBackgroundColor(int toolbarBackGroundColor) {
        if (toolbarBackGroundColor != -1) {
            tabLayoutTable.setBackgroundColor(toolbarBackGroundColor);
        }
    }

    /**
     * Adds one card per widget to the flex row without removing earlier children; an empty array
     * or a null array hides the row, and a null model or unbound row leaves it untouched.
     */
    public void setupWidgets(DashboardWidgetsModel dashboardWidgets) {
        if (dashboardWidgets != null && dashboardWidgetsFlexLay != null) {
            if (dashboardWidgets.getDashboardWidgets() != null) {
                // showOnlyWidgets is updated only when the widgets array is non-null, so a null
                // array keeps its previous value.
                showOnlyWidgets = dashboardWidgets.isShowOnlyWidgets();
                if (dashboardWidgets.getDashboardWidgets().length > 0) {
                    dashboardWidgetsFlexLay.setVisibility(View.VISIBLE);
                    if (dashboardWidgets.isShowOnlyWidgets()) {
                        layMainDashboardWidgets.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                    }
                    int percent = 0;
                    int widReg = 0;
                    // Cards take 45% of the screen width when there is more than one and other
                    // content is shown; a single card or widgets-only mode uses the full width.
                    if (!dashboardWidgets.isShowOnlyWidgets() && dashboardWidgets.getDashboardWidgets().length > 1) {
                        percent = 45;
                    } else {
                        percent = 100;
                    }
                    // Example: on a 1080-pixel-wide screen with three widgets, (int)(1080 * 45f) /
                    // 100 gives 486 pixels per card before margins.
                    widReg = (int) ((float) getContext().getResources().getDisplayMetrics().widthPixels * percent) / 100;

                    for (DashboardWidgetsModel.DashboardWidget dashboardWidget : dashboardWidgets.getDashboardWidgets()) {
                        dashboardWidgetsFlexLay.addView(getWidgetCard(dashboardWidget, widReg, dashboardWidgets.isShowOnlyWidgets()));
                    }
                } else {
                    dashboardWidgetsFlexLay.setVisibility(View.GONE);
                }
            } else {
                dashboardWidgetsFlexLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one clickable widget card: primary-colored by default, sized in multiples of the
     * value from Utils.getPixelDensity, holding an optional icon, a bold title and an optional
     * subtitle, with a click handler that routes by widget type.
     */
    private CardView getWidgetCard(DashboardWidgetsModel.DashboardWidget dashboardWidget, int widReg, boolean showOnlyWidgets) {
        // Every size below is a unit count multiplied by this factor; with a factor of 3, the
        // default 40-unit minimum height is 120 pixels and the widgets-only 120 units are 360
        // pixels.
        int margin = (int) Utils.getPixelDensity(getContext());
        DashboardWidgetCard cardView = new DashboardWidgetCard(getContext());
        cardView.setDashboardWidget(dashboardWidget);
        cardView.setClickable(true);
        cardView.setFocusable(true);
        cardView.setCardBackgroundColor(Utils.getAttributeColor(getContext(), R.attr.appColorPrimary));

        cardView.setForeground(Utils.getSelectedItemDrawable(getContext()));
        int minHeight = 40;
        if (showOnlyWidgets) {
            minHeight = 120;
        }
        cardView.setMinimumHeight(minHeight * margin);
        cardView.setMaxCardElevation(3 * margin);
        cardView.setCardElevation(3 * margin);
        cardView.setRadius(4 * margin);
        // Default text color is the grey resource written as a hex string, so it passes through
        // the same Color.parseColor call as the white override.
        String textColor = "#" + Integer.toHexString(getResources().getColor(R.color.md_grey_800));
        // A custom color that Color.parseColor rejects throws before textColor changes, so the
        // card keeps the primary color with grey text; a valid color switches the text to white.
        if (dashboardWidget.getColor() != null) {
            try {
                cardView.setCardBackgroundColor(Color.parseColor(dashboardWidget.getColor()));
                textColor = "#FFFFFF";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Icon and text sizes grow in widgets-only mode, where each card is the only thing on the
        // screen.
        int iconSize = 50;
        int txtTitleSizeSP = 15;
        int txtSubtitleSizeSP = 12;
        if (showOnlyWidgets) {
            txtTitleSizeSP = 17;
            iconSize = 75;
            txtSubtitleSizeSP = 14;
        }
        // Width is the widReg computed by setupWidgets; each card gets 5 units of margin on every
        // side.
        LinearLayout.LayoutParams layoutParamsCard = new LinearLayout.LayoutParams(widReg, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsCard.gravity = Gravity.CENTER;
        layoutParamsCard.setMargins(margin * 5, margin * 5, margin * 5, margin * 5);
        cardView.setLayoutParams(layoutParamsCard);


        // Vertical column centered inside the card, padded 4 units, that stacks icon, title and
        // subtitle.
        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The icon is added only when the widget has an image URL; Picasso fills the square view
        // asynchronously at iconSize units per side.
        if (dashboardWidget.getImage() != null) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(margin * iconSize, margin * iconSize);
            imageView.setLayoutParams(layoutParamsIcon);
            Picasso.with(getContext()).load(dashboardWidget.getImage()).into(imageView);
            linearLayout.addView(imageView);
        }
        // The title is added even when it is null, and the optional subtitle reuses these layout
        // params.
        TextView textViewTitle = new CustomTextView(getContext());
        LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textViewTitle.setLayoutParams(layoutParamsText);
        textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtTitleSizeSP);

        textViewTitle.setTextColor(Color.parseColor(textColor));
        textViewTitle.setText(dashboardWidget.getTitle());
        textViewTitle.setGravity(Gravity.CENTER);
        linearLayout.addView(textViewTitle);

        // Blank or whitespace-only subtitles are skipped, so no empty line takes space under the
        // title.
        if (dashboardWidget.getSubtitle() != null && dashboardWidget.getSubtitle().trim().length() > 0) {
            TextView textViewSubtitle = new CustomTextView(getContext());

            textViewSubtitle.setLayoutParams(layoutParamsText);
            textViewSubtitle.setTypeface(Typeface.DEFAULT_BOLD);
            textViewSubtitle.setTextColor(Color.parseColor(textColor));
            textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSubtitleSizeSP);
            textViewSubtitle.setText(dashboardWidget.getSubtitle());
            textViewSubtitle.setGravity(Gravity.CENTER);
            linearLayout.addView(textViewSubtitle);
        }

        cardView.addView(linearLayout);

        // The listener reads the widget back from the clicked view, so the cast holds only because
        // it is attached to a DashboardWidgetCard.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardWidgetCard cardView = (DashboardWidgetCard) v;
                // The null check comes first because switching on a null String throws a
                // NullPointerException.
                if (cardView.getDashboardWidget().getType() != null) {
                    String widgetURL = null;
                    switch (cardView.getDashboardWidget().getType()) {
                        case "TABLE_CHART":
                            widgetURL = TwigmeAPI.DASHBOARD_CHART_TABLE_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
                            break;
                        case "MY_TASKS":
                            widgetURL = TwigmeAPI.MY_TASKS_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
                            break;
                        case "MY_PROJECTS":
                            widgetURL = TwigmeAPI.MY_PROJECTS_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
                            break;
                        // Form interaction runs its request directly through MainActivity and
                        // returns, skipping the refresh step below; missing params or a missing
                        // form id only show a toast.
                        case "FORM_INTERACTION":
                            if (cardView.getDashboardWidget().getParams() != null) {
                                if (cardView.getDashboardWidget().getParams().getFormId() != null) {
                                    String url = TwigmeAPI.MASTER_FORM_INTERACTION_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", cardView.getDashboardWidget().getParams().getFormId());
                                    ((MainActivity) getActivity()).executeAPI(url, "GET", null, null, false, false, false, true, null);
                                } else {
                                    Utils.showToast(getContext(), getContext().getString(R.string.widgetParamsFormIdIsNull));
                                }
                            } else {
                                Utils.showToast(getContext(), getContext().getString(R.string.widgetParamsIsNull));
                            }
                            return;
                        // Form submissions need both params and a form id to build a URL;
                        // otherwise widgetURL stays null and only a toast is shown.
                        case "FORM_SUBMISSIONS":
                            if (cardView.getDashboardWidget().getParams() == null) {
                                Utils.showToast(getContext(), getContext().getString(R.string.widgetParamsIsNull));
                            } else if (cardView.getDashboardWidget().getParams().getFormId() != null) {
                                widgetURL = TwigmeAPI.MASTER_FORM_SUBMISSIONS_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", cardView.getDashboardWidget().getParams().getFormId());
                            } else {
                                Utils.showToast(getContext(), getContext().getString(R.string.widgetParamsFormIdIsNull));
                            }
                            break;
                        // Unknown types leave widgetURL null, so after the toast no refresh runs.
                        default:
                            Utils.showToast(getContext(), getContext().getString(R.string.unknownWidgetsType));
                    }
                    // Only the types that produced a URL ask MainActivity to refresh with it as a
                    // GET.
                    if (widgetURL != null) {
                        ((MainActivity) getActivity()).refresh(widgetURL, "GET", null, false, false);
                    }
                } else {
                    Utils.showToast(getContext(), getContext().getString(R.string.widgetsTypeIsNull));
                }
            }
        });

        return cardView;
    }

    /**
     * Rebuilds the card pager from the given list, which is either the stored cards or a
     * date-filtered result; each non-null card becomes one tab holding a single-card list page.
     */
    public void setupPagerAndTabsForCards(ArrayList<CardModel> cardModels) {
        // Returns while the views are unbound, so calls made before onCreateView do nothing.
        if (tabLayoutCards == null)
            return;
        // Widgets-only mode hides the whole card region and skips building.
        if (showOnlyWidgets) {
            lineSeparator.setVisibility(View.GONE);
            tabLayoutCards.setVisibility(View.GONE);
            viewPagerCards.setVisibility(View.GONE);
            return;
        } else {
            tabLayoutCards.removeAllTabs();
            viewPagerCards.setAdapter(null);
            viewPagerCards.autoHeight = false;
            layChartsNotFound.setVisibility(View.GONE);

            // An empty or null list hides the tabs and pager. If the stored list has cards, the
            // panel saying nothing was found is shown: for example, stored cards of 3 and a date
            // filter returning none shows the panel and separator; with no stored cards both stay
            // hidden.
            if (cardModels == null || cardModels.size() == 0) {
                tabLayoutCards.setVisibility(View.GONE);
                viewPagerCards.setVisibility(View.GONE);
                if (this.cardModels != null && this.cardModels.size() > 0 && layChartsNotFound != null) {
                    lineSeparator.setVisibility(View.VISIBLE);
                    layChartsNotFound.setVisibility(View.VISIBLE);
                } else {
                    lineSeparator.setVisibility(View.GONE);
                }
                return;
            } else {
                lineSeparator.setVisibility(View.VISIBLE);
                tabLayoutCards.setVisibility(View.VISIBLE);
                viewPagerCards.setVisibility(View.VISIBLE);
            }
            // Reopens the last tab the user picked, captured before the listener can fire during
            // the rebuild.
            int tabSelectNum = currentlySelectedCardsTab;

            pagerAdapterCards = new PagerAdapter(getChildFragmentManager());
            try {
                for (CardModel cardModel : cardModels) {
                    // The title is moved into extraData and cleared on the card, so the tab shows
                    // it while the card page does not. The stored CardModel objects are reused on
                    // rebuilds: a first pass turns title Sales into extraData Sales with a null
                    // title, and a second pass finds the null title and reads Sales back from
                    // extraData.
                    if (cardModel != null) {
                        String title = cardModel.getTitle();
                        if (title == null) {
                            title = cardModel.getExtraData();
                        } else {
                            cardModel.setExtraData(title);
                        }
                        cardModel.setTitle(null);
                        // The index is the adapter count before this page is added, giving the
                        // zero-based tab position; null cards are skipped and take no index.
                        cardModel.setCardInTabTableIndex(pagerAdapterCards.getCount());
                        // Wraps the single card in a one-element list source, the shape
                        // CardsListFragment.createInstance takes.
                        ApiResponseCardListSource apiResponseCardListSource = new ApiResponseCardListSource();
                        CardListDataSource cardListDataSource = new CardListDataSource();
                        cardListDataSource.elements = new LinkedList<CardModel>();
                        cardListDataSource.elements.add(cardModel);
                        apiResponseCardListSource.data = cardListDataSource;
                        pagerAdapterCards.addFragment(CardsListFragment.createInstance(apiResponseCardListSource, true, true), title);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TwigMe", String.valueOf(e.getMessage()));

            }
            // The adapter gets every page before it is attached, since the pager reads the count
            // at that point; setupWithViewPager then builds tabs from the page titles.
            viewPagerCards.setAdapter(pagerAdapterCards);
            viewPagerCards.setCurrentItem(tabSelectNum);
            tabLayoutCards.setupWithViewPager(viewPagerCards);
            // Keeps all pages alive, so moving between tabs does not recreate their fragments.
            viewPagerCards.setOffscreenPageLimit(pagerAdapterCards.getCount());
            tabLayoutCards.addOnTabSelectedListener(onCardsTabSelectedListener);

            // Applies the toolbar color, which tints only the table tab strip.
            if (getActivity() instanceof MainActivity) {
                int colorPrimary = ((MainActivity) getActivity()).toolbarBackGroundColor;
                setTabPagerBackgroundColor(colorPrimary);
            }


            imgExpandCollapse.setVisibility(View.VISIBLE);

            // Toggles the card region: when collapsed it runs the animation with mode 0 and ends
            // on the expand-less icon, otherwise mode 1 and the expand-more icon, each lasting 500
            // ms.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cardTabExpand) {
                        ExpandCollapseCustomAnimation anim = new ExpandCollapseCustomAnimation(layTabCards, 500, 0);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_less);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        layTabCards.startAnimation(anim);

                    } else {
                        ExpandCollapseCustomAnimation anim = new ExpandCollapseCustomAnimation(layTabCards, 500, 1);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_more);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        layTabCards.startAnimation(anim);
                    }
                    // The flag flips as the animation starts, not when it ends, so a second tap
                    // mid-animation starts the opposite animation.
                    cardTabExpand = !cardTabExpand;
                }

            };

            imgExpandCollapse.setOnClickListener(onClickListener);


            // A rebuild while collapsed hides the region and the not-found panel directly, keeping
            // the collapsed state across filter changes.
            if (!cardTabExpand) {
                layTabCards.setVisibility(View.GONE);
                if (layChartsNotFound != null)
                    layChartsNotFound.setVisibility(View.GONE);
            } else {
                imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_less);
            }

        }
    }


    /**
     * A null argument falls back to the stored model; a non-null argument, such as a date-filtered
     * clone, is shown without replacing the stored model, so the field keeps its unfiltered URLs.
     */
    public void setupPagerAndTabsForTables(TableReportTabsModel tableReportTabsModel) {
        // When the stored model is null too, the loop below throws inside the try, is logged, and
        // an empty adapter is attached.
        if (tableReportTabsModel == null) {
            tableReportTabsModel = this.tableReportTabsModel;
        }
        if (showOnlyWidgets) {
            tabLayoutTable.setVisibility(View.GONE);
            viewPagerTable.setVisibility(View.GONE);
            return;
        } else {
            // Old tabs and adapter are dropped before rebuilding, and the adapter's POSITION_NONE
            // makes the pager discard any old pages.
            tabLayoutTable.removeAllTabs();
            viewPagerTable.setAdapter(null);
            viewPagerTable.setEnableSwipe(false);
            viewPagerTable.autoHeight = false;

            // Removing the listener before setupWithViewPager keeps the rebuild's own tab
            // selection from calling getDataForTab, and lets the listener be added back exactly
            // once below.
            tabLayoutTable.removeOnTabSelectedListener(onTableTabSelectedListener);

            int tabSelectNum = currentlySelectedTableTab;
            pagerAdapterTable = new PagerAdapter(getChildFragmentManager());
            try {
                for (TableReportTabsModel.TableReportTab tableReportTab : tableReportTabsModel.getTableReportTabs()) {
                    if (tableReportTab != null) {
                        boolean setDefaultTabSelection = false;
                        // Only the page whose position matches the remembered tab is marked as the
                        // default selection. Positions count pages actually added, so with a
                        // remembered tab of 2 the third table or gantt page added gets true even
                        // if null tabs or other types were skipped before it.
                        if (tabSelectNum == pagerAdapterTable.getCount()) {
                            setDefaultTabSelection = true;
                        } else {
                            setDefaultTabSelection = false;
                        }
                        // Tabs without a type are shown as tables
                        if (tableReportTab.getType() == null || tableReportTab.getType().equals("table")) {
                            pagerAdapterTable.addFragment(TableReportTabsWithChartsFragment.createInstance(tableReportTab, userContext, setDefaultTabSelection, false), tableReportTab.getTitle());
                        } else if (tableReportTab.getType().equals("gantt")) {
                            // Gantt pages get the tab's URL, method and jsondata plus the image
                            // URLs and org id read from the arguments; tab types other than table
                            // and gantt add no page.
                            pagerAdapterTable.addFragment(GanntViewFragment.createInstance(tableReportTab.getUrl(), tableReportTab.getMethod(), tableReportTab.getJsondata(), setDefaultTabSelection, false, false, bgImgUrl, toolbarbgimgurl, orgZviceID), tableReportTab.getTitle());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TwigMe", String.valueOf(e.getMessage()));
            }

            // Same order as the card pager: adapter, current item, then tabs, so the remembered
            // tab is shown when the tabs are built.
            viewPagerTable.setAdapter(pagerAdapterTable);
            viewPagerTable.setCurrentItem(tabSelectNum);
            tabLayoutTable.setupWithViewPager(viewPagerTable);
            // Keeps every table page alive, so getDataForTab reaches fragments that stay in place.
            viewPagerTable.setOffscreenPageLimit(pagerAdapterTable.getCount());
            tabLayoutTable.addOnTabSelectedListener(onTableTabSelectedListener);

            if (getActivity() instanceof MainActivity) {
                int colorPrimary = ((MainActivity) getActivity()).toolbarBackGroundColor;
                setTabPagerBackgroundColor(colorPrimary);
            }
        }
    }

    /**
     * Reads the "data" string of a search response into a CardListDataSource and replaces the
     * filter and table models only when the response carries them; any parse failure leaves both
     * fields unchanged.
     */
    public void refreshVariables(String responseJson) {
        try {
            // This local object is separate from the jsonObject field, so the request body kept
            // for the next search is not touched.
            JSONObject jsonObject = new JSONObject(responseJson);
            if (jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                CardListDataSource cardListDataSource = new Gson().fromJson(data, CardListDataSource.class);
                if (cardListDataSource != null) {
                    if (cardListDataSource.searchAndFilter != null) {
                        searchFilterSortModel = cardListDataSource.searchAndFilter;
                    }
                    if (cardListDataSource.table != null) {
                        tableReportTabsModel = cardListDataSource.table;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pager adapter over fragments built ahead of time; pages and titles live in parallel lists at
     * the same index, so addFragment must be the only way entries are added.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Filled by addFragment before setAdapter, because the pager reads getCount when the
         * adapter is attached.
         */
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentList.clear();
            fragmentTitleList.clear();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built during setup rather than a new one, which lets
            // getDataForTab call into the same object the pager was given.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Choose this code carefully so as not to cause views to
            // be reloaded too frequently. we can be conservative here
            // and just return POSITION_NONE and the page will be
            // force-reloaded.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requires initSearchAndFilterVariables to have created the dialog; both methods are
     * synchronized on this fragment.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    /**
     * Called by the search runnable and its callbacks to show and hide the blocking dialog.
     */
    public synchronized void showScanProgress(final boolean show) {
        showScanProgressDialog(show);
    }

    /**
     * The menu is replaced only when the host is MainActivity; the menu and inflater are kept so
     * generatePageLevelMenu can clear and refill them. Reading cardsJson needs the fragment to
     * have arguments.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        this.menu = menu;
        super.onCreateOptionsMenu(this.menu, inflater);

        if (getActivity() instanceof MainActivity) {
            this.menu.clear();
            inflater.inflate(R.menu.menu_main, this.menu);
            this.menuInflater = inflater;
            generatePageLevelMenu(getArguments().getString("cardsJson"));

        }
    }

    /**
     * Clears and reinflates the main menu, hides the items this screen does not use, shows
     * refresh, adds the filter item when a filter model exists, then appends one plain item per
     * action found in cardsJson.
     */
    private void generatePageLevelMenu(String cardsJson) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);

        menu.findItem(R.id.action_progress).setVisible(false);
        menu.findItem(R.id.action_map_view).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_me).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(true);
        // The scan item is shown whenever the scan form constant is non-blank; otherwise
        // SHOW_QR_ON_MENU decides.
        menu.findItem(R.id.action_scan_qr).setVisible((Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM.trim().length() > 0 ? true : Constants.SHOW_QR_ON_MENU));
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(getContext(), menu.findItem(R.id.action_record), R.color.md_white_1000);
        }

        if (Constants.NOTIFICATION_ON_TOP_BAR) {
            ((MainActivity) getActivity()).setupNotificationOnTopBar(menu, businesstagid);
        }

        // The filter item and its badge are set up only when a filter model exists, so the badge
        // and shake fields stay null otherwise.
        if (searchFilterSortModel != null) {
            setupFilterWithBadgeOnTopBar(menu);
        }

        // Actions are read from cardsJson at data.actions; a null string, missing data or missing
        // actions adds no items.
        if (cardsJson != null) {
            ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(cardsJson, ApiResponseCardListSource.class);
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.actions != null) {
                // Each action gets its own listener holding action i, so tapping an item runs the
                // action it was built from.
                for (int i = 0; i < apiResponseCardListSource.data.actions.size(); i++) {
                    InputWidgetDataSource inputWidgetDataSource = apiResponseCardListSource.data.actions.get(i);
                    MenuItem menuItem = menu.add(inputWidgetDataSource.title);
                    menuItem.setOnMenuItemClickListener(new MenuItemActionsListener(getContext(), getActivity(), apiResponseCardListSource.data.actions.get(i)));
                }
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here; the custom action view forwards its click to this
        // method, since an item with an action view does not deliver clicks through it by itself.
        if (item.getItemId() == R.id.action_filter) {
            showFilterPopUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the filter and sort dialog on the current filter model; nothing happens on cancel, and
     * Apply updates the badge, stores a deep clone of the dialog's model, builds the request body
     * and schedules the search.
     */
    private void showFilterPopUp() {
        FilterSortDialog filterSortDialog = new FilterSortDialog(getActivity(), searchFilterSortModel);
        filterSortDialog.setCancelable(true);
        WindowManager.LayoutParams wm = filterSortDialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 75%; the dim flag below turns this on.
        wm.dimAmount = 0.75f;
        filterSortDialog.getWindow().setAttributes(wm);
        filterSortDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        filterSortDialog.getWindow().setGravity(Gravity.CENTER);
        filterSortDialog.setCallback(new FilterSortDialog.FilterSortDialogListener() {
            @Override
            public void onApplyFilterPressed(SearchFilterSortModel mSearchFilterSortModelFromPopup) {
                showAppliedFilterCountOnFilterBadge(mSearchFilterSortModelFromPopup.getAppliedFilterCount());
                // The clone keeps later edits in the dialog's model from changing the stored one.
                searchFilterSortModel = mSearchFilterSortModelFromPopup.deepClone();
                try {
                    // Missing jsondata or the literal text "null" gives an empty JSON body, so the
                    // runnable can still call toString on it.
                    if (searchFilterSortModel.getSearchModel().getJsondata() != null && !searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                        jsonObject = new JSONObject(searchFilterSortModel.getSearchModel().getJsondata());
                    } else {
                        jsonObject = new JSONObject();
                    }
                    // A JSON parse error is caught before this post, so a bad jsondata string
                    // sends no request.
                    timeoutHandler.postDelayed(typingTimeout, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        filterSortDialog.show();
    }

    /**
     * Shows the filter item, binds its badge and icon from the action view, and sets up a
     * repeating shake: each shake end schedules the next one 5 seconds later until
     * stopFilterShakeAnimation removes the callback.
     */
    public void setupFilterWithBadgeOnTopBar(Menu menu) {
        Utils.tintMenuIcon(getContext(), menu.findItem(R.id.action_filter), R.color.md_white_1000);
        final MenuItem menuItem = menu.findItem(R.id.action_filter);
        menuItem.setVisible(true);
        // The action view's layout supplies txt_filter_badge and img_filter_menu; these views
        // receive the badge text and the shake.
        View actionView = menuItem.getActionView();
        txtFilterBadge = (TextView) actionView.findViewById(R.id.txt_filter_badge);
        imgFilterMenu = (ImageView) actionView.findViewById(R.id.img_filter_menu);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        // A new handler and runnable on each call; any callbacks posted on the previous handler
        // are not removed here.
        filterHandler = new Handler();
        filterRunnable = new Runnable() {
            @Override
            public void run() {
                startFilterShakeAnimation();
            }
        };
        filterShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);

        // removeCallbacks before postDelayed keeps at most one pending shake on this handler.
        filterShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterHandler.removeCallbacks(filterRunnable);
                filterHandler.postDelayed(filterRunnable, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Updates the badge from the applied-filter count: zero hides the badge and stops the shake
     * loop, any other count shows the number and starts it. Nothing happens while the badge is
     * unbound.
     */
    private void showAppliedFilterCountOnFilterBadge(int filterCount) {
        if (txtFilterBadge != null) {
            if (filterCount == 0) {
                txtFilterBadge.setVisibility(View.GONE);
                stopFilterShakeAnimation();
            } else {
                // Counts above 99 are capped for the badge width: 150 shows 99+, while 7 shows 7.
                if (filterCount > 99) {
                    txtFilterBadge.setText("99+");
                } else {
                    txtFilterBadge.setText(String.valueOf(filterCount));
                }
                txtFilterBadge.setVisibility(View.VISIBLE);
                txtFilterBadge.requestLayout();
                startFilterShakeAnimation();
            }
        }
    }

    /**
     * Reached only through paths that follow setupFilterWithBadgeOnTopBar, which sets
     * imgFilterMenu and filterShake.
     */
    private void startFilterShakeAnimation() {
        imgFilterMenu.startAnimation(filterShake);
    }

    /**
     * Removing the pending runnable first keeps a scheduled shake from restarting after the
     * animation is cleared.
     */
    private void stopFilterShakeAnimation() {
        filterHandler.removeCallbacks(filterRunnable);
        imgFilterMenu.clearAnimation();
    }

    public boolean isOnRefreshRemoveTillTopAndThenRefresh() {
        return onRefreshRemoveTillTopAndThenRefresh;
    }

    public void setOnRefreshRemoveTillTopAndThenRefresh(boolean onRefreshRemoveTillTopAndThenRefresh) {
        this.onRefreshRemoveTillTopAndThenRefresh = onRefreshRemoveTillTopAndThenRefresh;
    }

    /**
     * Builds the four date-range labels (all, one day, seven days, one month); the last three
     * target the dashboard chart table URL with GET, while all has no URL because it rebuilds from
     * stored models.
     */
    private void setHorizontalDateFilter() {

        if (hScrollFilter == null) {
            return;
        }
        if (showOnlyWidgets) {
            hScrollFilter.setVisibility(View.GONE);
            return;
        }
        // The business id placeholder is filled here once and shared by the three dated options.
        String widgetURL = TwigmeAPI.DASHBOARD_CHART_TABLE_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
        ArrayList<HorizontalTopFilterModel> horizontalTopFilterModels = new ArrayList<>();
        HorizontalTopFilterModel horizontalTopFilterModel1 = new HorizontalTopFilterModel();

        horizontalTopFilterModel1.setLabel(getContext().getString(R.string.all));
        horizontalTopFilterModel1.setValue("all");
        horizontalTopFilterModels.add(horizontalTopFilterModel1);

        HorizontalTopFilterModel horizontalTopFilterModel2 = new HorizontalTopFilterModel();
        horizontalTopFilterModel2.setLabel(getContext().getString(R.string.one_day));
        horizontalTopFilterModel2.setValue("one_day");
        horizontalTopFilterModel2.setUrl(widgetURL);
        horizontalTopFilterModel2.setMethod("GET");
        horizontalTopFilterModels.add(horizontalTopFilterModel2);

        HorizontalTopFilterModel horizontalTopFilterModel3 = new HorizontalTopFilterModel();
        horizontalTopFilterModel3.setLabel(getContext().getString(R.string.seven_day));
        horizontalTopFilterModel3.setValue("seven_day");
        horizontalTopFilterModel3.setUrl(widgetURL);
        horizontalTopFilterModel3.setMethod("GET");
        horizontalTopFilterModels.add(horizontalTopFilterModel3);

        HorizontalTopFilterModel horizontalTopFilterModel4 = new HorizontalTopFilterModel();
        horizontalTopFilterModel4.setLabel(getContext().getString(R.string.one_month));
        horizontalTopFilterModel4.setValue("one_month");
        horizontalTopFilterModel4.setUrl(widgetURL);
        horizontalTopFilterModel4.setMethod("GET");
        horizontalTopFilterModels.add(horizontalTopFilterModel4);


        setupHorizontalFilter(horizontalTopFilterModels);
    }

    /**
     * Clears and refills the strip; the first label is created as selected because the layout has
     * no children yet, and later labels are unselected.
     */
    private void setupHorizontalFilter(ArrayList<HorizontalTopFilterModel> horizontalTopFilterModels) {
        hScrollFilter.setVisibility(View.VISIBLE);
        hScrollFilterLayout.removeAllViews();
        if (horizontalTopFilterModels.size() > 0) {
            if (allFilterTextViews == null) {
                allFilterTextViews = new ArrayList<>();
            } else {
                allFilterTextViews.clear();
            }

            for (int i = 0; i < horizontalTopFilterModels.size(); i++) {
                // hScrollFilterLayout.getChildCount() is read before addView, so it is zero only
                // for the first label.
                hScrollFilterLayout.addView(createLabel(horizontalTopFilterModels.get(i), hScrollFilterLayout.getChildCount() == 0));
            }
        }
    }

    /**
     * Creates one filter label and records it in allFilterTextViews. Selected labels use a white
     * fill with black text and border; unselected ones use the primary color with white text and
     * border.
     */
    private TextView createLabel(HorizontalTopFilterModel horizontalTopFilterModel, boolean selectedFilter) {
        LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLabel.gravity = Gravity.CENTER;
        // Margins and padding are unit counts times the density factor: 2 units around, and 4
        // horizontal by 2 vertical units of padding.
        layoutParamsLabel.setMargins((int) (Utils.getPixelDensity(getContext()) * 2), (int) (Utils.getPixelDensity(getContext()) * 2), (int) (Utils.getPixelDensity(getContext()) * 2), (int) (Utils.getPixelDensity(getContext()) * 2));
        CustomTextView txtView = new CustomTextView(getContext());
        txtView.setLayoutParams(layoutParamsLabel);
        txtView.setPadding((int) (Utils.getPixelDensity(getContext()) * 4), (int) (Utils.getPixelDensity(getContext()) * 2), (int) (Utils.getPixelDensity(getContext()) * 4), (int) (Utils.getPixelDensity(getContext()) * 2));
        txtView.setMinWidth((int) (50 * Utils.getPixelDensity(getContext())));
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtView.setText(Utils.getValueFromHtml(horizontalTopFilterModel.getLabel()).toString());
        txtView.setHorizontalTopFilterModel(horizontalTopFilterModel);

        // The selected state set here is what getCurrentlySelectTabFilter later scans for.
        if (selectedFilter) {
            txtView.setSelected(true);
            txtView.setBackground(makeDrawable(false));
            txtView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            txtView.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            txtView.setBackground(makeDrawable(true));
            txtView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
            txtView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Tapping a selected label does nothing; otherwise every sibling in the strip is restyled
        // as unselected, the tapped one as selected, and the cards and tables are refiltered.
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextView txtViewClicked = (CustomTextView) v;
                if (txtViewClicked.isSelected()) {
                    return;
                }
                // The cast holds because every child of the strip is a label made by this method.
                LinearLayout flexLay = (LinearLayout) txtViewClicked.getParent();
                for (int i = 0; i < flexLay.getChildCount(); i++) {
                    if (v != flexLay.getChildAt(i)) {
                        CustomTextView customTextView = (CustomTextView) flexLay.getChildAt(i);
                        customTextView.setBackground(makeDrawable(true));
                        customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                        customTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        customTextView.setSelected(false);
                    }
                }
                txtViewClicked.setSelected(true);
                txtViewClicked.setBackground(makeDrawable(false));
                txtViewClicked.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                txtViewClicked.setTypeface(Typeface.DEFAULT_BOLD);

                filterListFromHorizontalFilter();
            }
        });
        // Every label lands in the list, so getCurrentlySelectTabFilter sees the same set as the
        // strip.
        allFilterTextViews.add(txtView);

        return txtView;
    }

    /**
     * Builds a rounded background whose two gradient stops share one color, giving a solid fill;
     * true gives the unselected look and false the selected one.
     */
    private GradientDrawable makeDrawable(boolean isUnSelected) {
        GradientDrawable gd;
        if (isUnSelected) {
            // Colors for an unselected filter label
            int[] colorsSelected = {Utils.getAttributeColor(getContext(), R.attr.appColorPrimary), Utils.getAttributeColor(getContext(), R.attr.appColorPrimary)};
            gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colorsSelected);
            // Corners are 4 units and the border 0.7 units cast down to an int; with a factor of 3
            // the border is (int)2.1, so 2 pixels.
            gd.setCornerRadius(4 * Utils.getPixelDensity(getContext()));
            gd.setStroke((int) (0.7 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.md_white_1000));
        } else {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.md_white_1000), ContextCompat.getColor(getContext(), R.color.md_white_1000)};
            gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gd.setCornerRadius(4 * Utils.getPixelDensity(getContext()));
            gd.setStroke((int) (0.7 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.black));
        }
        return gd;
    }

    /**
     * Applies the selected date label: All rebuilds both pagers from the stored models with no
     * request, and any other value fetches date-limited cards, then rebuilds the table pager with
     * date-limited URLs.
     */
    public void filterListFromHorizontalFilter() {
        CustomTextView currentlySelectedFilterTxtView = getCurrentlySelectTabFilter();
        if (currentlySelectedFilterTxtView != null && currentlySelectedFilterTxtView.isSelected()) {
            // A label with a null value would throw here; the four built labels all carry values.
            if (currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getValue().equals("all")) {
                setupPagerAndTabsForCards(cardModels);
                setupPagerAndTabsForTables(tableReportTabsModel);
            } else {
                // The label's URL gets the page parameter with the date range before the fetch.
                String widgetsUrl = currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getUrl();
                widgetsUrl = getDateFilterUrl(widgetsUrl, currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getValue());
                TwigmeAPI.fetch(getContext(), 1L, widgetsUrl, currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getMethod(), currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getJsonData(), false, null, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        ApiResponseSource apiResponse = new Gson().fromJson(result.getResponseText(), ApiResponseSource.class);
                        ArrayList<CardModel> cardModels1 = null;
                        // A response without data elements leaves the list null, which the card
                        // pager treats as no results and may show the not-found panel.
                        if (apiResponse != null && apiResponse.data != null && apiResponse.data.elements != null) {
                            cardModels1 = new ArrayList<CardModel>(apiResponse.data.elements);
                        }
                        // Cards are rebuilt from the fetched list, and the stored cardModels stay
                        // unchanged for a later All.
                        setupPagerAndTabsForCards(cardModels1);
                        setupFilterTableView();
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        Utils.showToast(getContext(), "" + result.getFailureMessage());
                    }
                });
            }
        }

    }

    /**
     * Rebuilds the table pager from a deep clone whose tab URLs carry the selected date range; the
     * clone keeps the stored URLs clean, so picking seven days and then one month does not stack
     * two page parameters on one URL.
     */
    private void setupFilterTableView() {
        CustomTextView currentlySelectedFilterTxtView = getCurrentlySelectTabFilter();
        if (currentlySelectedFilterTxtView != null) {
            // The stored table model must be non-null here, since the clone is taken from it.
            TableReportTabsModel tableReportTabsModelClone = tableReportTabsModel.deepClone();
            for (TableReportTabsModel.TableReportTab tableReportTab : tableReportTabsModelClone.getTableReportTabs()) {
                if (tableReportTab != null) {
                    tableReportTab.setUrl(getDateFilterUrl(tableReportTab.getUrl(), currentlySelectedFilterTxtView.getHorizontalTopFilterModel().getValue()));
                }
            }
            setupPagerAndTabsForTables(tableReportTabsModelClone);
        }

    }

    /**
     * Returns the first selected label, or null when the strip was never built or nothing is
     * selected.
     */
    private CustomTextView getCurrentlySelectTabFilter() {
        if (allFilterTextViews != null) {
            for (CustomTextView textView : allFilterTextViews) {
                if (textView.isSelected()) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Adds a page parameter holding URL-encoded JSON with startdate and enddate. one_day,
     * seven_day and one_month set both dates; any other value sets only enddate. A URL with no
     * query gets a question mark, one with a query gets an ampersand.
     */
    private String getDateFilterUrl(String widgetURL, String value) {
        try {
            JSONObject paramsJsonObject = new JSONObject();
            // A null value throws here, the exception is logged, and the URL comes back unchanged,
            // because widgetURL is reassigned only by the last statement in the try.
            if (value.equals("one_day")) {
                paramsJsonObject.put("startdate", Utils.getDateTimeAsString(false, "yyyy-MM-dd"));
            } else if (value.equals("seven_day")) {
                paramsJsonObject.put("startdate", Utils.getCalculatedDate("yyyy-MM-dd", -6));
            } else if (value.equals("one_month")) {
                paramsJsonObject.put("startdate", Utils.getCalculatedDate("yyyy-MM-dd", -29));
            }
            // Both dates use the yyyy-MM-dd pattern; the end date is the current date string.
            paramsJsonObject.put("enddate", Utils.getDateTimeAsString(false, "yyyy-MM-dd"));
            Uri uri = Uri.parse(widgetURL);
            // The whole JSON object travels as the single page parameter, encoded by
            // Utils.URLEncodeString.
            widgetURL = widgetURL + (uri.getQueryParameterNames().size() > 0 ? "&" : "?") + "page=" + Utils.URLEncodeString(paramsJsonObject.toString());
        } catch (Exception e) {
            Log.e("TwigMe", "Error in making dashboard top bar date filter url");
            e.printStackTrace();
        }
        return widgetURL;
    }

    /**
     * Only records the card tab position, so the next card pager rebuild reopens it.
     */
    private TabLayout.OnTabSelectedListener onCardsTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentlySelectedCardsTab = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Records the table tab position and loads data for the newly selected page; it is detached
     * during rebuilds, so only user or programmatic selections afterwards reach getDataForTab.
     */
    private TabLayout.OnTabSelectedListener onTableTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentlySelectedTableTab = tab.getPosition();
            getDataForTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Asks the selected table page to load or show its data. A gantt page whose tableFixHeaders is
     * still null gets loadDataInitially set; one that has it and reports no loaded data is told to
     * fetch; otherwise nothing is done.
     */
    private void getDataForTab(int position) {

        // Positions from the tab strip match adapter positions because the tabs were built from
        // this adapter by setupWithViewPager.
        Fragment fragment = (Fragment) pagerAdapterTable.getItem(position);
        if (fragment instanceof TableReportTabsWithChartsFragment) {
            ((TableReportTabsWithChartsFragment) fragment).checkAndShowTableData();
        } else if (fragment instanceof GanntViewFragment) {
            // A null tableFixHeaders means the gantt page has not built that view yet, so only the
            // flag is set rather than fetching.
            if (((GanntViewFragment) fragment).tableFixHeaders == null) {
                ((GanntViewFragment) fragment).loadDataInitially = true;
            } else if (!((GanntViewFragment) fragment).isDataLoadedInsideGantt()) {
                ((GanntViewFragment) fragment).fetchAndLoadDataFromAPI();
            }
        }
    }

    /**
     * Forwards the swipe-to-refresh setting to MainActivity; under any other host nothing happens.
     */
    private void enableSwipeToRefresh(boolean isEnable) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableSwipeToRefresh(isEnable);
        }

    }
}
