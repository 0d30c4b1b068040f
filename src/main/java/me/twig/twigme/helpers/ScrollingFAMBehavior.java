/*
 * Slides a FloatingActionsMenu down in step with the AppBarLayout in the same CoordinatorLayout,
 * moving it off screen as the app bar scrolls away.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import me.twig.fam.FloatingActionsMenu;
import me.twig.twigme.util.Utils;

public class ScrollingFAMBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

    @SuppressWarnings("unused")
    public ScrollingFAMBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The toolbar height is read once and is the divisor that turns the app bar offset into a
        // ratio.
        toolbarHeight = Utils.getToolbarHeight(context);
    }

    private int toolbarHeight;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu fabMenu,
                                   View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu fabMenu,
                                          View dependency) {
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fabMenu.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            int distanceToScroll = fabMenu.getHeight() + fabBottomMargin;
            // With a 56 px toolbar and the app bar at y = -28, the ratio is -0.5. A 100 px menu
            // with a 16 px margin gives a distance of 116, so the menu moves 58 px down; at y =
            // -56 it moves the full 116 px.
            float ratio = dependency.getY() / (float) toolbarHeight;
            fabMenu.setTranslationY(-distanceToScroll * ratio);
        }

        // Reports that the child's position changed, which tells CoordinatorLayout to handle the
        // new translation.
        return true;
    }
}
