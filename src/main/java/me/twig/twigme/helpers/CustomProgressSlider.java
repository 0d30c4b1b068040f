/*
 * Settings are made first; createProgressSliderWidget then builds a SeekBar, which takes the spare
 * width, with a value label beside it, and applies the default. Its listener snaps each progress
 * change to the nearest step counted from min, capped at max. It does so by setting the snapped
 * progress, which calls the listener again with a value that already fits, and only that call
 * marks a value and updates the label. hasValue tells "no value" apart from min, because clearing
 * also puts the bar at min.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider of a form between a minimum and a maximum in steps, with the chosen value shown beside
 * it. It has no value until one is set or picked (a default of -1 means none).
 */
public class CustomProgressSlider extends LinearLayout {

    private int min = 1;
    private int max = 100;
    private int step = 1;
    private int defaultValue = -1;
    private boolean enable = true;
    private boolean hasValue;
    private SeekBar progressSeekBar;
    private TextView valueText;

    public CustomProgressSlider(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setStep(int step) {
        // A step below 1 becomes 1, which keeps the listener from dividing by zero.
        this.step = Math.max(1, step);
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Before the widget is built, the setting is only stored and is applied at creation.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (progressSeekBar != null) {
            progressSeekBar.setEnabled(enable);
        }
    }

    /**
     * Builds the slider from the settings made before.
     */
    public void createProgressSliderWidget() {
        progressSeekBar = new SeekBar(getContext());
        progressSeekBar.setMin(min);
        progressSeekBar.setMax(max);
        progressSeekBar.setEnabled(enable);
        progressSeekBar.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueText = new TextView(getContext());
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With min 1 and step 5, progress 9 gives (9-1)/5 = 1.6, rounded to 2, so 11;
                // progress 11 then passes unchanged. The cap stops a step past the end: with max
                // 100, progress 99 rounds to 101 and becomes 100.
                int stepped = Math.min(min + Math.round((progress - min) / (float) step) * step, max);
                if (stepped != progress) {
                    seekBar.setProgress(stepped);
                    return;
                }
                hasValue = true;
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(progressSeekBar);
        addView(valueText);
        // Runs after both views exist, because setting the value writes to valueText. The default
        // of -1 leaves the slider with no value.
        setProgressSeekBarProgress(defaultValue);
    }

    public SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    /**
     * Sets the value; -1 clears it.
     */
    public void setProgressSeekBarProgress(int value) {
        if (value == -1) {
            // Moving to min can fire the listener, which marks a value and sets the label.
            // Clearing hasValue and the text after that call leaves the slider with none.
            progressSeekBar.setProgress(min);
            hasValue = false;
            valueText.setText("");
        } else {
            progressSeekBar.setProgress(value);
            hasValue = true;
            // Reads the progress back because SeekBar clamps it to min..max and the listener may
            // have snapped it to a step.
            valueText.setText(String.valueOf(progressSeekBar.getProgress()));
        }
    }

    /**
     * The chosen value, or null when none is.
     */
    public String getValue() {
        return hasValue ? String.valueOf(progressSeekBar.getProgress()) : null;
    }
}
