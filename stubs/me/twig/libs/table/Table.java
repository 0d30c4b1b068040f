/*
 * Stand-in for the maker's table view library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. It shows the headers and cells it is given.
 */
package me.twig.libs.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import me.twig.twigme.models.TableModal;

/**
 * A scrolling table: a bold header row, then one row of cells per data row.
 */
public class Table extends ScrollView {

    public Table(Context context, TableModal tableModal) {
        super(context);
        setBackgroundColor(Color.WHITE);
        TableLayout table = new TableLayout(context);
        table.addView(row(tableModal.getRightHeaders(), true));
        for (List<String> cells : tableModal.getRightCellsData()) {
            table.addView(row(cells, false));
        }
        HorizontalScrollView across = new HorizontalScrollView(context);
        across.addView(table);
        addView(across);
    }

    private TableRow row(List<String> cells, boolean header) {
        TableRow row = new TableRow(getContext());
        row.setBackgroundColor(header ? Color.rgb(224, 224, 224) : Color.WHITE);
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setText(cell);
            text.setTextColor(Color.BLACK);
            text.setPadding(24, 12, 24, 12);
            if (header) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(text);
        }
        return row;
    }
}
