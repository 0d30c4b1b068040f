package me.twig.twigme.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchSuggestionModel;

/**
 * A form field of several picks from server search results, each shown as a token (a chip with
 * the result's title). What the user types after the last comma is searched at the field's URL
 * with its method and request data.
 */
public class ContactsCompletionView extends TokenCompleteTextView<SearchSuggestionModel> {

    private String url;
    private String method;
    private JSONObject jsonData;
    private String[] sendOtherWidgetsValue;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(SearchSuggestionModel suggestion) {
        TextView token = new TextView(getContext());
        token.setText(suggestion.getTitle());
        token.setBackgroundResource(R.drawable.button_primary_light);
        token.setPadding(8, 4, 8, 4);
        return token;
    }

    /**
     * Text the user did not pick from the results is not a token.
     */
    @Override
    protected SearchSuggestionModel defaultObject(String completionText) {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /** The request data sent with each search; "searchQuery" holds the text searched. */
    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /** The ids of the widgets whose values go with each search. */
    public String[] getSendOtherWidgetsValue() {
        return sendOtherWidgetsValue;
    }

    public void setSendOtherWidgetsValue(String[] sendOtherWidgetsValue) {
        this.sendOtherWidgetsValue = sendOtherWidgetsValue;
    }
}
