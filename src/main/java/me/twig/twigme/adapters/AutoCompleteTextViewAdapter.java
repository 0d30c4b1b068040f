package me.twig.twigme.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchSuggestionModel;

/**
 * The drop-down of a search or list field. Server results are shown as they came; a local list
 * is narrowed to the entries whose text contains what was typed, and a long one shows its first
 * entries and a "more" row that shows the rest.
 */
public class AutoCompleteTextViewAdapter extends ArrayAdapter<SearchSuggestionModel> {

    private static final int PAGE_SIZE = 50;

    private final List<SearchSuggestionModel> allItems;
    private final SearchSuggestionModel showMoreItem;
    private List<SearchSuggestionModel> matches;
    private boolean expanded;

    public AutoCompleteTextViewAdapter(Context context, int resource, int textViewResourceId, List<SearchSuggestionModel> items) {
        super(context, resource, textViewResourceId, new ArrayList<SearchSuggestionModel>());
        allItems = new ArrayList<>(items);
        showMoreItem = new SearchSuggestionModel(context.getString(R.string.more), null);
        showMoreItem.setShowMore(true);
        show(allItems);
    }

    /**
     * Every entry, whatever the drop-down shows now.
     */
    public List<SearchSuggestionModel> getAllItems() {
        return allItems;
    }

    /**
     * Replaces the "more" row with the rest of the entries.
     */
    public void showMore(SearchSuggestionModel item, int position) {
        expanded = true;
        show(matches);
    }

    private void show(List<SearchSuggestionModel> items) {
        matches = items;
        setNotifyOnChange(false);
        clear();
        if (!expanded && items.size() > PAGE_SIZE) {
            addAll(items.subList(0, PAGE_SIZE));
            add(showMoreItem);
        } else {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SearchSuggestionModel> found = new ArrayList<>();
            String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault()).trim();
            for (SearchSuggestionModel item : allItems) {
                String text = item.getDisplayText() == null ? "" : item.getDisplayText().toLowerCase(Locale.getDefault());
                if (!item.isLocal() || typed.isEmpty() || text.contains(typed)) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        /**
         * The results replace the list after the event that asked for them, as a filter's results
         * arrive from its thread; a click handler that sets the field's text still reads the list
         * it clicked in.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            new Handler(Looper.getMainLooper()).post(() -> {
                expanded = false;
                show((List<SearchSuggestionModel>) results.values);
            });
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((SearchSuggestionModel) resultValue).getDisplayText();
        }
    };
}
