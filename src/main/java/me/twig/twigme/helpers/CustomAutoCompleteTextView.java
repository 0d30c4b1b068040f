package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import org.json.JSONObject;

import me.twig.twigme.models.SearchSuggestionModel;

/**
 * A search field of a form: what the user types is searched at the field's URL (with its method
 * and request data), and the picked result is kept as its suggestion model. Its end icon clears
 * the text or, when typing is not allowed, opens the list.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public interface DrawableClickListener {
        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener drawableClickListener;
    private boolean typingAllowed = true;
    private SearchSuggestionModel searchSuggestionModel;
    private String url;
    private String method;
    private JSONObject jsonData;
    private String[] sendOtherWidgetsValue;
    private boolean performInitialAutoSearch;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    public boolean isTypingAllowed() {
        return typingAllowed;
    }

    /**
     * Without typing the field only offers its list.
     */
    public void setTypingAllowed(boolean typingAllowed) {
        this.typingAllowed = typingAllowed;
        if (!typingAllowed) {
            setKeyListener(null);
        }
    }

    public SearchSuggestionModel getSearchSuggestionModel() {
        return searchSuggestionModel;
    }

    public void setSearchSuggestionModel(SearchSuggestionModel searchSuggestionModel) {
        this.searchSuggestionModel = searchSuggestionModel;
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

    /** False until the first text change after the field was set up or filled. */
    public boolean isPerformInitialAutoSearch() {
        return performInitialAutoSearch;
    }

    public void setPerformInitialAutoSearch(boolean performInitialAutoSearch) {
        this.performInitialAutoSearch = performInitialAutoSearch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable end = getCompoundDrawables()[2];
            if (end != null && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
