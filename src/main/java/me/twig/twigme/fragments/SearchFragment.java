/*
 * Builds the search tab as a cards list. createInstance puts the cards JSON and flags into the
 * fragment's argument Bundle. onCreateView lets the inherited list build the view, then turns on
 * the search, filter and sort bar when a model for it exists.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab of a page with tabs that searches: its cards under a search box, which runs the tab's
 * search.
 */
public class SearchFragment extends CardsListFragment {

    public static SearchFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int index) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This only turns the bar on and never off. With a null model the bar keeps whatever
        // visibility the inherited view gave it.
        if (searchFilterSortModel != null) {
            laySearchFilterSort.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
