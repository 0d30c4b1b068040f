/*
 * Keeps the customise screen's cards in one list and edits it in place: a drag swaps two entries
 * and a swipe removes one, each followed by the matching RecyclerView notification so the rows
 * animate to the list's new order. Each row is a single TextView showing its card's title, and a
 * row holder is marked selected while held.
 */
package me.twig.twigme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import me.twig.twigme.R;
import me.twig.twigme.models.CardModel;

/**
 * The cards of the customise screen, one row each by title: CardItemTouchHelperCallback moves a
 * dragged card and removes a swiped one; getCards gives the cards kept, in their order.
 */
public class CustomizeCardAdapter extends RecyclerView.Adapter<CustomizeCardAdapter.BaseCardViewHolder> {
    private final Context context;
    /**
     * The caller's own list object, not a copy, so every move and removal here is also seen by
     * whoever passed it in.
     */
    private final ArrayList<CardModel> cards;

    public CustomizeCardAdapter(Context context, ArrayList<CardModel> cards) {
        this.context = context;
        this.cards = cards;
    }

    public ArrayList<CardModel> getCards() {
        return cards;
    }

    /**
     * Exchanges only the two entries; for a one-slot drag that is a move, e.g. moving 2 to 3 in
     * [A,B,C,D] gives [A,B,D,C].
     */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(cards, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onItemDismiss(int position) {
        // The entry is removed before the notification so getItemCount already reports one fewer;
        // later cards shift down one position.
        cards.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @NonNull
    @Override
    public BaseCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but attachToRoot stays false because
        // RecyclerView attaches the row itself.
        return new BaseCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_customize_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseCardViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(cards.get(position).getTitle());
    }

    /**
     * A row, marked while it is dragged.
     */
    public static class BaseCardViewHolder extends RecyclerView.ViewHolder {
        BaseCardViewHolder(View itemView) {
            super(itemView);
        }

        public void onItemSelected(int itemId) {
            // Sets the view's selected state so its state-dependent drawables show; onItemClear
            // undoes it.
            itemView.setSelected(true);
        }

        public void onItemClear() {
            itemView.setSelected(false);
        }
    }
}
