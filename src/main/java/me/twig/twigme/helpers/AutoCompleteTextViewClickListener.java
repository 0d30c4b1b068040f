package me.twig.twigme.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/**
 * Hands a drop-down item click of an auto-complete field on to a listener with the field itself
 * as the clicked view, so the listener knows which field's item was picked.
 */
public class AutoCompleteTextViewClickListener implements AdapterView.OnItemClickListener {

    private final AutoCompleteTextView autoCompleteTextView;
    private final AdapterView.OnItemClickListener listener;

    public AutoCompleteTextViewClickListener(AutoCompleteTextView autoCompleteTextView, AdapterView.OnItemClickListener listener) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClick(parent, autoCompleteTextView, position, id);
    }
}
