/*
 * Builds a tabbed ViewPager from card JSON in the arguments each time the fragment starts. The
 * JSON is parsed for tab headers, page types and the active tab. Each header gets a child fragment
 * created with the same full JSON and its own tab index, and these are held in a PagerAdapter on
 * the child fragment manager.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;
import me.twig.twigme.providers.ApiResponseCardPagerSource;

public class HomeScreenPagerFragment extends Fragment {

    /**
     * Found through the activity's views rather than this fragment's, so the pager must be
     * attached to the activity by the time onStart runs.
     */
    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    ApiResponseCardPagerSource apiResponseSource = new ApiResponseCardPagerSource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each start builds a fresh adapter and new tab fragments from the
        // cardsJson argument; with no arguments the pager is left as it was.
        Bundle args = getArguments();
        if (args != null) {
            initViewPagerAndTabs(args.getString("cardsJson"));
        }
    }


    public void initViewPagerAndTabs(String cardsaJsonTemp) {
        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        mPagerAdapter = new PagerAdapter(this.getChildFragmentManager());
        // Stays -1 when the JSON has no data or no tab headers; ViewPager clamps an out-of-range
        // index into the page range.
        int activeTab = -1;
        try {

            Gson gson = new Gson();
            apiResponseSource = gson.fromJson(cardsaJsonTemp, ApiResponseCardPagerSource.class);

            if (apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.tabheader != null) {
                activeTab = apiResponseSource.data.activeTab;
                // One page per header. tabPageType is matched by index, and a missing array or a
                // header past its end falls back to a list page.
                for (int i = 0; i < apiResponseSource.data.tabheader.length; i++) {
                    // If array not null
                    if (apiResponseSource.data.tabPageType != null && i < apiResponseSource.data.tabPageType.length) {
                        // Based on tabs types , create the view
                        switch (apiResponseSource.data.tabPageType[i]) {
                            case 1:
                                mPagerAdapter.addFragment(CardsListFragment.createInstance(cardsaJsonTemp, false, false, i), apiResponseSource.data.tabheader[i]);
                                break;
                            case 6:
                                mPagerAdapter.addFragment(CardsGridFragment.createInstance(cardsaJsonTemp, false, false, i, 1), apiResponseSource.data.tabheader[i]);
                                break;
                            case 10:
                                mPagerAdapter.addFragment(SearchFragment.createInstance(cardsaJsonTemp, false, false, i), apiResponseSource.data.tabheader[i]);
                                break;
                            default:
                                mPagerAdapter.addFragment(CardsListFragment.createInstance(cardsaJsonTemp, false, false, i), apiResponseSource.data.tabheader[i]);
                        }
                    } else {
                        mPagerAdapter.addFragment(CardsListFragment.createInstance(cardsaJsonTemp, false, false, i), apiResponseSource.data.tabheader[i]);
                    }

                }
            }
        } catch (Exception e) {
            // A parse or build error is logged, and the pages added so far are still set on the
            // pager below.
            Log.i("TwigMe", e.getMessage() + "");
        }

        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(activeTab);

    }


    /**
     * Keeps pages and titles in two parallel lists, filled in tab order by addFragment; getItem
     * returns these prebuilt instances instead of creating new ones.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager manager) {
            super(manager);
            fragmentList.clear();
            fragmentTitleList.clear();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page is gone whenever notifyDataSetChanged
            // runs, so all pages are recreated.
            return POSITION_NONE;
        }

    }
}
