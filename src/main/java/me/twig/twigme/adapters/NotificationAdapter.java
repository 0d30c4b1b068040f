/*
 * Shows each notification as a row and tracks a set of selected positions beside the data. getView
 * reuses rows, converts line breaks to HTML breaks before rendering the text, and picks the
 * background with selection first, then read state. toggleSelection and removeSelection change the
 * set and redraw every row; getSelectedIds hands the live set out.
 */
package me.twig.twigme.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.models.NotificationModel;
import me.twig.twigme.util.Utils;

/**
 * The rows of the notifications list: title, message and time, the title bold while unread. It
 * keeps the positions selected by a long press, which show highlighted.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationModel> {
    /**
     * Keyed by list position; a position is selected only while it has an entry, and an absent key
     * reads as false.
     */
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public NotificationAdapter(Context context, ArrayList<NotificationModel> notifications) {
        super(context, R.layout.item_notification, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field is set again below, so nothing stale
        // from the row's last item stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_notification, parent, false);
        NotificationModel notification = getItem(position);
        TextView title = row.findViewById(R.id.txtTitle);
        // Line breaks become <br/> because HTML rendering collapses raw newlines; the title is
        // then flattened to plain text with toString, while the subtitle keeps its styled text.
        title.setText(Html.fromHtml(notification.getTitle().replaceAll("(\r\n|\n)", "<br/>")).toString());
        // A read value of 0 means unread; any other value draws the title normal.
        title.setTypeface(null, notification.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.txtSubtitle)).setText(Html.fromHtml(notification.getMessage().replaceAll("(\r\n|\n)", "<br/>")));
        ((TextView) row.findViewById(R.id.txtDateTime)).setText(Utils.getTimeStampFromString(notification.getTimestamp()));
        // Selection wins over read state: a selected unread row shows selected_row, an unselected
        // unread one card_background, otherwise screen_background.
        row.setBackgroundResource(selectedIds.get(position) ? R.color.selected_row
                : notification.getRead() == 0 ? R.color.card_background : R.color.screen_background);
        return row;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            // Deleted rather than set to false, so the returned array's size counts only selected
            // positions.
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array replaces the old one, so a caller still holding the array from
        // getSelectedIds keeps the old selection.
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * The live array, not a copy; toggleSelection changes what the caller sees.
     */
    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }
}
