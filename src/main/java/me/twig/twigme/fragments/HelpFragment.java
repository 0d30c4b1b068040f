/*
 * Shows one page of an introduction pager: a caption and, when a drawable with the matching name
 * exists, an image of fixed dp size, both chosen by the position passed to newInstance. Positions
 * past the end wrap around both arrays.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import me.twig.twigme.R;
import me.twig.twigme.activities.HelpActivity;
import me.twig.twigme.providers.HelpLinearLayout;

public class HelpFragment extends Fragment {
    public static String[] HELP_STRINGS = {
            "DISCOVER", "EXPLORE", "INTERACT", "Get twigging - explore your world!"
    };

    public static String[] HELP_DRAWABLES = {
            "help1", "help2", "help3", "help4"
    };

    /**
     * Stores only the position; onCreateView reads it back and needs these arguments to be set.
     */
    public static Fragment newInstance(HelpActivity context, int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        return Fragment.instantiate(context, HelpFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Currently in a layout without a container, so no
        // reason to create our view.
        if (parent == null) {
            return null;
        }

        RelativeLayout outer = (RelativeLayout) inflater.inflate(R.layout.fragment_help, parent, false);

        int pos = getArguments().getInt("pos");

        TextView text = (TextView) outer.findViewById(R.id.text);
        // The position is taken modulo 4, so position 5 shows EXPLORE and looks up help2.
        text.setText(HELP_STRINGS[pos % HELP_STRINGS.length]);

        HelpLinearLayout root = (HelpLinearLayout) outer.findViewById(R.id.root);
        // Bundle.getFloat gives 0 when the scale key is absent, and newInstance does not put it.
        root.setScaleBoth(getArguments().getFloat("scale"));

        // getIdentifier looks the name up in this package and returns 0 when nothing matches, in
        // which case no image is added.
        int drawableId = getActivity().getResources().getIdentifier(HELP_DRAWABLES[pos % HELP_DRAWABLES.length], "drawable", getActivity().getPackageName());
        if (drawableId != 0) {
            ImageView image = new ImageView(getContext());
            image.setBackground(ContextCompat.getDrawable(getContext(), drawableId));
            // Image size in dp scaled by screen density
            double density = getActivity().getResources().getDisplayMetrics().density;
            // At density 2.0 this gives 440 by 600 pixels; the products are truncated to whole
            // pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (220 * density), (int) (300 * density));
            image.setLayoutParams(params);
            root.addView(image);
        }

        return outer;
    }
}
