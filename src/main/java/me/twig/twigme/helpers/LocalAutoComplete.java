package me.twig.twigme.helpers;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchSuggestionModel;

/**
 * A list field of a form (its super spinner): the user picks one entry of a fixed list, typing to
 * narrow it if allowed, and the picked entry is kept as its suggestion model. Entries may depend
 * on the entry picked in another list.
 */
public class LocalAutoComplete extends AppCompatAutoCompleteTextView {

    private SearchSuggestionModel searchSuggestionModel;
    private boolean afterTextChange = true;
    private boolean enableDismissDropDown = true;
    private boolean hasDependency;

    public LocalAutoComplete(Context context) {
        super(context);
    }

    public SearchSuggestionModel getSearchSuggestionModel() {
        return searchSuggestionModel;
    }

    public void setSearchSuggestionModel(SearchSuggestionModel searchSuggestionModel) {
        this.searchSuggestionModel = searchSuggestionModel;
    }

    /** False while the next text change is the program's own, not the user's. */
    public boolean getAfterTextChange() {
        return afterTextChange;
    }

    public void setAfterTextChange(boolean afterTextChange) {
        this.afterTextChange = afterTextChange;
    }

    /** While false the drop-down stays open (after "show more"). */
    public void setEnableDismissDropDown(boolean enableDismissDropDown) {
        this.enableDismissDropDown = enableDismissDropDown;
    }

    @Override
    public void dismissDropDown() {
        if (enableDismissDropDown) {
            super.dismissDropDown();
        }
    }

    /** True when some entry of this list has dependent entries in other lists. */
    public boolean isHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(boolean hasDependency) {
        this.hasDependency = hasDependency;
    }

    /**
     * Without typing a tap opens the whole list.
     */
    public void setTypingAllowed(boolean typingAllowed) {
        if (!typingAllowed) {
            setKeyListener(null);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDropDown();
                }
            });
        }
    }

    /** Shows the clear (close) icon at the field's end, once an entry is picked. */
    public void showClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
    }

    public void hideClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /** Filters the list with an empty text, so the drop-down offers every entry. */
    public void manualFilterPerformShowAll() {
        performFiltering("", 0);
    }
}
