/*
 * Stand-in for the maker's fixed-header table view (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. Its header row stays on top while the rows
 * scroll, and its header column stays on the left while the days scroll across.
 */
package me.twig.libs.tablefixheaders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import me.twig.libs.charts.ganttchartlibrary.adapter.GanttTableAdapter;

/**
 * A table of a GanttTableAdapter: the corner and the day headers on top, the task names on the
 * left, and each task's bar in its row over the days it covers.
 */
public class TableFixHeaders extends LinearLayout {
    private static final int DAY_WIDTH_DP = 48;
    private static final int NAME_WIDTH_DP = 120;
    private static final int ROW_HEIGHT_DP = 40;

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setAdapter(GanttTableAdapter adapter) {
        removeAllViews();
        int day = dp(DAY_WIDTH_DP);
        int row = dp(ROW_HEIGHT_DP);
        int daysWidth = day * adapter.getColumnCount();

        LinearLayout header = new LinearLayout(getContext());
        header.setBackgroundColor(Color.rgb(224, 224, 224));
        header.addView(cell(adapter.getCornerHeader(), dp(NAME_WIDTH_DP), row, true));
        final HorizontalScrollView headerScroll = new HorizontalScrollView(getContext());
        headerScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout days = new LinearLayout(getContext());
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            days.addView(cell(adapter.getColumnHeader(column), day, row, true));
        }
        headerScroll.addView(days);
        header.addView(headerScroll);
        addView(header);

        LinearLayout names = new LinearLayout(getContext());
        names.setOrientation(VERTICAL);
        LinearLayout bars = new LinearLayout(getContext());
        bars.setOrientation(VERTICAL);
        for (int r = 0; r < adapter.getRowCount(); r++) {
            names.addView(cell(adapter.getRowHeader(r), dp(NAME_WIDTH_DP), row, false));
            FrameLayout lane = new FrameLayout(getContext());
            lane.setLayoutParams(new LayoutParams(daysWidth, row));
            TextView bar = cell(adapter.getBarText(r), day * adapter.getBarLength(r), row - dp(12), false);
            FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(day * adapter.getBarLength(r), row - dp(12));
            place.leftMargin = day * adapter.getBarStart(r);
            place.topMargin = dp(6);
            bar.setLayoutParams(place);
            bar.setBackgroundColor(adapter.getBarColor(r));
            bar.setTextColor(Color.WHITE);
            lane.addView(bar);
            bars.addView(lane);
        }
        final HorizontalScrollView barsScroll = new HorizontalScrollView(getContext());
        barsScroll.addView(bars);
        barsScroll.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                headerScroll.scrollTo(scrollX, 0);
            }
        });
        LinearLayout body = new LinearLayout(getContext());
        body.addView(names);
        body.addView(barsScroll);
        ScrollView rows = new ScrollView(getContext());
        rows.addView(body);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private TextView cell(String text, int width, int height, boolean header) {
        TextView cell = new TextView(getContext());
        cell.setLayoutParams(new LayoutParams(width, height));
        cell.setText(text);
        cell.setSingleLine(true);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(dp(4), 0, dp(4), 0);
        cell.setTextColor(Color.BLACK);
        if (header) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return cell;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
