/*
 * Extends LinearLayoutManager so that smoothScrollToPosition scrolls until the target item's
 * center lines up with the center of the RecyclerView, at a fixed speed per inch. Each call builds
 * a CenterSmoothScroller, which overrides the fit offset and the speed and asks the outer manager
 * for the direction to the target.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Time to scroll one inch; dividing it by screen density gives milliseconds per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        // Offset that puts the view's center on the box's center
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // For a box 0..1000 and a view at 100..300, the centers are 500 and 200, so dt = 300.
            // Integer division drops the half pixel on odd sizes, and snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        // This controls the scroll speed
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 400 dpi this is 100 / 400 = 0.25 ms per pixel, so a 1000 px scroll takes about
            // 250 ms. The speed in inches is the same on every density.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


}
