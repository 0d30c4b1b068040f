// Stand-in for the expandable layout library (com.github.aakira:expandable-layout): a
// LinearLayout that a toggle opens (shows) and closes (hides), telling its listener. It opens and
// closes at once; the duration is kept but not animated.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {
    private int duration;
    private ExpandableLayoutListener listener;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Measures the children again after they changed.
     */
    public void initLayout() {
        requestLayout();
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (listener != null) {
            listener.onPreOpen();
        }
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onOpened();
        }
    }

    public void collapse() {
        if (listener != null) {
            listener.onPreClose();
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.onClosed();
        }
    }
}
