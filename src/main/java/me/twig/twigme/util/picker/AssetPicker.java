/*
 * Shows a modal grid of image resources and reports the one tapped. Callers set the column count
 * (three by default), the list of resource ids and a listener, then call show, which builds a new
 * dialog each time. Each image's click handler captures its index but reads the id from the assets
 * field at tap time. Replacing the list after show therefore changes which id a tap reports.
 */
package me.twig.twigme.util.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of images (drawable ids) in columns; a tap on one hands its position and id to the
 * listener and closes the dialog.
 */
public class AssetPicker {

    public interface OnChooseAssetListener {
        void onChooseAsset(int position, int id);
    }

    private final Activity activity;
    private int columns = 3;
    private List<Integer> assets = new ArrayList<>();
    private OnChooseAssetListener listener;

    public AssetPicker(Activity activity) {
        this.activity = activity;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setAssets(ArrayList<Integer> assets) {
        this.assets = assets;
    }

    public void setOnChooseAssetListener(OnChooseAssetListener listener) {
        this.listener = listener;
    }

    public void show() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(grid).create();
        // Cells are 48dp square in pixels, e.g. 144 px at density 3.0, with no margins.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < assets.size(); i++) {
            final int position = i;
            ImageView image = new ImageView(activity);
            // An id of 0 leaves the cell blank, but it stays clickable and reports 0.
            if (assets.get(i) != 0) {
                image.setImageResource(assets.get(i));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            image.setLayoutParams(params);
            image.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onChooseAsset(position, assets.get(position));
                }
                dialog.dismiss();
            });
            grid.addView(image);
        }
        dialog.show();
    }
}
