// Stand-in for the maker's expanding list library (me.twig.libs.expandingview): a small working
// replacement with only what the app uses.
package me.twig.libs.expandingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of expanding items, each made from a layout whose root is an ExpandingItem.
 */
public class ExpandingList extends LinearLayout {

    public ExpandingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds an item made from the layout; null when the layout's root is not an ExpandingItem.
     */
    public ExpandingItem createNewItem(int layoutId) {
        View item = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        if (!(item instanceof ExpandingItem)) {
            return null;
        }
        addView(item);
        return (ExpandingItem) item;
    }
}
