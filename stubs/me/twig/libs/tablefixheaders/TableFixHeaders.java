/*
 * Stand-in for the maker's fixed-header table view (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. It lists the adapter's rows as text.
 */
package me.twig.libs.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.twig.libs.charts.ganttchartlibrary.adapter.GanttTableAdapter;

/**
 * A table whose rows come from a GanttTableAdapter.
 */
public class TableFixHeaders extends LinearLayout {

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(GanttTableAdapter adapter) {
        removeAllViews();
        for (int row = 0; row < adapter.getRowCount(); row++) {
            TextView text = new TextView(getContext());
            text.setText(adapter.getRowText(row));
            text.setPadding(16, 8, 16, 8);
            addView(text);
        }
    }
}
