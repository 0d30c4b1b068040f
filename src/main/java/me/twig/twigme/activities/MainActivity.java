/*
 * Keeps a history of UrlMethodJsonDataModel entries whose first entry stays the dashboard, and
 * sends each page load through executeAPI. executeAPI adds to the history, fetches through
 * TwigmeAPI, follows redirects and hands the reply to showPage. showPage parses it with Gson and
 * swaps the content fragment by pageType, or updates the CardsListFragment in place for samePage
 * and retainState. Back and the side menu's Home trim the history and reload the entry left on top
 * without storing it again; leftByBack lets a failed reload restore what they removed. currentUrl,
 * currentMethod and currentJsonData track the page shown, for pull-to-refresh and for reloading
 * after a form returns.
 */
package me.twig.twigme.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.twig.fam.FloatingActionsMenu;
import me.twig.twigme.R;
import me.twig.twigme.adapters.CustomizeCardAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.GanntViewFragment;
import me.twig.twigme.fragments.TableReportPagerFragment;
import me.twig.twigme.fragments.HomeScreenPagerFragment;
import me.twig.twigme.fragments.NoResultsFoundFragment;
import me.twig.twigme.fragments.SearchFragment;
import me.twig.twigme.gcm.RegistrationIntentService;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.BecomeStoreManagerHelper;
import me.twig.twigme.helpers.CardItemTouchHelperCallback;
import me.twig.twigme.helpers.GetMyPointsDetailsHelper;
import me.twig.twigme.helpers.GetUserDetailsHelper;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.helpers.ReferFriendHelper;
import me.twig.twigme.helpers.SimpleDividerItemDecoration;
import me.twig.twigme.listeners.ActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.GetUserDetailsFromUserModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.UrlMethodJsonDataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * The app's screen after sign-in: a toolbar with the page's menu, a side menu and the server's
 * card pages, shown one at a time in its content area. Each page opened over another is kept in
 * the history, so back returns to the one before, down to the dashboard. It is opened with the
 * login reply ("dashboard_response_in_login"), whose cards are the dashboard, or from a
 * notification with the page to show ("url", "method", "jsondata"). Its top bar, or its side menu
 * as the settings say, counts the unread notifications, again as each push comes, and opens the
 * notifications screen.
 */
public class MainActivity extends BaseActivity {

    /**
     * The URL of the page shown; the offline copies of a page's cards are kept under it.
     */
    private static String currentUrl;
    /**
     * Set once in onCreate from the theme's appColorPrimary, after BaseActivity has applied the
     * stored theme, and painted on the toolbar.
     */
    public int toolbarBackGroundColor;

    /**
     * Index 0 is the dashboard, added in onCreate and never removed. The last entry is the page
     * shown, except while shownOutOfHistory is set.
     */
    private final ArrayList<UrlMethodJsonDataModel> history = new ArrayList<>();
    /**
     * Fixed at build time: the business dashboard for business workflow builds, the app's own
     * dashboard otherwise.
     */
    private final String dashboardUrl = Constants.IS_WORKFLOW_TYPE_BUSINESS ? Constants.DASHBOARD_URL : Constants.TWIGME_DASHBOARD_URL;
    private String currentMethod;
    private String currentJsonData;
    /**
     * True when the page shown was loaded without a history entry and its URL differs from the
     * last entry. Back then reloads that last entry instead of removing it.
     */
    private boolean shownOutOfHistory;
    // The entries that Back or Home took off the history; put back if their request fails.
    private List<UrlMethodJsonDataModel> leftByBack;

    private DrawerLayout drawerLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private FloatingActionsMenu floatingActionsMenu;
    private ToolbarHeaderView toolbarHeaderView;
    private View layCustomizeCards;
    private RecyclerView customizeCardsRecyclerView;
    private CustomizeCardAdapter customizeCardAdapter;
    private Snackbar snackbar;
    /**
     * Whether the snackbar shown is the offline message. dismissSnackBar dismisses only a snackbar
     * of the kind asked for.
     */
    private boolean noInternetSnackBar;
    /**
     * The options menu handed in by setSearchViewMenu or setupNotificationOnTopBar; it is null
     * until one of them runs.
     */
    private Menu menu;

    /**
     * Registered only between onResume and onPause. Each push rereads the unread count from the
     * database.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationCount(intent.getStringExtra("business_id"));
        }
    };

    /**
     * What SplashActivity learns from the login it sends after opening this screen from the kept
     * reply: a new version (its upgrade dialog; a forced one leaves no way past it), and the
     * dashboard, loaded again if it is the page shown.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dashboard is reloaded only if no page was opened over it, and with
            // doNotStoreInHistory, so the history keeps its single dashboard entry.
            if (Constants.BROADCAST_DASHBOARD_THROUGH_LOGIN_AVAILABLE.equals(intent.getAction())) {
                if (isDashBoardOfApp()) {
                    executeAPI(dashboardUrl, Constants.METHOD_GET, null, null, false, false, false, true, null);
                }
                return;
            }
            boolean force = intent.getBooleanExtra("force_upgrade", false);
            // When the upgrade is forced, both buttons share this listener, so either one closes
            // the screen; only the positive one opens the store first. Otherwise "remind later"
            // only dismisses the dialog.
            DialogInterface.OnClickListener leave = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (id == DialogInterface.BUTTON_POSITIVE) {
                        SplashActivity.openPlayStoreIntent(MainActivity.this);
                    }
                    finish();
                }
            };
            // setCancelable(false) stops Back or an outside tap from dismissing the dialog, so
            // only its buttons close it.
            new AlertDialog.Builder(MainActivity.this).setMessage(force ? R.string.force_upgrade_message : R.string.upgrade_message)
                    .setPositiveButton(R.string.upgrade_button, leave)
                    .setNegativeButton(force ? R.string.button_cancel : R.string.remind_later, force ? leave : null)
                    .setCancelable(false).show();
        }
    };

    /**
     * Static, so it can be read without a reference to the activity. It holds the last page that
     * any instance set in executeAPI or onCreate.
     */
    public static String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarBackGroundColor = Utils.getAttributeColor(this, R.attr.appColorPrimary);
        toolbar.setBackgroundColor(toolbarBackGroundColor);
        drawerLayout = findViewById(R.id.drawer_layout);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appBarLayout = findViewById(R.id.appbar);
        progressBar = findViewById(R.id.progress_spinner);
        floatingActionsMenu = findViewById(R.id.floating_actions_menu);
        toolbarHeaderView = new ToolbarHeaderView(findViewById(R.id.toolbar_header_view));
        layCustomizeCards = findViewById(R.id.layCustomizeCards);
        customizeCardsRecyclerView = findViewById(R.id.customize_cards_recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the current page's request with doNotStoreInHistory, so
                // it never adds a history entry.
                executeAPI(currentUrl, currentMethod, currentJsonData, null, false, false, false, true, null);
            }
        });
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        setupSideMenu((NavigationView) findViewById(R.id.nav_view));
        findViewById(R.id.btnSaveCustomizedCards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustomizedCards();
            }
        });

        // The dashboard goes in as the first history entry before any page loads. isDashBoardOfApp
        // and onBackPressed rely on it as the bottom.
        history.add(new UrlMethodJsonDataModel(dashboardUrl, Constants.METHOD_GET, null));
        currentUrl = dashboardUrl;
        currentMethod = Constants.METHOD_GET;
        String dashboard = getIntent().getStringExtra("dashboard_response_in_login");
        if (getIntent().getStringExtra("url") != null) {
            // A notification's page takes precedence over the login reply. It loads as a new page
            // stored over the dashboard entry, so Back from it reaches the dashboard.
            refresh(getIntent().getStringExtra("url"), getIntent().getStringExtra("method"), getIntent().getStringExtra("jsondata"), false, false);
        } else if (dashboard != null) {
            // Kept as the dashboard's offline copy, as a fetched reply is, for Back and Home offline.
            TwigmeAPI.writeCache(this, dashboardUrl, Constants.METHOD_GET, null, dashboard);
            // Shown without a request. currentUrl is already dashboardUrl, so showPage's dashboard
            // title fallback applies when the reply has no title.
            showPage(dashboard, false, false, false, null);
        } else {
            // Neither a URL nor a login reply came: the dashboard is fetched without another
            // history entry, since its entry is already in place.
            executeAPI(dashboardUrl, Constants.METHOD_GET, null, null, false, false, false, true, null);
        }
        IntentFilter login = new IntentFilter(Constants.BROADCAST_NEW_VERSION_AVAILABLE);
        login.addAction(Constants.BROADCAST_DASHBOARD_THROUGH_LOGIN_AVAILABLE);
        // Registered here and removed in onDestroy, unlike pushReceiver, so upgrade and dashboard
        // broadcasts are handled even while the screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, login);
        // A push token that did not reach the server before sign-in is sent now.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (Utils.checkUserIsLoggedIn(this) && !preferences.getBoolean(Constants.SENT_TOKEN_TO_SERVER, false)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        if (!preferences.getBoolean(Constants.FIRST_TIME_HELP_SHOWN, false)) {
            // The flag is written before HelpActivity starts, so the help opens only once even if
            // the user leaves it at once.
            preferences.edit().putBoolean(Constants.FIRST_TIME_HELP_SHOWN, true).apply();
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(Constants.PUSH_NOTIFICATION));
        // The count is read again on each resume, since pushes that came while paused were not
        // received.
        showNotificationCount(null);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            openNotifications();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openNotifications() {
        // The chosen notification comes back in onActivityResult under REQUEST_NOTIFICATIONS.
        startActivityForResult(new Intent(this, NotificationsActivity.class), Constants.REQUEST_NOTIFICATIONS);
    }

    /**
     * The side menu: the Constants SIDEBAR_* items whose destination the app holds. Tapping the
     * user's name at its top opens the user's details.
     */
    private void setupSideMenu(NavigationView navigationView) {
        Menu sideMenu = navigationView.getMenu();
        sideMenu.add(0, Constants.SIDEBAR_HOME, 0, R.string.home);
        sideMenu.add(0, Constants.SIDEBAR_NOTIFICATIONS, 0, R.string.notifications);
        sideMenu.add(0, Constants.SIDEBAR_SCAN_QR, 0, R.string.scanQrCode);
        sideMenu.add(0, Constants.SIDEBAR_REFER_FRIEND, 0, R.string.referFriend);
        sideMenu.add(0, Constants.SIDEBAR_STORE_MANAGER, 0, R.string.becomeStoreManager);
        sideMenu.add(0, Constants.SIDEBAR_MY_POINTS, 0, R.string.myPoints);
        sideMenu.add(0, Constants.SIDEBAR_HELP, 0, R.string.menu_help);
        sideMenu.add(0, Constants.SIDEBAR_ABOUT, 0, R.string.about);
        sideMenu.add(0, Constants.SIDEBAR_LOGOUT, 0, R.string.logout);
        TextView userName = navigationView.getHeaderView(0).findViewById(R.id.txtDrawerUserName);
        userName.setText(StoredData.get(this, StoredData.UNAME));
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openUserDetailsScreen();
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                onSideMenuItemSelected(item.getItemId());
                return true;
            }
        });
    }

    private void onSideMenuItemSelected(int id) {
        switch (id) {
            case Constants.SIDEBAR_HOME:
                // Home copies every entry above the dashboard before trimming. If the dashboard
                // request fails, executeAPI's failure path puts them back, so the history still
                // matches the page on screen.
                leftByBack = new ArrayList<>(history.subList(1, history.size()));
                while (history.size() > 1) {
                    history.remove(history.size() - 1);
                }
                // Loaded with doNotStoreInHistory, since the dashboard entry is already the only
                // one left.
                executeAPI(dashboardUrl, Constants.METHOD_GET, null, null, false, false, false, true, null);
                break;
            case Constants.SIDEBAR_NOTIFICATIONS:
                openNotifications();
                break;
            case Constants.SIDEBAR_SCAN_QR:
                // A scan action is built here instead of coming from a server card, with
                // BASECARD_URL and POST as its target, and handed to ActionsListener.
                InputWidgetDataSource scan = new InputWidgetDataSource();
                scan.setActionType(Constants.ACTION_TYPE_SCAN);
                scan.setActionUrl(Constants.BASECARD_URL);
                scan.setMethod(Constants.METHOD_POST);
                new ActionsListener(this, this, scan, false, -1, false, null).performAction(null);
                break;
            case Constants.SIDEBAR_REFER_FRIEND:
                new ReferFriendHelper(this).start();
                break;
            case Constants.SIDEBAR_STORE_MANAGER:
                new BecomeStoreManagerHelper(this).start();
                break;
            case Constants.SIDEBAR_MY_POINTS:
                new GetMyPointsDetailsHelper(this).start();
                break;
            case Constants.SIDEBAR_HELP:
                // Opens the help page as a new page with its own history entry, so Back returns to
                // the page it was opened over.
                refresh(Constants.TWIGME_HELP_URL, Constants.METHOD_GET, false, false);
                break;
            case Constants.SIDEBAR_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case Constants.SIDEBAR_LOGOUT:
                // Sign-in opens whether the logout request succeeds or fails.
                TwigmeAPI.logout(this, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        openSignIn();
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        openSignIn();
                    }
                });
                break;
        }
    }

    private void openSignIn() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so Back from
        // sign-in cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a page over the current one; with samePage or retainState the current page is
     * reloaded or extended instead, and the history is left as it is.
     */
    public void refresh(String url, String method, String jsonData, boolean samePage, boolean retainState) {
        // doNotStoreInHistory is false here, so a new page is always stored; samePage or
        // retainState alone keep it out.
        executeAPI(url, method, jsonData, null, samePage, retainState, false, false, null);
    }

    public void refresh(String url, String method, boolean samePage, boolean retainState) {
        refresh(url, method, null, samePage, retainState);
    }

    /**
     * Requests a page and shows it. A new page (not samePage or retainState) goes into the
     * history unless doNotStoreInHistory; a reply that redirects is followed, and the redirect
     * replaces the entry. title, when given, replaces the page's title; isSearch shows the reply
     * as a search result of the current page.
     */
    public void executeAPI(final String url, final String method, final String jsonData, final String title, final boolean samePage,
                           final boolean retainState, final boolean isSearch, boolean doNotStoreInHistory, final APIContext apiContext) {
        // A stored entry is added before the request. A redirect can then replace it, and a
        // failure can remove it.
        final boolean storedInHistory = !doNotStoreInHistory && !samePage && !retainState;
        if (storedInHistory) {
            history.add(new UrlMethodJsonDataModel(url, method, jsonData));
        }
        // leftByBack is taken and cleared at once, so it belongs to this request only; a later
        // call from elsewhere cannot put those entries back.
        final List<UrlMethodJsonDataModel> backedFrom = leftByBack;
        leftByBack = null;
        showScanProgress(true);
        // Offline, a project card's page answers from the copy that My Projects kept under its
        // user-context URL (CardsListFragment.addTaskScreenUrl); currentUrl stays the card's URL.
        String requestUrl = apiContext != null && apiContext.getWid() > 0 && !Utils.isInternetAvailable(this)
                ? Utils.appendWorkFlowTypeToUrl(this, url + (Uri.parse(url).getQueryParameterNames().size() > 0 ? "&" : "?")
                + Utils.makeUserContextUrlParameter(getCurrentSelectedContextData()), StoredData.get(this, StoredData.WORKFLOW_TYPE_ID)) : url;
        // When the offline rewrite applies, the user-context parameter is joined with "&" if the
        // URL already has a query (for example ".../project?id=7") and with "?" otherwise. A null
        // method falls back to DEFAULT_FETCH_METHOD.
        TwigmeAPI.fetch(this, requestUrl, method == null ? Constants.DEFAULT_FETCH_METHOD : method, jsonData, true, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject reply = new JSONObject(result.getResponseText());
                    // A redirect reply is not shown. Its target is packed into the JSON that
                    // fetchRedirectData reads and marked do_not_store_in_history, so the follow-up
                    // request adds no second entry.
                    if (reply.optBoolean("is_redirect", false)) {
                        JSONObject redirect = new JSONObject();
                        redirect.put("url", reply.getString("redirect_url"));
                        redirect.put("method", reply.optString("redirect_method", Constants.METHOD_GET));
                        redirect.put("jsondata", reply.has("redirect_json_data") ? reply.getString("redirect_json_data") : null);
                        redirect.put("do_not_store_in_history", true);
                        // The entry added for this request is overwritten with the target, so Back
                        // later reloads the target rather than the redirecting URL.
                        if (storedInHistory) {
                            history.set(history.size() - 1, new UrlMethodJsonDataModel(redirect.getString("url"), redirect.getString("method"), redirect.optString("jsondata", null)));
                        }
                        // Handed on to the redirect's request, so what Back or Home removed is
                        // still put back if that request fails.
                        leftByBack = backedFrom;
                        fetchRedirectData(samePage, retainState, redirect.toString(), apiContext);
                        return;
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON object, or a redirect without redirect_url, is
                    // logged and then shown as an ordinary page below.
                    Log.e("TwigMe", e.toString());
                }
                if (!samePage && !retainState) {
                    // Only new pages update the flag. A page loaded without its own entry whose
                    // URL differs from the last entry leaves that entry as the one Back returns
                    // to; for example, a redirect followed while going back.
                    shownOutOfHistory = doNotStoreInHistory && !url.equals(history.get(history.size() - 1).getUrl());
                }
                // A search result shown over the current page leaves these unchanged, so refresh
                // and form returns reload the page the search was made on.
                if (!samePage && !retainState && !isSearch) {
                    currentUrl = url;
                    currentMethod = method;
                    currentJsonData = jsonData;
                }
                // Any success dismisses only the offline snackbar. A reply received while offline
                // shows it, and it stays until dismissed.
                if (Utils.isInternetAvailable(MainActivity.this)) {
                    dismissSnackBar(true);
                } else {
                    createSnackBar(getString(R.string.snack_bar_offline_message_for_offline_mode), true, 0);
                }
                showPage(result.getResponseText(), samePage, retainState, isSearch, apiContext);
                // Runs after showPage, so a caller's title overrides the title that the page's
                // reply set.
                if (title != null) {
                    setTitle(title);
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                swipeRefreshLayout.setRefreshing(false);
                // Undoes what this request did to the history: its own entry is dropped, or the
                // entries that Back or Home removed are restored. The history then still ends with
                // the page on screen.
                if (storedInHistory) {
                    history.remove(history.size() - 1);
                } else if (backedFrom != null) {
                    history.addAll(backedFrom);
                }
                Utils.showToast(MainActivity.this, result.getFailureMessage());
            }
        });
    }

    /**
     * Follows a redirect given as {"url", "method", "jsondata", "do_not_store_in_history"}.
     */
    public void fetchRedirectData(boolean samePage, boolean retainState, String redirectData, APIContext apiContext) {
        try {
            JSONObject redirect = new JSONObject(redirectData);
            // isNull is true whether the key is absent or holds JSON null, so both give a request
            // without a body.
            String jsonData = redirect.isNull("jsondata") ? null : redirect.getString("jsondata");
            // A missing method means GET, and a missing flag means the target is stored in the
            // history.
            executeAPI(redirect.getString("url"), redirect.optString("method", Constants.METHOD_GET), jsonData, null, samePage, retainState,
                    false, redirect.optBoolean("do_not_store_in_history", false), apiContext);
        } catch (Exception e) {
            Log.e("TwigMe", e.toString());
            Utils.showToast(this, getString(R.string.invalidResponse));
        }
    }

    /**
     * Runs a search, filter or sort request of the page shown; with samePage its result replaces
     * the page's cards, otherwise it opens as a page of its own.
     */
    public void fetchSearchFilterSortData(String url, String method, String jsonData, boolean samePage, boolean isSearch, String title) {
        // doNotStoreInHistory takes samePage's value. A result on the current page adds no entry,
        // while one opened as its own page gets an entry, so Back returns from it.
        executeAPI(url, method, jsonData, title, samePage, false, isSearch, samePage, null);
    }

    /**
     * Shows a page reply in the content area, by its pageType: a page with tabs, the customise
     * screen, a Gantt chart, a card list under a search box, or a card list (its empty state when
     * it has no cards).
     */
    private void showPage(String pageJson, boolean samePage, boolean retainState, boolean isSearch, APIContext apiContext) {
        ApiResponseCardListSource page;
        try {
            // A reply Gson cannot parse leaves the page shown as it was.
            page = new Gson().fromJson(pageJson, ApiResponseCardListSource.class);
        } catch (Exception e) {
            Log.e("TwigMe", e.toString());
            Utils.showToast(this, getString(R.string.invalidResponse));
            return;
        }
        // Undoes the customise screen, if it was shown, before any other page type is shown.
        layCustomizeCards.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (page.title != null) {
            setTitle(page.title);
        } else if (dashboardUrl.equals(currentUrl)) {
            setTitle(Constants.TWIGME_DASHBOARD_TITLE);
        }
        // Floating buttons are rebuilt from each reply; a reply without data hides them.
        setupFloatingButtons(page.data != null ? page.data.floating_buttons : null);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment fragment;
        Bundle args = new Bundle();
        // The raw reply goes as cardsJson to the fragments that take it through their arguments.
        args.putString("cardsJson", pageJson);
        switch (page.pageType) {
            case Constants.PAGE_TYPE_PAGER:
                fragment = new HomeScreenPagerFragment();
                fragment.setArguments(args);
                break;
            case Constants.PAGE_TYPE_CUSTOMIZE_CARDS:
                // The customise screen is not a fragment. Returning here skips the transaction and
                // leaves the previous fragment under the hidden refresh layout.
                showCustomizeCards(page);
                return;
            case Constants.PAGE_TYPE_TABLES:
                // The elements are copied into a new list; missing elements are passed as null.
                fragment = TableReportPagerFragment.createInstance(page.data.elements != null ? new ArrayList<>(page.data.elements) : null, page.data.table,
                        page.data.searchAndFilter, page.data.dashboardWidgets, getCurrentSelectedContextData(), 0, false);
                fragment.setArguments(args);
                break;
            case Constants.PAGE_TYPE_GANTT_VIEW:
                fragment = GanntViewFragment.createInstance(pageJson, samePage, retainState, null, null, null);
                break;
            default:
                // An in-place update happens only when a CardsListFragment is shown, and it comes
                // before the empty check, so a reload with no cards still goes to initializeCards.
                // Otherwise samePage still gets a new fragment.
                if ((samePage || retainState) && current instanceof CardsListFragment) {
                    ((CardsListFragment) current).initializeCards(pageJson, samePage, retainState, isSearch);
                    return;
                }
                // A page counts as empty only with no data, or with no horizontal filters, no
                // elements and no search results. For example, elements [] with a
                // horizontalFilterArr still gets a card list, so the filters show.
                boolean empty = page.data == null || (page.data.horizontalFilterArr == null
                        && (page.data.elements == null || page.data.elements.isEmpty())
                        && (page.data.searchResult == null || page.data.searchResult.isEmpty()));
                if (empty) {
                    fragment = new NoResultsFoundFragment();
                    fragment.setArguments(args);
                } else {
                    fragment = page.pageType == Constants.PAGE_TYPE_SEARCH ? SearchFragment.createInstance(pageJson, samePage, retainState, -1)
                            : CardsListFragment.createInstance(pageJson, samePage, retainState, 2, null, null, null, null);
                    // These rely on createInstance having set an arguments bundle. pageContextURL
                    // is currentUrl, which executeAPI has already moved to this page unless it is
                    // a search or an update in place.
                    fragment.getArguments().putString("pageContext", page.pageContext);
                    fragment.getArguments().putString("pageContextURL", currentUrl);
                    fragment.getArguments().putSerializable("apiContext", apiContext);
                }
        }
        // commitNow runs at once, so the check below reads the new fragment. Allowing state loss
        // lets a reply that arrives after the state is saved still replace the page.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
        toolbarHeaderView.setVisibilityOfTxtToolBarProgressPercentage(fragment instanceof CardsListFragment && ((CardsListFragment) fragment).isShowProgressPercentage());
        // Rebuilds the options menu for the new page.
        invalidateOptionsMenu();
    }

    /**
     * The page's floating buttons, each running its action.
     */
    private void setupFloatingButtons(LinkedList<InputWidgetDataSource> buttons) {
        // The old buttons are removed first, so buttons from the previous page do not pile up.
        floatingActionsMenu.removeAllButtons();
        floatingActionsMenu.setVisibility(buttons == null || buttons.isEmpty() ? View.GONE : View.VISIBLE);
        if (buttons != null) {
            for (InputWidgetDataSource button : buttons) {
                Button buttonView = new Button(this);
                buttonView.setText(button.getTitle());
                buttonView.setOnClickListener(new ActionsListener(this, this, button, buttonView));
                floatingActionsMenu.addButton(buttonView);
            }
        }
    }

    /**
     * The customise screen: the page's cards in a list, dragged to reorder and swiped away to
     * remove, then saved.
     */
    private void showCustomizeCards(ApiResponseCardListSource page) {
        ArrayList<CardModel> cards = new ArrayList<>();
        if (page.data != null && page.data.elements != null) {
            cards.addAll(page.data.elements);
        }
        customizeCardAdapter = new CustomizeCardAdapter(this, cards);
        customizeCardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // showCustomizeCards can run several times on the same RecyclerView, so the divider is
        // added only once rather than once per call.
        if (customizeCardsRecyclerView.getItemDecorationCount() == 0) {
            customizeCardsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        customizeCardsRecyclerView.setAdapter(customizeCardAdapter);
        new ItemTouchHelper(new CardItemTouchHelperCallback(customizeCardAdapter)).attachToRecyclerView(customizeCardsRecyclerView);
        swipeRefreshLayout.setVisibility(View.GONE);
        layCustomizeCards.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the cards kept, in their order, to CUSTOMIZE_CARDS_URL and goes back to the page
     * before.
     */
    private void saveCustomizedCards() {
        try {
            JSONArray order = new JSONArray();
            // The adapter's current order, after drags and swipes; removed cards are absent.
            for (CardModel card : customizeCardAdapter.getCards()) {
                order.put(card.getCardId());
            }
            JSONObject body = new JSONObject();
            body.put("cards", order);
            showScanProgress(true);
            TwigmeAPI.fetch(this, Constants.CUSTOMIZE_CARDS_URL + "dashboard", Constants.METHOD_POST, body.toString(), false, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    showScanProgress(false);
                    // After saving, Back's history path loads the page before the customise
                    // screen.
                    onBackPressed();
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    showScanProgress(false);
                    Utils.showToast(MainActivity.this, result.getFailureMessage());
                }
            });
        } catch (Exception e) {
            Log.e("TwigMe", e.toString());
        }
    }

    /**
     * Back closes the side menu, else returns to the page before (the page shown stays if that
     * request fails); at the dashboard it leaves.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (history.size() > 1) {
            if (!shownOutOfHistory) {
                // The removed entry is kept as a one-item list, so a failed reload puts it back.
                leftByBack = Collections.singletonList(history.remove(history.size() - 1));
            }
            UrlMethodJsonDataModel previous = history.get(history.size() - 1);
            // Reloaded without a new entry, since the entry is already on top.
            executeAPI(previous.getUrl(), previous.getMethod(), previous.getJsonData(), null, false, false, false, true, null);
        } else {
            // With only the dashboard entry left, the default Back closes the activity.
            super.onBackPressed();
        }
    }

    /**
     * A form that was submitted changes the page it was opened from, so the page is loaded again;
     * one that submits and fetches ("submitFetch") opens the page that its reply names instead.
     * A notification picked on the notifications screen opens its page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_NOTIFICATIONS) {
            if (resultCode == RESULT_OK && data != null) {
                // The notification's page opens as a new page over the current one, with its own
                // history entry.
                refresh(data.getStringExtra("url"), data.getStringExtra("method"), data.getStringExtra("jsondata"), false, false);
            }
        } else if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("submitFetch", false)) {
            try {
                JSONObject reply = new JSONObject(data.getStringExtra("result"));
                // The page named in the form's reply opens as a new page, so the history keeps the
                // page the form came from.
                refresh(reply.getString("url"), reply.getString("method"), false, false);
            } catch (Exception e) {
                Log.e("TwigMe", e.toString());
            }
        } else if (resultCode == RESULT_OK && currentUrl != null) {
            // The request code is not checked here, so any other activity that returns RESULT_OK
            // reloads the current page, without a history entry.
            executeAPI(currentUrl, currentMethod, currentJsonData, null, false, false, false, true, null);
        }
    }

    public boolean isDashBoardOfApp() {
        // True whenever the history holds only the dashboard entry, whatever page is on screen.
        return history.size() <= 1;
    }

    /**
     * The top-bar search: a query opens the server's search results as a page, and typed text
     * brings the server's suggestions, each opening its result on the page shown.
     */
    public void setSearchViewMenu(Menu menu) {
        this.menu = menu;
        // The menu passed in must hold action_search with a SearchView as its action view.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        final CursorAdapter suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
        // Row i of the cursor is added together with suggestion i, so onSuggestionClick can read
        // the suggestion by the row's position.
        final ArrayList<SearchSuggestionModel> suggestions = new ArrayList<>();
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                refresh(Constants.SEARCH_URL + "?searchQuery=" + Utils.URLEncodeString(query), Constants.METHOD_GET, false, false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Text with fewer than two non-blank characters sends no request. Returning false
                // lets SearchView keep its default handling.
                if (text.trim().length() < 2) {
                    return false;
                }
                TwigmeAPI.fetch(MainActivity.this, Constants.SEARCH_URL + "?suggest=true&searchQuery=" + Utils.URLEncodeString(text), Constants.METHOD_GET, null, false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        try {
                            JSONArray found = new JSONObject(result.getResponseText()).getJSONObject("data").getJSONArray("suggestions");
                            MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
                            // Cleared only once a reply arrives, so the earlier suggestions stay
                            // until they are replaced.
                            suggestions.clear();
                            for (int i = 0; i < found.length(); i++) {
                                SearchSuggestionModel suggestion = new Gson().fromJson(found.getJSONObject(i).toString(), SearchSuggestionModel.class);
                                suggestions.add(suggestion);
                                cursor.addRow(new Object[]{i, suggestion.getTitle()});
                            }
                            // changeCursor closes the adapter's previous cursor as it swaps in the
                            // new one.
                            suggestionAdapter.changeCursor(cursor);
                        } catch (Exception e) {
                            Log.e("TwigMe", e.toString());
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                    }
                });
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                SearchSuggestionModel suggestion = suggestions.get(position);
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
                // A CardsListFragment shows the suggestion itself. Any other page fetches it as a
                // search opened as its own page, with a history entry.
                if (current instanceof CardsListFragment) {
                    ((CardsListFragment) current).showResultOnSuggestionClick(suggestion);
                } else {
                    fetchSearchFilterSortData(suggestion.getUrl(), suggestion.getMethod(), suggestion.getJsondata(), false, true, null);
                }
                return true;
            }
        });
    }

    /**
     * Shows the notifications item on the top bar with the number of unread notifications (the
     * stored ones are all of this business: a push for another is dropped).
     */
    public void setupNotificationOnTopBar(Menu menu, String businessTagId) {
        this.menu = menu;
        updateNotificationsOnTopBar(businessTagId);
    }

    public void updateNotificationsOnTopBar(String businessId) {
        // Does nothing until a menu has been handed in, or when that menu has no notifications
        // item.
        if (menu != null && menu.findItem(R.id.action_notifications) != null) {
            MenuItem item = menu.findItem(R.id.action_notifications);
            item.setVisible(true);
            // The count is read again from the database on every call.
            item.setTitle(getNotificationsTitle());
        }
    }

    /**
     * The unread count, shown on the side menu's notifications item when the top bar has none
     * (Constants.NOTIFICATION_ON_TOP_BAR off).
     */
    public void updateNotificationCount(boolean allBusinesses) {
        ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(Constants.SIDEBAR_NOTIFICATIONS).setTitle(getNotificationsTitle());
    }

    public void updateBusinessNotificationCount(String businessId) {
        updateNotificationCount(false);
    }

    /**
     * Shows the unread count where the app's settings put it.
     */
    private void showNotificationCount(String businessId) {
        if (Constants.NOTIFICATION_ON_TOP_BAR) {
            updateNotificationsOnTopBar(businessId);
        } else {
            updateNotificationCount(true);
        }
    }

    private String getNotificationsTitle() {
        NotificationDatabaseHelper notifications = new NotificationDatabaseHelper(this);
        notifications.open();
        // The whole unread list is loaded to count it, opening and closing the database on each
        // call.
        int unread = notifications.getUnreadNotificationList().size();
        notifications.close();
        // The notifications string followed by the count in brackets; three unread give "... (3)".
        return getString(R.string.notifications) + " (" + unread + ")";
    }

    /**
     * Shows the header under the toolbar again when the list is touched.
     */
    public void showFloatHeaderView() {
        toolbarHeaderView.header.setVisibility(View.VISIBLE);
    }

    /**
     * Expands the collapsed toolbar, unless the toolbar is locked (Constants.TOOL_BAR_EXPAND_LOCK)
     * and the search box does not ask for it.
     */
    public void expandToolBar(boolean forceExpandDueToSearchEdit) {
        // Expands when the lock is off; with the lock on, only a search edit expands it.
        if (!Constants.TOOL_BAR_EXPAND_LOCK || forceExpandDueToSearchEdit) {
            appBarLayout.setExpanded(true, true);
        }
    }

    public ToolbarHeaderView getToolbarHeaderView() {
        return toolbarHeaderView;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * Shows a message at the bottom of the screen; a duration of 0 keeps it until dismissed.
     */
    public void createSnackBar(String message, boolean isNoInternetSnackBar, int duration) {
        // The kind passed is always the kind of the snackbar shown, so any snackbar on screen is
        // dismissed before the new one.
        dismissSnackBar(this.noInternetSnackBar);
        // Any other value goes to Snackbar as it is, either one of its LENGTH constants or
        // milliseconds.
        snackbar = Snackbar.make(coordinatorLayout, message, duration == 0 ? Snackbar.LENGTH_INDEFINITE : duration);
        noInternetSnackBar = isNoInternetSnackBar;
        snackbar.show();
    }

    /**
     * Dismisses the message shown if it is of the given kind.
     */
    public void dismissSnackBar(boolean isNoInternetSnackBar) {
        // Dismissal depends on the kind, so executeAPI's dismissSnackBar(true) clears only the
        // offline message and leaves any other message up.
        if (snackbar != null && noInternetSnackBar == isNoInternetSnackBar) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void enableSwipeToRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * The user whose data the screens show: the signed-in user.
     */
    public String getCurrentSelectedContextData() {
        return Utils.getUserID(this);
    }

    public String getCurrentOrgZviceIDFromFragment() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only card lists and their empty state carry an orgZviceID; every other page gives null.
        if (current instanceof CardsListFragment) {
            return ((CardsListFragment) current).orgZviceID;
        }
        if (current instanceof NoResultsFoundFragment) {
            return ((NoResultsFoundFragment) current).orgZviceID;
        }
        return null;
    }

    /**
     * Opens the user's details form, as Constants.GET_USER_DETAILS_FROM_USER configures it.
     */
    public void openUserDetailsScreen() {
        GetUserDetailsFromUserModel model = new Gson().fromJson(Constants.GET_USER_DETAILS_FROM_USER, GetUserDetailsFromUserModel.class);
        // A configuration that Gson reads as null shows an error instead of opening the form.
        if (model == null) {
            Utils.showToast(this, getString(R.string.msg_invalid_value));
            return;
        }
        new GetUserDetailsHelper(this, model).start();
    }

    public void showScanProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The header under the toolbar, with the percentage of the projects cached for offline use.
     */
    public static class ToolbarHeaderView {
        /**
         * The header view that showFloatHeaderView makes visible again.
         */
        private final View header;
        private final TextView txtToolBarProgressPercentage;

        ToolbarHeaderView(View header) {
            this.header = header;
            this.txtToolBarProgressPercentage = header.findViewById(R.id.txtToolBarProgressPercentage);
        }

        public void setVisibilityOfTxtToolBarProgressPercentage(boolean visible) {
            txtToolBarProgressPercentage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setTxtToolBarProgressPercentage(int percentage) {
            // Shown with a percent sign: 40 gives "40%".
            txtToolBarProgressPercentage.setText(percentage + "%");
        }
    }
}
