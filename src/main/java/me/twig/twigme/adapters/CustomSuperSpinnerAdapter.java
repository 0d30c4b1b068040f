package me.twig.twigme.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import me.twig.twigme.models.SuperSpinnerModel;

/**
 * The rows of a super spinner: each shows its entry's text in the given row layout (a TextView).
 */
public class CustomSuperSpinnerAdapter extends ArrayAdapter<SuperSpinnerModel> {

    public CustomSuperSpinnerAdapter(Context context, int resource, List<SuperSpinnerModel> items) {
        super(context, resource, items);
    }
}
