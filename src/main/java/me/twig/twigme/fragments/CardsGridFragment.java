package me.twig.twigme.fragments;

import android.os.Bundle;

/**
 * A tab of a page with tabs that shows its cards in a grid of numColumns columns.
 */
public class CardsGridFragment extends CardsListFragment {

    public static CardsGridFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int index, int numColumns) {
        CardsGridFragment fragment = new CardsGridFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("index", index);
        args.putInt("numColumns", numColumns);
        fragment.setArguments(args);
        return fragment;
    }
}
