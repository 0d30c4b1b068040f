// Stand-in for the maker's floating action menu library (me.twig.fam): a small working
// replacement with only what the app uses.
package me.twig.fam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of floating buttons at the edge of the screen.
 */
public class FloatingActionsMenu extends LinearLayout {

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addButton(View button) {
        addView(button);
    }

    public void removeAllButtons() {
        removeAllViews();
    }
}
