/*
 * A pager whose swiping can be switched off: both touch hooks then return false, so the pager
 * neither takes a drag away from its children nor scrolls. With autoHeight set, each measure pass
 * measures every attached page with unbounded height and fixes the pager's height to the tallest
 * page.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off (its pages then change only through its tabs), and
 * which with autoHeight takes the height of its tallest page.
 */
public class HackyViewPager extends ViewPager {
    /**
     * A public field read on each measure; changing it does not by itself trigger a new measure.
     */
    public boolean autoHeight = false;
    private boolean enableSwipe = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the superclass never sees the events while swiping is off.
        return enableSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSwipe && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only attached children count, so pages outside the offscreen page limit do not
                // affect the height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // For example, pages 300 and 420 px tall give an exact height of 420 px; with no
            // children the height is 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
