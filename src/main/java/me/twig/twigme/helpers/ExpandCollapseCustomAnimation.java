/*
 * Animates a view's layout height between 0 and its natural height, growing for type 0 and
 * shrinking otherwise, and requests a layout on every frame. The full height is measured once in
 * the constructor against the parent's current width, so the parent must already have a width. On
 * the last frame the height goes back to wrap_content, and a type 1 view becomes GONE.
 */
package me.twig.twigme.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens (type 0) or closes (type 1) a view by animating its height over the duration; a closed
 * view ends gone.
 */
public class ExpandCollapseCustomAnimation extends Animation {
    private final View view;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseCustomAnimation(View view, int duration, int type) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        // Measures at exactly the parent's width with unbounded height, which gives the full
        // content height even while the view is collapsed.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        fullHeight = view.getMeasuredHeight();
        // An expanding view is set to height 0 before it is made visible, so it does not flash at
        // full size before the first frame.
        if (type == 0) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = type == 0 ? interpolatedTime : 1 - interpolatedTime;
        if (interpolatedTime >= 1) {
            // Restoring wrap_content rather than fullHeight lets an opened view resize later with
            // its content; a closed view also keeps wrap_content but is hidden by GONE.
            view.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            if (type == 1) {
                view.setVisibility(View.GONE);
            }
        } else {
            view.getLayoutParams().height = (int) (fullHeight * shown);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
