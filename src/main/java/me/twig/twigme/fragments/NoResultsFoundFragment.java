/*
 * Shows an empty-state page with an optional image and primary and secondary texts taken from the
 * argument bundle, and builds the toolbar menu for that page. onCreate opts into the options menu,
 * and onCreateOptionsMenu saves the menu and inflater before calling generatePageLevelMenu. That
 * method depends on those saved fields and appends one item per action parsed from the "cardsJson"
 * argument. When the host is MainActivity, the page also drives its search item, notification item
 * and floating header, while the FragmentLifecycle hooks only log.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.interfaces.FragmentLifecycle;
import me.twig.twigme.listeners.MenuItemActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

public class NoResultsFoundFragment extends Fragment implements FragmentLifecycle {

    /**
     * Copies of argument values, filled in onCreateView; orgZviceID is later passed to
     * MainActivity when the notification item is set up.
     */
    public String no_results_img;
    public String no_results_pri_text;
    public String no_results_sec_text;
    public String orgZviceID;
    private MenuInflater menuInflater;
    private Menu menu;
    public String bgImgUrl = null;
    public String toolbarbgimgurl = null;
    public String toolBarThemeData = null;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu and inflater are kept in fields because generatePageLevelMenu reads them rather
        // than taking parameters; this method needs arguments to be set, since it reads
        // "cardsJson" from them.
        this.menu = menu;
        super.onCreateOptionsMenu(this.menu, menuInflater);
        this.menu.clear();
        menuInflater.inflate(R.menu.menu_main, this.menu);
        this.menuInflater = menuInflater;
        generatePageLevelMenu(this.getArguments().getString("cardsJson"));
    }

    /**
     * Clears and re-inflates menu_main before adjusting it, so calling it again does not duplicate
     * items. Progress, map and me items are always hidden, record is shown and tinted white only
     * when Constants enables it, and search is shown only on the app dashboard. Page actions are
     * appended last in list order, so two actions in cardsJson give two extra text items after the
     * menu_main items.
     */
    private void generatePageLevelMenu(String cardsJson) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem progressItem = menu.findItem(R.id.action_progress);
        progressItem.setVisible(false); // hide progress item from menu

        // HIDE THE MAP VIEW MENU OPTION
        menu.findItem(R.id.action_map_view).setVisible(false);
        menu.findItem(R.id.action_me).setVisible(false); //hiding me menu item

        // display the record menu option in the menu if it's specified in the Constants file
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(getContext(), menu.findItem(R.id.action_record), R.color.md_white_1000);
        }
        // Search and notification handling apply only when the host is MainActivity; other hosts
        // keep search as menu_main defines it.
        if (getActivity() instanceof MainActivity) {
            // set search menu option to be visible if it's the dashboard
            if (((MainActivity) getActivity()).isDashBoardOfApp()) {
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            ((MainActivity) getActivity()).setSearchViewMenu(menu);
            if (Constants.NOTIFICATION_ON_TOP_BAR) {
                ((MainActivity) getActivity()).setupNotificationOnTopBar(menu, orgZviceID);
            }
        }
        if (cardsJson != null) {
            ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(cardsJson, ApiResponseCardListSource.class);
            // Missing data or actions in the parsed JSON adds no extra items.
            if (apiResponseCardListSource != null &&
                    apiResponseCardListSource.data != null &&
                    apiResponseCardListSource.data.actions != null) {
                for (int z = 0; z < apiResponseCardListSource.data.actions.size(); z++) {
                    InputWidgetDataSource inputWidgetDataSource = apiResponseCardListSource.data.actions.get(z);
                    // Each item is titled with the action title and handled by a
                    // MenuItemActionsListener bound to that action.
                    menu.add(inputWidgetDataSource.title).setOnMenuItemClickListener(new
                            MenuItemActionsListener(getContext(), getActivity(), apiResponseCardListSource.data.actions.get(z)));
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls onCreateOptionsMenu and the page menu is never
        // built.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myNoResultsFragmentLayout = inflater.inflate(R.layout.fragment_no_results_found, container, false);

        NestedScrollView nestedScrollView = (NestedScrollView) myNoResultsFragmentLayout.findViewById(R.id.nestedScrollViewNoResultFound);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls while the
        // host shows its floating header.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // show the floating header view when the user touches the scroll view
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFloatHeaderView();
                }
                return false;
            }
        });
        Bundle args = getArguments();
        // With no arguments, the layout keeps its default image and texts.
        if (args != null) {
            bgImgUrl = args.getString("bgimgurl");
            toolbarbgimgurl = args.getString("toolbarbgimgurl");
            toolBarThemeData = args.getString("toolBarThemeData");
            no_results_img = args.getString("no_results_img");
            no_results_pri_text = args.getString("no_results_pri_text");
            no_results_sec_text = args.getString("no_results_sec_text");
            orgZviceID = args.getString("orgZviceID");

            //--------- IMAGE ---------------------------
            if (no_results_img != null) {
                ImageView no_results_imageView = (ImageView) myNoResultsFragmentLayout.findViewById(R.id.no_results_img);
                // The image name is looked up first as a drawable, shown at the layout's size, and
                // then as a mipmap, shown 75 dp square (225 px at density 3.0); a name matching
                // neither leaves the layout's image.
                int id = 0;
                id = getResources().getIdentifier(no_results_img, "drawable", getContext().getPackageName());
                if (id != 0) {
                    no_results_imageView.setImageDrawable(getResources().getDrawable(id));
                } else {
                    id = getResources().getIdentifier(no_results_img, "mipmap", getContext().getPackageName());
                    if (id != 0) {
                        no_results_imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
                        double scale = getContext().getResources().getDisplayMetrics().density;
                        int width = (int) (75.0 * scale);
                        no_results_imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                    }
                }
            }

            //------- PRIMARY TEXT -------------------
            if (no_results_pri_text != null) {
                TextView no_results_pri_textview = (TextView) myNoResultsFragmentLayout.findViewById(R.id.no_results_pri_text);
                no_results_pri_textview.setText(no_results_pri_text);

            }

            //------ SECONDARY TEXT ---------------------
            if (no_results_sec_text != null) {
                TextView no_results_sec_textview = (TextView) myNoResultsFragmentLayout.findViewById(R.id.no_results_sec_text);
                no_results_sec_textview.setText(no_results_sec_text);

            }
        }
        return myNoResultsFragmentLayout;
    }


    @Override
    public void onPauseFragment() {
        Log.i("TwigMe",
                "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {
        Log.i("TwigMe",
                "onResumeFragment()");
    }
}
