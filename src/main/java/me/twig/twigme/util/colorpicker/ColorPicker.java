/*
 * Shows a modal grid of fixed colour swatches and reports the one tapped. A caller builds it with
 * an activity, may set a listener, then calls show. Each show builds a fresh grid and dialog. Each
 * swatch's click handler captures its index and reports that position, the colour and the colour's
 * alpha as two uppercase hex digits, then dismisses the dialog.
 */
package me.twig.twigme.util.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * A dialog of colour swatches; a tap on one hands its colour (and its alpha as two hex digits) to
 * the listener and closes the dialog.
 */
public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color, String alpha);
    }

    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF009688,
            0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E
    };

    private final Activity activity;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
    }

    public void show() {
        GridLayout grid = new GridLayout(activity);
        // Six columns lay the twelve swatches out in two rows.
        grid.setColumnCount(6);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(grid).create();
        // The swatch side is 40dp converted to pixels by screen density, e.g. 80 px at density
        // 2.0, and margins are an eighth of that, 10 px.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            final int position = i;
            View swatch = new View(activity);
            swatch.setBackgroundColor(COLORS[i]);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(view -> {
                // With no listener set, a tap only closes the dialog.
                if (listener != null) {
                    listener.onChooseColor(position, COLORS[position], String.format("%02X", Color.alpha(COLORS[position])));
                }
                dialog.dismiss();
            });
            grid.addView(swatch);
        }
        dialog.show();
    }
}
