/*
 * Adds a gap to the right and bottom of each grid item. With includeEdge it also adds a gap to the
 * left of the first column and the top of the first row, so the grid gets an even outer frame.
 * With a border, onDraw paints a line of gap width through the middle of each item's right and
 * bottom gaps.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import me.twig.twigme.R;
import me.twig.twigme.util.Utils;

/**
 * Spaces the cards of a flat grid by a gap (in dp) and, with a border, draws the gap as a line
 * around each card; with includeEdge the outer edge of the grid gets the gap too.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int gap;
    private final int columns;
    private final boolean withBorder;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int gapDp, int columns, boolean withBorder, boolean includeEdge) {
        // The dp gap is scaled by Utils.getPixelDensity and truncated to whole pixels; the stroke
        // width equals it, so each drawn line covers the whole gap.
        this.gap = (int) (gapDp * Utils.getPixelDensity(context));
        this.columns = columns;
        this.withBorder = withBorder;
        this.includeEdge = includeEdge;
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        paint.setStrokeWidth(gap);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.right = gap;
        outRect.bottom = gap;
        if (includeEdge) {
            // With 3 columns, positions 0, 3 and 6 start a row and get a left gap, and positions 0
            // to 2 form the first row and get a top gap; this assumes every item takes exactly one
            // cell.
            outRect.left = position % columns == 0 ? gap : 0;
            outRect.top = position < columns ? gap : 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!withBorder) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The horizontal line runs along the middle of the bottom gap and extends one gap past
            // the item's right edge so it meets the vertical line. The vertical line runs down the
            // middle of the right gap to the far edge of the bottom gap.
            canvas.drawLine(child.getLeft(), child.getBottom() + gap / 2f, child.getRight() + gap, child.getBottom() + gap / 2f, paint);
            canvas.drawLine(child.getRight() + gap / 2f, child.getTop(), child.getRight() + gap / 2f, child.getBottom() + gap, paint);
        }
    }
}
