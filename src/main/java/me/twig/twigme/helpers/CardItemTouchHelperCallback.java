/*
 * Connects drag and swipe gestures on a RecyclerView of cards to CustomizeCardAdapter and its
 * BaseCardViewHolder. ItemTouchHelper asks getMovementFlags which gestures an item allows. It
 * reports moves and swipes through onMove and onSwiped, which pass adapter positions to the
 * adapter. It calls onSelectedChanged when a gesture starts and clearView when it ends, so the
 * holder can show and then drop its active look. During a swipe, onChildDraw fades and slides the
 * card itself.
 */
package me.twig.twigme.helpers;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import me.twig.twigme.adapters.CustomizeCardAdapter;

public class CardItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Opacity of an untouched card; the swipe fade subtracts from it and clearView restores it.
     */
    public static final float ALPHA_FULL = 1.0f;
    private final CustomizeCardAdapter mAdapter;

    public CardItemTouchHelperCallback(CustomizeCardAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press anywhere on the item.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In a grid, cards can be dragged in all four directions and swiping is off. In any other
        // layout, dragging is vertical only and swipes go toward start or end, which follow the
        // layout direction in right-to-left locales.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing moves between different view types keeps each card type among its own kind;
        // returning true tells ItemTouchHelper the move was applied.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Notify the adapter of the move
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // Translation is set here because this branch skips super.onChildDraw.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof CustomizeCardAdapter.BaseCardViewHolder) {
                // Let the view holder know that this item is being moved or dragged
                CustomizeCardAdapter.BaseCardViewHolder itemViewHolder =
                        (CustomizeCardAdapter.BaseCardViewHolder) viewHolder;
                // Passes the item id narrowed to int, not the adapter position.
                itemViewHolder.onItemSelected((int) viewHolder.getItemId());
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores the opacity lowered during a swipe, so a card that snaps back or a reused view
        // does not stay faded.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof CustomizeCardAdapter.BaseCardViewHolder) {
            // Tell the view holder it's time to restore the idle state
            CustomizeCardAdapter.BaseCardViewHolder itemViewHolder = (CustomizeCardAdapter.BaseCardViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
