/*
 * A vertical LinearLayout that stacks a scan button, a selectable text line holding the scanned
 * value, and a close-icon button that clears that value. Only the one-argument constructor sets
 * layout params and orientation. startCreatingWidget must run before setScanButtonText,
 * setScanValueText or getScannedValue, because those touch views it creates. defaultValue and
 * enable have to be set beforehand, since startCreatingWidget reads each of them once.
 * setScanValueText shows the text line and the remove button together, and only when the value has
 * non-whitespace text.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import me.twig.twigme.R;

public class ScanWidget extends LinearLayout {

    Button btnRemoveFile;
    Button btnScan;
    CustomTextView scanValueTextView;
    /**
     * Converts dp to pixels; at density 2.0, 15 dp becomes 30 px.
     */
    double pixelDensity;
    Activity parentActivity;
    String defaultValue;
    /**
     * Defaults to false, so the remove button is disabled unless setEnable(true) is called before
     * startCreatingWidget.
     */
    boolean enable;

    public Button getBtnScan() {
        return btnScan;
    }

    public void setBtnScan(Button btnScan) {
        this.btnScan = btnScan;
    }

    public CustomTextView getScanValueTextView() {
        return scanValueTextView;
    }

    public void setScanValueTextView(CustomTextView scanValueTextView) {
        this.scanValueTextView = scanValueTextView;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    private Context context = null;

    public ScanWidget(Context context) {
        super(context);
        this.context = context;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Must run before the margin below, otherwise pixelDensity is still 0 and the 15 dp bottom
        // margin becomes 0 px.
        initVariables();
        lp.setMargins(0, 0, 0, (int) (pixelDensity * 15));
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The attribute-based constructors set neither layout params nor orientation; density is
     * filled in later by startCreatingWidget.
     */
    public ScanWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }


    public ScanWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    void initVariables() {
        pixelDensity = getResources().getDisplayMetrics().density;
    }

    public void setScanButtonText(String scanButtonText) {
        btnScan.setText(scanButtonText);
    }

    public void startCreatingWidget() {
        // Density is recomputed here because the attribute-based constructors skip initVariables.
        initVariables();
        btnScan = new Button(context);
        btnScan.setText(context.getString(R.string.scan));
        btnScan.setTypeface(Typeface.DEFAULT_BOLD);
        btnScan.setAllCaps(false);
        btnScan.setBackgroundResource(R.drawable.button_primary);
        btnScan.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
        btnScan.setVisibility(VISIBLE);
        // The button is 35 dp tall, which is 105 px at density 3, with 2 dp margins on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (pixelDensity * 35)); //params matching parent will match the parent width
        lp.setMargins(
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2));
        int btnPadding = (int) (pixelDensity * 5);
        btnScan.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        btnScan.setLayoutParams(lp);
        // Left non-clickable here; a click listener attached later through getBtnScan makes an
        // Android View clickable again.
        btnScan.setClickable(false);

        addView(btnScan);

        scanValueTextView = new CustomTextView(context);
        scanValueTextView.setTypeface(Typeface.DEFAULT_BOLD);
        scanValueTextView.setLongClickable(true);
        scanValueTextView.setFocusable(true);
        // Selectable text lets the user long-press and copy the scanned value.
        scanValueTextView.setTextIsSelectable(true);
        scanValueTextView.setEnabled(true);
        scanValueTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        labelLayoutParams.setMargins(
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2),
                (int) (pixelDensity * 2));
        labelLayoutParams.gravity = Gravity.CENTER;
        scanValueTextView.setLayoutParams(labelLayoutParams);
        addView(scanValueTextView);
        btnRemoveFile = new Button(context);
        // enable is read only at this point, so calling setEnable afterwards does not change the
        // remove button.
        if (!isEnable()) {
            btnRemoveFile.setEnabled(false);
        }
        // Zeroing both minimum sizes lets the button shrink to the close icon instead of the
        // default button size.
        btnRemoveFile.setMinHeight(0);
        btnRemoveFile.setMinWidth(0);
        btnRemoveFile.setMinimumHeight(0);
        btnRemoveFile.setMinimumWidth(0);
        btnRemoveFile.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.mipmap.ic_action_close));
        LinearLayout.LayoutParams lpBtnRemove = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int margin = (int) (0 * pixelDensity);
        lpBtnRemove.setMargins(margin, margin, margin, margin);
        int paddingBtn = (int) (5 * pixelDensity);
        int paddingLeft = 0;
        // Padding is 5 dp on the left and zero on the other sides.
        btnRemoveFile.setPadding(paddingBtn, 0, paddingLeft, 0);
        lpBtnRemove.gravity = Gravity.CENTER;
        btnRemoveFile.setLayoutParams(lpBtnRemove);
        // Starts hidden; the setScanValueText call at the end decides whether it appears.
        btnRemoveFile.setVisibility(GONE);
        addView(btnRemoveFile);

        btnRemoveFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through setScanValueText hides both the text line and this button.
                setScanValueText("");
            }
        });
        // A null default is treated as empty, which hides the value row on creation.
        setScanValueText(defaultValue != null ? defaultValue : "");
    }

    public void setScanValueText(String scanValueString) {
        // Whitespace-only input counts as empty, so "  " clears the text and hides both views.
        if (scanValueString != null && scanValueString.trim().length() > 0) {
            scanValueTextView.setVisibility(VISIBLE);
            scanValueTextView.setText(scanValueString);
            btnRemoveFile.setVisibility(VISIBLE);
        } else {
            btnRemoveFile.setVisibility(GONE);
            scanValueTextView.setText("");
            scanValueTextView.setVisibility(GONE);
        }
    }

    public String getScannedValue() {
        // Returns an empty string after a clear, since the empty branch sets the text to "".
        return scanValueTextView.getText().toString();
    }
}
