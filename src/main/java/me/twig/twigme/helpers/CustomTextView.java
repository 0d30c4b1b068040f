/*
 * A text view that carries extra per-cell data for form screens and turns a finger lifted over its
 * left or right compound drawable into a callback. The row, column and parent table id place the
 * view inside an input table, and the balance and total flags mark the cell's role. The two model
 * fields keep the suggestion or filter that the view stands for. onTouchEvent tests the right
 * drawable before the left and consumes the event when one is hit; otherwise the normal text-view
 * handling runs.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.appcompat.widget.AppCompatTextView;
import me.twig.twigme.models.FormSearchSuggestionModel;
import me.twig.twigme.models.HorizontalTopFilterModel;

/**
 * A TextView that reports taps on its compound drawables (a chip's close icon), and knows its cell
 * when it is a balance or total cell of a form's input table.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Set through setDrawableClickListener; onTouchEvent only ever reports LEFT or RIGHT, never
     * TOP or BOTTOM.
     */
    public interface DrawableClickListener {
        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target, CustomTextView view);
    }

    private DrawableClickListener drawableClickListener;
    /**
     * Stays -1 until setRow places the cell; column has the same default and is set by setColumn.
     */
    private int row = -1;
    private int column = -1;
    private String parentTableId;
    private boolean balanceType;
    private boolean totalType;
    private FormSearchSuggestionModel formSearchSuggestionModel;

    public CustomTextView(Context context) {
        super(context);
    }

    public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getParentTableId() {
        return parentTableId;
    }

    public void setParentTableId(String parentTableId) {
        this.parentTableId = parentTableId;
    }

    /** True for the cell that shows its row's balance. */
    public boolean isBalanceType() {
        return balanceType;
    }

    public void setBalanceType(boolean balanceType) {
        this.balanceType = balanceType;
    }

    /** True for the cell that shows its column's total. */
    public boolean isTotalType() {
        return totalType;
    }

    public void setTotalType(boolean totalType) {
        this.totalType = totalType;
    }

    public FormSearchSuggestionModel getFormSearchSuggestionModel() {
        return formSearchSuggestionModel;
    }

    public void setFormSearchSuggestionModel(FormSearchSuggestionModel formSearchSuggestionModel) {
        this.formSearchSuggestionModel = formSearchSuggestionModel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or for any action other than finger-up, every event goes to the
        // superclass unchanged.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            // Index 2 is the right drawable in getCompoundDrawables' left, top, right, bottom
            // order. A tap counts when x is within the drawable's width inside the right padding:
            // for a view 300 px wide with 10 px right padding and a 24 px icon, any x of 266 or
            // more hits.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT, this);
                return true;
            }
            // Index 0 is the left drawable, hit from the view's left edge up to the left padding
            // plus its width; the right side is tested first, so where the two areas overlap on a
            // narrow view, RIGHT wins.
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT, this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private HorizontalTopFilterModel horizontalTopFilterModel;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTopFilterModel getHorizontalTopFilterModel() {
        return horizontalTopFilterModel;
    }

    public void setHorizontalTopFilterModel(HorizontalTopFilterModel horizontalTopFilterModel) {
        this.horizontalTopFilterModel = horizontalTopFilterModel;
    }
}
